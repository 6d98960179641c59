package com.landevik.video.babypage;

import com.landevik.video.ui.baby.BabyListFragment;

import g.y.d.h_2;

/**
 * Shared stateless supplier; every invoke builds a new BabyListFragment, never a cached one.
 */
public final class BabyFactory extends h_2<BabyListFragment> implements g.y.c.a<BabyListFragment> {
   public static final BabyFactory INSTANCE = new BabyFactory();

   public BabyFactory() {
      super(0);
   }

   @Override
   public final BabyListFragment invoke() {
      return new BabyListFragment();
   }
}
