package com.landevik.video.tabs;

import com.landevik.video.module.sayhi.SayHiConfig;

import g.s;
import g.y.c.l;
import g.y.d.e_2;
import g.y.d.g_2;

public final class TabsManifest {
   public static final TabsManifest.Factory factory = new TabsManifest.Factory((e_2) null);
   public g.y.c.a<ChatTabSpec> chatTab;
   public g.y.c.a<HomeTabSpec> homeTab;
   public g.y.c.a<SayHiConfig> sayHiDialog;

   /**
    * Each getter throws when its field was never set, so the config given to Factory.create must
    * assign all three before they are read. The names reported on failure differ from the field
    * names.
    */
   public final g.y.c.a<ChatTabSpec> getChatTab() {
      g.y.c.a<ChatTabSpec> current = this.chatTab;
      if (current != null) {
         return current;
      } else {
         g_2.c("ChatTabFragment");
         throw null;
      }
   }

   public final g.y.c.a<HomeTabSpec> getHomeTab() {
      g.y.c.a<HomeTabSpec> current = this.homeTab;
      if (current != null) {
         return current;
      } else {
         g_2.c("HomeFragment");
         throw null;
      }
   }

   public final g.y.c.a<SayHiConfig> getSayHiDialog() {
      g.y.c.a<SayHiConfig> current = this.sayHiDialog;
      if (current != null) {
         return current;
      } else {
         g_2.c("SayHiDialog");
         throw null;
      }
   }

   public final void setChatTab(g.y.c.a<ChatTabSpec> value) {
      g_2.b(value, "<set-?>");
      this.chatTab = value;
   }

   public final void setHomeTab(g.y.c.a<HomeTabSpec> value) {
      g_2.b(value, "<set-?>");
      this.homeTab = value;
   }

   public final void setSayHiDialog(g.y.c.a<SayHiConfig> value) {
      g_2.b(value, "<set-?>");
      this.sayHiDialog = value;
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(e_2 marker) {
         this();
      }

      /**
       * Unlike the tab spec factories, this runs config at once and returns the finished manifest.
       */
      public final TabsManifest create(final l<? super TabsManifest, s> config) {
         g_2.b(config, "config");
         TabsManifest manifest = new TabsManifest();
         config.b(manifest);
         return manifest;
      }
   }
}
