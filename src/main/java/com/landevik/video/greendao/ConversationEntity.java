/*
 * A plain data object that greenDAO fills and saves through RongUserBeanDao. It has one rule of
 * its own: isExpired compares updateTime with the clock to decide whether the cached peer must be
 * fetched again.
 */
package com.landevik.video.greendao;

/**
 * A peer's nickname and avatar as last loaded from the server (table RONG_USER_BEAN, see
 * RongUserBeanDao). The title and the head/avatar URL are the nickname and the avatar under the
 * names other screens read.
 */
public class ConversationEntity {

    /** An entry older than this is loaded from the server again. */
    static final long EXPIRE_MS = 24L * 60 * 60 * 1000;

    private Long id;
    private String userId;
    private String nickname;
    private String avatar;
    private int gender;
    private String country;
    /**
     * Milliseconds from the same clock that isExpired reads.
     */
    private long updateTime;

    /**
     * The entry counts as expired when more than 86,400,000 ms have passed since updateTime. For
     * example, 25 h gives 90,000,000 > 86,400,000, so it is expired, while exactly 24 h is not,
     * because the test is strict. An updateTime of 0 is always expired. If the clock is set back
     * before updateTime, the gap is negative and the entry never counts as expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - updateTime > EXPIRE_MS;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNickName() {
        return nickname;
    }

    public String getTitle() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getHeadUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
