/*
 * Gson model for the say-hi user list: a "result" array of users, each with an id, an avatar
 * string and a nickname, parsed through SayHiUtils.fromJson. If the "result" key is absent, users
 * keeps its empty-list default.
 */
package com.landevik.video.module.sayhi.resource;

import android.text.TextUtils;

import com.landevik.video.module.sayhi.SayHiUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class UserListResponse {

    @SerializedName("result")
    public List<UserItem> users = Collections.emptyList();

    public static UserListResponse parse(String s) {
        return SayHiUtils.fromJson(s, UserListResponse.class);
    }

    public static class UserItem implements Serializable {

        @SerializedName("userId")
        public String userId;

        @SerializedName("avatar")
        public String avatar;

        @SerializedName("nickName")
        public String nickName;

        private String firstAvatar;

        /**
         * Takes the first entry of the comma-separated avatar string and caches it, so later
         * changes to avatar are ignored. For example, "a.jpg,b.jpg" gives "a.jpg"; a null or empty
         * avatar, or just ",", whose split array is empty, gives "".
         */
        public String getFirstAvatar() {
            if (firstAvatar == null) {
                String[] avatars;
                String first;
                if (!TextUtils.isEmpty(avatar) && (avatars = avatar.split(",")).length != 0) {
                    first = avatars[0];
                } else {
                    first = "";
                }
                firstAvatar = first;
            }
            return firstAvatar;
        }
    }
}
