package com.landevik.video.greendao;

import android.text.TextUtils;

import com.landevik.video.network.ApiClient;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserBean;

import j.a.a.k.f_2;

import k.b_2;
import k.d_2;
import k.r;

/**
 * load user info by user id
 * cached -> server
 */
public class UserInfoLoader {

    public interface LoadCallback {
        void onSuccess(ConversationEntity userEntity);

        void onFailure();
    }


    /**
     * Reports a cached entry at once, then asks the server unless that entry is unexpired and
     * useCache is set, so the callback may get onSuccess twice, or onSuccess followed by
     * onFailure.
     */
    public static void load(String userId, boolean useCache, final LoadCallback callback) {
        // A null callback or an empty id returns without calling back at all.
        if (callback == null || TextUtils.isEmpty(userId)) return;

        f_2<ConversationEntity> qb = DaoManager.getInstance().getUserDao().f();
        qb.a(RongUserBeanDao.Properties.RUserId.a((Object) userId));
        qb.a(1);
        final ConversationEntity cached = qb.c();
        if (cached != null) {
            callback.onSuccess(cached);
        }
        // a cached entry that is still valid is enough when the caller allows the cache
        if (cached != null && !cached.isExpired() && useCache) return;

        ApiClient.createService(UserApi.class).getUserInfo(userId)
                .a(new d_2<GenericResponse<UserBean>>() {
                    @Override
                    public void a(b_2<GenericResponse<UserBean>> call, r<GenericResponse<UserBean>> response) {
                        final UserBean data = response.a() != null ? response.a().result : null;
                        if (data == null) {
                            // A response without result data goes to the failure handler below, so
                            // the caller sees onFailure.
                            a(call, new Throwable(""));
                            return;
                        }
                        // The cached object is reused when one was found; the same test picks
                        // which DAO call stores it below.
                        ConversationEntity entity = cached != null ? cached : new ConversationEntity();
                        entity.setUpdateTime(System.currentTimeMillis());
                        entity.setNickname(data.getNickname());
                        entity.setAvatar(data.getAvatar());
                        entity.setUserId(data.getUserId());
                        entity.setGender(data.getGender());
                        if (cached != null) {
                            DaoManager.getInstance().getUserDao().e(entity);
                        } else {
                            DaoManager.getInstance().getUserDao().d(entity);
                        }
                        callback.onSuccess(entity);
                    }

                    @Override
                    public void a(b_2<GenericResponse<UserBean>> call, Throwable t) {
                        callback.onFailure();
                    }
                });
    }
}
