/*
 * Mutable bean for one user's id, code, nickname, phone and head image string, with plain getters
 * and setters that store values unchanged; VideoEntity refers to it through its user field.
 */
package com.bravivio.shangyuan.entity;

public class UserEntity {

    private String userCode;
    private String userHeadImg;
    /**
     * userId is a primitive int, so an unset user reads as 0 rather than null.
     */
    private int userId;
    private String userNickName;
    private String userPhone;

    public String getUserCode() {
        return userCode;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
