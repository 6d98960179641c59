/*
 * Supplies a new BabyListFragment on every invoke call, as a no-argument Kotlin function; INSTANCE
 * is the one shared supplier.
 */
package com.landevik.video.babypage;

import com.landevik.video.ui.baby.BabyListFragment;

import kotlin.jvm.internal.Lambda;

public final class BabyFactory extends Lambda<BabyListFragment> implements kotlin.jvm.functions.Function0<BabyListFragment> {
   public static final BabyFactory INSTANCE = new BabyFactory();

   public BabyFactory() {
      super(0);
   }

   @Override
   public final BabyListFragment invoke() {
      return new BabyListFragment();
   }
}
