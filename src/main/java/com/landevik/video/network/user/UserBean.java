/*
 * Gson fills this from the server's JSON by the SerializedName keys. The class keeps a no-argument
 * constructor, so fields missing from the JSON keep their defaults, while an explicit JSON null
 * still overwrites them.
 */
package com.landevik.video.network.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The account as the server returns it. authKey is the session key sent back on every request;
 * sex 1 means female.
 */
public class UserBean implements Serializable {
    @SerializedName("userId")
    public String userId = "";
    @SerializedName("nickName")
    public String nickName = "";
    @SerializedName("avatar")
    public String avatar = "";
    @SerializedName("sex")
    public int sex;
    @SerializedName("password")
    public String password = "";
    @SerializedName("rongCloudTk")
    public String rongCloudTk = "";
    @SerializedName("fb")
    public String fb = "";
    @SerializedName("google")
    public String google = "";
    @SerializedName("authKey")
    public String authKey = "";
    @SerializedName("baby")
    public boolean baby;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Same field as getNickName under a second spelling.
     */
    public String getNickname() {
        return nickName;
    }

    /**
     * The only getter that turns a null field into an empty string; the others return their field
     * as stored.
     */
    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    /**
     * Returns sex unchanged, 0 when the key was absent.
     */
    public int getGender() {
        return sex;
    }

    public String getPassword() {
        return password;
    }

    public String getRongCloudTk() {
        return rongCloudTk;
    }

    public void setRongCloudTk(String rongCloudTk) {
        this.rongCloudTk = rongCloudTk;
    }

    public String getFb() {
        return fb;
    }

    public String getGoogle() {
        return google;
    }
}
