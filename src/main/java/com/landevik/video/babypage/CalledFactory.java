/*
 * Hands out CalledFragment instances to code that takes a Kotlin () -> CalledFragment. super(0)
 * gives the lambda an arity of zero, and the one shared INSTANCE serves every caller.
 */
package com.landevik.video.babypage;

import com.landevik.video.ui.baby.CalledFragment;

import kotlin.jvm.internal.Lambda;

/**
 * Shared stateless supplier; every invoke returns a new CalledFragment instance.
 */
public final class CalledFactory extends Lambda<CalledFragment> implements kotlin.jvm.functions.Function0<CalledFragment> {
   public static final CalledFactory INSTANCE = new CalledFactory();

   public CalledFactory() {
      super(0);
   }

   @Override
   public final CalledFragment invoke() {
      return new CalledFragment();
   }
}
