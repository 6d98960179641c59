/*
 * Shared one-argument callback that ignores the fetched UserAssets and returns Unit.
 * refreshBalance passes it so a refresh does nothing beyond BalanceManager's own updates.
 */
package com.landevik.video.ui;

import com.landevik.video.network.response.UserAssets;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BalanceSuccessNoop extends Lambda<Unit> implements Function1<UserAssets, Unit> {
   public static final BalanceSuccessNoop INSTANCE = new BalanceSuccessNoop();

   BalanceSuccessNoop() {
      super(1);
   }

   @Override
   public final Unit invoke(UserAssets it) {
      return Unit.INSTANCE;
   }
}
