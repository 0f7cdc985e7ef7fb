/*
 * Mutable bean gathering a video's counters, location, file and display strings, state and type
 * codes, its user and an optional coupon and red item. Every member is a plain getter or setter
 * with no checks, so values are stored exactly as passed and unset fields read as 0, 0.0, false or
 * null. Nested objects are held by reference: changing the CouponEntity or UserEntity returned by
 * a getter changes what this video holds. Nothing keeps an id field and its matching nested object
 * in step.
 */
package com.bravivio.shangyuan.entity;

/**
 * 视频实体
 */
public class VideoEntity {

    /**
     * The counters are plain ints; incrementing them is left to callers, and nothing here stops a
     * value from going negative.
     */
    private int countComment;
    private int countPraise;
    private int countShare;
    /**
     * coupon and couponId are separate fields: setting one leaves the other unchanged, so couponId
     * can differ from coupon.getCouponId() or be non-zero while coupon is null.
     */
    private CouponEntity coupon;
    private int couponId;
    /**
     * couponShowing and redShowing are stored flags only; they are not derived from the coupon or
     * red fields or from the show ratios.
     */
    private boolean couponShowing;
    /**
     * ratioPlay and ratioPraise are ints, while the two show ratios further down are doubles; no
     * range is enforced on any of them.
     */
    private int ratioPlay;
    private int ratioPraise;
    /**
     * red and redId follow the same pattern as coupon and couponId: neither setter touches the
     * other field.
     */
    private RedEntity red;
    private int redId;
    private boolean redShowing;
    private double showVideoCouponRatio;
    private double showVideoRedRatio;
    /**
     * toUserId and userId are independent ints, and userId is not synced with user.getUserId().
     */
    private int toUserId;
    private UserEntity user;
    private int userId;
    private String videoAddress;
    private String videoArea;
    private String videoCity;
    /**
     * videoDateTime is kept as an unparsed string.
     */
    private String videoDateTime;
    private int videoDuration;
    private String videoError;
    /**
     * videoFile, videoThumb and videoError are stored as given strings; no path or address is
     * checked.
     */
    private String videoFile;
    private int videoId;
    /**
     * Latitude and longitude are doubles with no range check, and 0.0 is also their unset value,
     * so these fields alone cannot tell a video with no location from one at 0,0.
     */
    private double videoLat;
    private double videoLng;
    private String videoProvince;
    /**
     * videoState and videoType each have a string twin (videoStateStr, videoTypeStr); the class
     * never derives one from the other, so whoever fills the object must set both.
     */
    private int videoState;
    private String videoStateStr;
    private String videoThumb;
    private String videoTitle;
    private int videoType;
    private String videoTypeStr;

    public int getCountComment() {
        return countComment;
    }

    public int getCountPraise() {
        return countPraise;
    }

    public int getCountShare() {
        return countShare;
    }

    public CouponEntity getCoupon() {
        return coupon;
    }

    public int getCouponId() {
        return couponId;
    }

    public int getRatioPlay() {
        return ratioPlay;
    }

    public int getRatioPraise() {
        return ratioPraise;
    }

    public RedEntity getRed() {
        return red;
    }

    public int getRedId() {
        return redId;
    }

    public double getShowVideoCouponRatio() {
        return showVideoCouponRatio;
    }

    public double getShowVideoRedRatio() {
        return showVideoRedRatio;
    }

    public int getToUserId() {
        return toUserId;
    }

    public UserEntity getUser() {
        return user;
    }

    public int getUserId() {
        return userId;
    }

    public String getVideoAddress() {
        return videoAddress;
    }

    public String getVideoArea() {
        return videoArea;
    }

    public String getVideoCity() {
        return videoCity;
    }

    public String getVideoDateTime() {
        return videoDateTime;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public String getVideoError() {
        return videoError;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public int getVideoId() {
        return videoId;
    }

    public double getVideoLat() {
        return videoLat;
    }

    public double getVideoLng() {
        return videoLng;
    }

    public String getVideoProvince() {
        return videoProvince;
    }

    public int getVideoState() {
        return videoState;
    }

    public String getVideoStateStr() {
        return videoStateStr;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public int getVideoType() {
        return videoType;
    }

    public String getVideoTypeStr() {
        return videoTypeStr;
    }

    public boolean isCouponShowing() {
        return couponShowing;
    }

    public boolean isRedShowing() {
        return redShowing;
    }

    public void setCountComment(int countComment) {
        this.countComment = countComment;
    }

    public void setCountPraise(int countPraise) {
        this.countPraise = countPraise;
    }

    public void setCountShare(int countShare) {
        this.countShare = countShare;
    }

    public void setCoupon(CouponEntity coupon) {
        this.coupon = coupon;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setCouponShowing(boolean couponShowing) {
        this.couponShowing = couponShowing;
    }

    public void setRatioPlay(int ratioPlay) {
        this.ratioPlay = ratioPlay;
    }

    public void setRatioPraise(int ratioPraise) {
        this.ratioPraise = ratioPraise;
    }

    public void setRed(RedEntity red) {
        this.red = red;
    }

    public void setRedId(int redId) {
        this.redId = redId;
    }

    public void setRedShowing(boolean redShowing) {
        this.redShowing = redShowing;
    }

    public void setShowVideoCouponRatio(double showVideoCouponRatio) {
        this.showVideoCouponRatio = showVideoCouponRatio;
    }

    public void setShowVideoRedRatio(double showVideoRedRatio) {
        this.showVideoRedRatio = showVideoRedRatio;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVideoAddress(String videoAddress) {
        this.videoAddress = videoAddress;
    }

    public void setVideoArea(String videoArea) {
        this.videoArea = videoArea;
    }

    public void setVideoCity(String videoCity) {
        this.videoCity = videoCity;
    }

    public void setVideoDateTime(String videoDateTime) {
        this.videoDateTime = videoDateTime;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoError(String videoError) {
        this.videoError = videoError;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVideoLat(double videoLat) {
        this.videoLat = videoLat;
    }

    public void setVideoLng(double videoLng) {
        this.videoLng = videoLng;
    }

    public void setVideoProvince(String videoProvince) {
        this.videoProvince = videoProvince;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public void setVideoStateStr(String videoStateStr) {
        this.videoStateStr = videoStateStr;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setVideoTypeStr(String videoTypeStr) {
        this.videoTypeStr = videoTypeStr;
    }
}
