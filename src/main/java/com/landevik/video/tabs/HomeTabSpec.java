/*
 * A tab spec for the home tab, whose factory turns a configuration block into a supplier. Each
 * invoke of the returned function makes a new HomeTabSpec, runs the block on it and then returns
 * it, so the block runs again for every spec built and nothing is cached.
 */
package com.landevik.video.tabs;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HomeTabSpec extends TabSpec<Fragment> {
   public static final HomeTabSpec.Factory factory = new HomeTabSpec.Factory((DefaultConstructorMarker) null);

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      public final kotlin.jvm.functions.Function0<HomeTabSpec> create(final Function1<? super HomeTabSpec, Unit> config) {
         Intrinsics.checkParameterIsNotNull(config, "config");
         return new kotlin.jvm.functions.Function0<HomeTabSpec>() {
            @Override
            public final HomeTabSpec invoke() {
               HomeTabSpec spec = new HomeTabSpec();
               config.invoke(spec);
               return spec;
            }
         };
      }
   }
}
