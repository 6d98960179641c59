/*
 * Holds the user's assets, such as the coin count and VIP time, in one process-wide LiveData and
 * refreshes it from the server. fetchBalance requests the coin balance only when the session has
 * an auth key. It then saves the VIP time to the session, publishes the assets and calls the
 * success callback, and any unusable response ends in the failure callback. refreshBalance runs
 * the same fetch with no-op callbacks, and scheduleRefresh runs refreshBalance once after five
 * seconds.
 */
package com.landevik.video.ui;

import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.landevik.video.im.RongImHelper;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.UserAssets;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserSession;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BalanceManager {
   public static final BalanceManager.Companion COMPANION = new BalanceManager.Companion();
   private static final BalanceManager INSTANCE = new BalanceManager();
   /**
    * Made together with the single instance when the class loads, so its posts run on the looper
    * of the thread that first uses BalanceManager.
    */
   private final Handler handler = new Handler();
   private final MutableLiveData<UserAssets> balanceLiveData = new MutableLiveData<>();

   public static final BalanceManager getInstance() {
      return COMPANION.getInstance();
   }

   /** The same holder under the names other callers use. */
   public static final BalanceManager.Companion Companion = COMPANION;

   public static final BalanceManager getSharedInstance() {
      return getInstance();
   }

   public final MutableLiveData<UserAssets> getBalanceLiveData() {
      return this.balanceLiveData;
   }

   public final void updateBalance(final long amount) {
      UserAssets current = this.balanceLiveData.getValue();
      // Does nothing until a fetch has stored assets. After that the held object is changed in
      // place, with the long narrowed to int by the cast, and posted again; postValue allows this
      // from any thread.
      if (current != null) {
         current.setCoin((int)amount);
         this.balanceLiveData.postValue(current);
      }

   }

   public final void fetchBalance(Function1<? super UserAssets, Unit> onSuccess, Function0<Unit> onFailed) {
      // With no auth key no request is made, and neither callback runs.
      if (!TextUtils.isEmpty(UserSession.getAuthKey())) {
         ApiClient.createService(UserApi.class).fetchCoinBalance().enqueue(new Callback<GenericResponse<UserAssets>>() {
            @Override
            public void onResponse(Call<GenericResponse<UserAssets>> call, Response<GenericResponse<UserAssets>> response) {
               GenericResponse<UserAssets> bean = response.body();
               // A null body, a failure flag or a null result is handed to onFailure, so onFailed
               // runs for those cases too.
               if (bean != null && bean.isSuccess() && bean.result != null) {
                  UserSession.setVipTime(bean.result.getVipTime());
                  // setValue works here because Retrofit delivers its Android callbacks on the
                  // main thread.
                  balanceLiveData.setValue(bean.result);
                  onSuccess.invoke(bean.result);
                  // An IM token is fetched only for a positive VIP time when the session has no
                  // token yet.
                  if (bean.result.getVipTime() > 0L && !UserSession.hasRongCloudTk()) {
                     RongImHelper.fetchImToken();
                  }

               } else {
                  this.onFailure(call, new Throwable());
               }
            }

            @Override
            public void onFailure(Call<GenericResponse<UserAssets>> call, Throwable t) {
               onFailed.invoke();
            }
         });
      }

   }

   public final void refreshBalance() {
      this.fetchBalance(BalanceSuccessNoop.INSTANCE, BalanceFailureNoop.INSTANCE);
   }

   public final void scheduleRefresh() {
      this.handler.postDelayed(new Runnable() {
         @Override
         public final void run() {
            BalanceManager.this.refreshBalance();
         }
      }, 5000L);
   }

   public static final class Companion {
      private Companion() {
      }

      public final BalanceManager getInstance() {
         return BalanceManager.INSTANCE;
      }
   }
}
