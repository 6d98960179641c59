package com.landevik.video.tabs;

import androidx.fragment.app.Fragment;

import g.s;
import g.y.c.l;
import g.y.d.e_2;
import g.y.d.g_2;

public final class ChatTabSpec extends TabSpec<Fragment> {
   public static final ChatTabSpec.Factory factory = new ChatTabSpec.Factory((e_2) null);

   public static final class Factory {
      private Factory() {
      }

      public Factory(e_2 marker) {
         this();
      }

      /**
       * Returns a supplier, not a spec: each invoke builds a new ChatTabSpec and runs config on
       * it, so nothing is built until the supplier is called.
       */
      public final g.y.c.a<ChatTabSpec> create(final l<? super ChatTabSpec, s> config) {
         g_2.b(config, "config");
         g.y.c.a<ChatTabSpec> supplier = new g.y.c.a<ChatTabSpec>() {
            @Override
            public final ChatTabSpec invoke() {
               ChatTabSpec spec = new ChatTabSpec();
               config.b(spec);
               return spec;
            }
         };
         return supplier;
      }
   }
}
