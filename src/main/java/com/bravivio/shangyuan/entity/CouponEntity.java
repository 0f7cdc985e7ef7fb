/*
 * Mutable bean holding one coupon's numbers, times, title and shop id, read and written only
 * through plain getters and setters. No setter checks or transforms its argument, so any value is
 * stored as given, including a negative count or a null string. Fields left unset read as 0, 0.0,
 * false or null. VideoEntity holds one of these through its coupon field.
 */
package com.bravivio.shangyuan.entity;

public class CouponEntity {

    private int couponCount;
    /**
     * The three time fields are kept as raw strings; nothing here parses them or checks that the
     * start comes before the end.
     */
    private String couponDateTime;
    private String couponEndTime;
    private int couponId;
    /**
     * Money amounts are doubles, so a value such as 0.1 is stored as the nearest binary fraction,
     * not exactly.
     */
    private double couponPrice;
    private String couponStartTime;
    private String couponTitle;
    /**
     * No rule ties couponTotalCount to couponCount or takeCount; each is set on its own.
     */
    private int couponTotalCount;
    private int shopId;
    private int takeCount;
    private double useMinMoney;
    private boolean canUse;

    public int getCouponCount() {
        return couponCount;
    }

    public String getCouponDateTime() {
        return couponDateTime;
    }

    public String getCouponEndTime() {
        return couponEndTime;
    }

    public int getCouponId() {
        return couponId;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public String getCouponStartTime() {
        return couponStartTime;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public int getCouponTotalCount() {
        return couponTotalCount;
    }

    public int getShopId() {
        return shopId;
    }

    public int getTakeCount() {
        return takeCount;
    }

    public double getUseMinMoney() {
        return useMinMoney;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public void setCouponDateTime(String couponDateTime) {
        this.couponDateTime = couponDateTime;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public void setCouponTotalCount(int couponTotalCount) {
        this.couponTotalCount = couponTotalCount;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setTakeCount(int takeCount) {
        this.takeCount = takeCount;
    }

    public void setUseMinMoney(double useMinMoney) {
        this.useMinMoney = useMinMoney;
    }
}
