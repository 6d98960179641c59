/*
 * Shared zero-argument callback that does nothing and returns Unit; refreshBalance passes it as
 * the failure handler so fetch errors are ignored.
 */
package com.landevik.video.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BalanceFailureNoop extends Lambda<Unit> implements Function0<Unit> {
   public static final BalanceFailureNoop INSTANCE = new BalanceFailureNoop();

   BalanceFailureNoop() {
      super(0);
   }

   @Override
   public final Unit invoke() {
      return Unit.INSTANCE;
   }
}
