/*
 * Carries one chat peer's profile (id, name, avatar, country, age, gender, VIP flag) plus balance,
 * price, remark and tag between components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in exactly the same order, because a Parcel stores values
 * without names and any mismatch would shift every later field.
 */
package com.landevik.video.ui.videochat;

import android.os.Parcel;
import android.os.Parcelable;

public class PeerInfo implements Parcelable {

    /**
     * Bundle key that VideoInteractFragment.onCreate uses to read its peer from the fragment
     * arguments.
     */
    public static final String PEER_EXTRA = "k_peerbean";

    public long userId;
    public String nickname;
    public String avatarUrl;
    public String country;
    public int age;
    public int gender;
    public boolean vip;
    public int price;
    public String tag;

    public String remark;
    public int balance;

    /**
     * Leaves price, tag, remark and balance at 0 or null; they keep those defaults unless assigned
     * directly or read from a Parcel.
     */
    public PeerInfo(long id, String name, String iconUrl, int gender, String country, int age, boolean vip) {
        this.userId = id;
        this.nickname = name;
        this.avatarUrl = iconUrl;
        this.gender = gender;
        this.country = country;
        this.age = age;
        this.vip = vip;
    }

    protected PeerInfo(Parcel in) {
        userId = in.readLong();
        nickname = in.readString();
        avatarUrl = in.readString();
        gender = in.readInt();
        country = in.readString();
        age = in.readInt();
        // The flag travels as a single byte, 1 for true and 0 for false, matching writeToParcel.
        vip = in.readByte() != 0;
        balance = in.readInt();
        price = in.readInt();
        remark = in.readString();
        tag = in.readString();
    }

    public static final Creator<PeerInfo> CREATOR = new Creator<PeerInfo>() {
        @Override
        public PeerInfo createFromParcel(Parcel in) {
            return new PeerInfo(in);
        }

        @Override
        public PeerInfo[] newArray(int size) {
            return new PeerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeInt(gender);
        dest.writeString(country);
        dest.writeInt(age);
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeInt(balance);
        dest.writeInt(price);
        dest.writeString(remark);
        dest.writeString(tag);
    }
}
