package com.landevik.video.babypage;

import com.landevik.video.ui.baby.CalledFragment;

import kotlin.jvm.internal.Lambda;

/**
 * Shared stateless supplier; every invoke returns a new CalledFragment instance.
 */
public final class BabyInfoFactory extends Lambda<CalledFragment> implements kotlin.jvm.functions.Function0<CalledFragment> {
   public static final BabyInfoFactory INSTANCE = new BabyInfoFactory();

   public BabyInfoFactory() {
      super(0);
   }

   @Override
   public final CalledFragment invoke() {
      return new CalledFragment();
   }
}
