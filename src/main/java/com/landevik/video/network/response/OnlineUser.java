/*
 * Gson model of a listed online user. It also serves as a recycler item and converts to a
 * UserSummary.
 */
package com.landevik.video.network.response;

import com.landevik.video.ui.recycler.ViewTypeItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnlineUser implements Serializable, ViewTypeItem {

    @SerializedName("age")
    public String age;
    @SerializedName("userId")
    public String userId;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("distance")
    public int distance;
    @SerializedName("userStatus")
    public String userStatus;

    @Override
    public int getViewType() {
        // Every OnlineUser reports view type 0.
        return 0;
    }

    /**
     * Copies five fields, and userStatus becomes status. Distance is dropped, while score, country
     * and online keep UserSummary defaults.
     */
    public UserSummary toSummary() {
        UserSummary user = new UserSummary();
        user.userId = userId;
        user.nickName = nickName;
        user.status = userStatus;
        user.avatar = avatar;
        user.age = age;
        return user;
    }
}
