/*
 * User profile that Gson fills from JSON and Android passes between components as a Parcel. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * rebuilds instances through that constructor. String fields default to empty and userId to -1
 * when absent.
 */
package com.landevik.video.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class ParcelableUser implements Parcelable {
    @SerializedName("age")
    private int age;
    @SerializedName("avatar")
    private String avatar = "";
    @SerializedName("country")
    private String country = "";
    @SerializedName("nickName")
    private String nickName = "";
    @SerializedName("userId")
    private long userId = -1;
    @SerializedName("videoIntroduction")
    private String introduction = "";
    /**
     * Android looks up this static CREATOR to unparcel instances. The marker argument only selects
     * the public constructor, which delegates to the private one.
     */
    public static final Creator CREATOR =  new Creator((kotlin.jvm.internal.DefaultConstructorMarker) null);

    public ParcelableUser() {
    }

    public final int getAge() {
        return this.age;
    }

    // Only the first entry of a comma-separated avatar list is used
    public final String getAvatar() {
        String[] strArr = {","};
        // Kotlin split always yields at least one element, so get(0) works even with no comma:
        // "a.jpg,b.jpg" gives "a.jpg", and "a.jpg" gives itself.
        return (String) kotlin.text.StringsKt.split(this.avatar, strArr, false, 0).get(0);
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getNickName() {
        return this.nickName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final long getUserId() {
        return this.userId;
    }

    public final String getIntroduction() {
        return this.introduction;
    }

    public ParcelableUser(Parcel parcel) {
        // A null parcel is rejected with an exception before any read.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Read order must match writeToParcel field for field; any mismatch would shift values
        // into the wrong fields.
        this.userId = parcel.readLong();
        String introduction = parcel.readString();
        // Null strings from the parcel become empty, keeping the non-null defaults.
        this.introduction = introduction == null ? "" : introduction;
        String nickName = parcel.readString();
        this.nickName = nickName == null ? "" : nickName;
        this.age = parcel.readInt();
        String avatar = parcel.readString();
        this.avatar = avatar == null ? "" : avatar;
        String country = parcel.readString();
        this.country = country == null ? "" : country;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Same null check as in the reading path.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeLong(this.userId);
        parcel.writeString(this.introduction);
        parcel.writeString(this.nickName);
        parcel.writeInt(this.age);
        // Writes only the first avatar, so a parcel round trip drops any further comma-separated
        // entries.
        parcel.writeString(getAvatar());
        parcel.writeString(this.country);
    }

    public static final class Creator implements Parcelable.Creator<ParcelableUser> {
        private Creator() {
        }

        public Creator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public ParcelableUser createFromParcel(Parcel parcel) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new ParcelableUser(parcel);
        }

        @Override
        public ParcelableUser[] newArray(int size) {
            return new ParcelableUser[size];
        }
    }
}
