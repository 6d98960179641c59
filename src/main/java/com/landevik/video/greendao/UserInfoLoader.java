/*
 * Resolves a user's ConversationEntity from the local greenDAO store first, then from the server
 * through Retrofit unless a fresh cached row is enough. A cached row is handed to the callback at
 * once; the network result then updates that same row or inserts a new one and is handed over
 * again. A caller can therefore get onSuccess twice, or onSuccess followed by onFailure.
 */
package com.landevik.video.greendao;

import android.text.TextUtils;

import com.landevik.video.network.ApiClient;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserBean;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * load user info by user id
 * cached -> server
 */
public class UserInfoLoader {

    public interface LoadCallback {
        void onSuccess(ConversationEntity userEntity);

        void onFailure();
    }


    public static void load(String userId, boolean useCache, final LoadCallback callback) {
        // A null callback or an empty id returns without calling back at all.
        if (callback == null || TextUtils.isEmpty(userId)) return;

        QueryBuilder<ConversationEntity> query = DaoManager.getInstance().getUserDao().queryBuilder();
        query.where(RongUserBeanDao.Properties.RUserId.eq((Object) userId));
        // Limit 1 keeps unique() from throwing when several rows share the id.
        query.limit(1);
        final ConversationEntity cached = query.unique();
        if (cached != null) {
            callback.onSuccess(cached);
        }
        // a cached entry that is still valid is enough when the caller allows the cache
        if (cached != null && !cached.isExpired() && useCache) return;

        ApiClient.createService(UserApi.class).getUserInfo(userId)
                .enqueue(new Callback<GenericResponse<UserBean>>() {
                    @Override
                    public void onResponse(Call<GenericResponse<UserBean>> call, Response<GenericResponse<UserBean>> response) {
                        // A null body or a null result is routed into onFailure with a new
                        // Throwable, so both failure cases reach callback.onFailure.
                        final UserBean data = response.body() != null ? response.body().result : null;
                        if (data == null) {
                            onFailure(call, new Throwable(""));
                            return;
                        }
                        // Reusing the cached object lets update target its existing row; with no
                        // cache a new entity is inserted instead.
                        ConversationEntity entity = cached != null ? cached : new ConversationEntity();
                        entity.setUpdateTime(System.currentTimeMillis());
                        entity.setNickname(data.getNickname());
                        entity.setAvatar(data.getAvatar());
                        entity.setUserId(data.getUserId());
                        entity.setGender(data.getGender());
                        if (cached != null) {
                            DaoManager.getInstance().getUserDao().update(entity);
                        } else {
                            DaoManager.getInstance().getUserDao().insert(entity);
                        }
                        callback.onSuccess(entity);
                    }

                    @Override
                    public void onFailure(Call<GenericResponse<UserBean>> call, Throwable t) {
                        callback.onFailure();
                    }
                });
    }
}
