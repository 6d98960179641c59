package com.landevik.video.babypage;

import com.landevik.video.ui.baby.CalledFragment;

import g.y.d.h_2;

/**
 * Shared stateless supplier; every invoke returns a new CalledFragment instance.
 */
public final class BabyInfoFactory extends h_2<CalledFragment> implements g.y.c.a<CalledFragment> {
   public static final BabyInfoFactory INSTANCE = new BabyInfoFactory();

   public BabyInfoFactory() {
      super(0);
   }

   @Override
   public final CalledFragment invoke() {
      return new CalledFragment();
   }
}
