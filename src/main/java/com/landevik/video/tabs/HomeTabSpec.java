package com.landevik.video.tabs;

import androidx.fragment.app.Fragment;

import g.s;
import g.y.c.l;
import g.y.d.e_2;
import g.y.d.g_2;

public final class HomeTabSpec extends TabSpec<Fragment> {
   public static final HomeTabSpec.Factory factory = new HomeTabSpec.Factory((e_2) null);

   public static final class Factory {
      private Factory() {
      }

      public Factory(e_2 marker) {
         this();
      }

      /**
       * Returns a supplier, not a spec: each invoke builds a new HomeTabSpec and runs config on
       * it, so nothing is built until the supplier is called.
       */
      public final g.y.c.a<HomeTabSpec> create(final l<? super HomeTabSpec, s> config) {
         g_2.b(config, "config");
         g.y.c.a<HomeTabSpec> supplier = new g.y.c.a<HomeTabSpec>() {
            @Override
            public final HomeTabSpec invoke() {
               HomeTabSpec spec = new HomeTabSpec();
               config.b(spec);
               return spec;
            }
         };
         return supplier;
      }
   }
}
