/*
 * Bundles the suppliers for the chat tab, the home tab and the say-hi dialog. Factory.create makes
 * a manifest and runs a configuration block on it. Each getter throws an uninitialized-property
 * exception if its supplier was never set, so any supplier read later must be set in that block or
 * through a setter, and each setter rejects null. BabyTabFragment reaches the home tab supplier
 * through BabyPageConfigs.
 */
package com.landevik.video.tabs;

import com.landevik.video.module.sayhi.SayHiConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TabsManifest {
   public static final TabsManifest.Factory factory = new TabsManifest.Factory((DefaultConstructorMarker) null);
   /**
    * Null until setChatTab is called; getChatTab throws while it is null.
    */
   public kotlin.jvm.functions.Function0<ChatTabSpec> chatTab;
   /**
    * Null until setHomeTab is called; getHomeTab throws while it is null.
    */
   public kotlin.jvm.functions.Function0<HomeTabSpec> homeTab;
   /**
    * Null until setSayHiDialog is called; getSayHiDialog throws while it is null.
    */
   public kotlin.jvm.functions.Function0<SayHiConfig> sayHiDialog;

   public final kotlin.jvm.functions.Function0<ChatTabSpec> getChatTab() {
      kotlin.jvm.functions.Function0<ChatTabSpec> current = this.chatTab;
      if (current != null) {
         return current;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("ChatTabFragment");
         throw null;
      }
   }

   public final kotlin.jvm.functions.Function0<HomeTabSpec> getHomeTab() {
      kotlin.jvm.functions.Function0<HomeTabSpec> current = this.homeTab;
      if (current != null) {
         return current;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("HomeFragment");
         throw null;
      }
   }

   public final kotlin.jvm.functions.Function0<SayHiConfig> getSayHiDialog() {
      kotlin.jvm.functions.Function0<SayHiConfig> current = this.sayHiDialog;
      if (current != null) {
         return current;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("SayHiDialog");
         throw null;
      }
   }

   public final void setChatTab(kotlin.jvm.functions.Function0<ChatTabSpec> value) {
      Intrinsics.checkParameterIsNotNull(value, "<set-?>");
      this.chatTab = value;
   }

   public final void setHomeTab(kotlin.jvm.functions.Function0<HomeTabSpec> value) {
      Intrinsics.checkParameterIsNotNull(value, "<set-?>");
      this.homeTab = value;
   }

   public final void setSayHiDialog(kotlin.jvm.functions.Function0<SayHiConfig> value) {
      Intrinsics.checkParameterIsNotNull(value, "<set-?>");
      this.sayHiDialog = value;
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Runs config once, right away, on the new manifest before returning it; unlike the tab spec
       * factories, nothing is deferred to a later invoke.
       */
      public final TabsManifest create(final Function1<? super TabsManifest, Unit> config) {
         Intrinsics.checkParameterIsNotNull(config, "config");
         TabsManifest manifest = new TabsManifest();
         config.invoke(manifest);
         return manifest;
      }
   }
}
