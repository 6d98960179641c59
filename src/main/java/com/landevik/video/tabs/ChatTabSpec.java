/*
 * A tab spec for the chat tab, whose factory turns a configuration block into a supplier. Each
 * invoke of the returned function makes a new ChatTabSpec, runs the block on it and then returns
 * it, so the block runs again for every spec built and nothing is cached.
 */
package com.landevik.video.tabs;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChatTabSpec extends TabSpec<Fragment> {
   public static final ChatTabSpec.Factory factory = new ChatTabSpec.Factory((DefaultConstructorMarker) null);

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      public final kotlin.jvm.functions.Function0<ChatTabSpec> create(final Function1<? super ChatTabSpec, Unit> config) {
         Intrinsics.checkParameterIsNotNull(config, "config");
         return new kotlin.jvm.functions.Function0<ChatTabSpec>() {
            @Override
            public final ChatTabSpec invoke() {
               ChatTabSpec spec = new ChatTabSpec();
               config.invoke(spec);
               return spec;
            }
         };
      }
   }
}
