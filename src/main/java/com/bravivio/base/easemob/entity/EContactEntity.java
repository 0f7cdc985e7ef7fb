package com.bravivio.base.easemob.entity;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Contact record between the s user and the p user, including its remark name and validation
 * message.
 */
public class EContactEntity implements Serializable {
    private int contactId;               //联系人Id

    private int sUserId;                 //s用户标识
    private EUserEntity sUser;           //s用户

    private int pUserId;                 //p用户标识
    private EUserEntity pUser;           //p用户

    private String markName;             //备注名称
    private String markNameLetter;       //备注首字母

    private String contactDateTime;      //联系人日期时间

    private int contactState;            //联系人状态

    private String checkMessage;         //验证消息

    private int groupId;                 //群组标识

    public String getCheckMessage() {
        return checkMessage;
    }

    public String getContactDateTime() {
        return contactDateTime;
    }

    public int getContactId() {
        return contactId;
    }

    public int getContactState() {
        return contactState;
    }

    /**
     * Index letter for grouping contacts. It is "#" when StringUtils.isEmpty holds for markNameLetter or the
     * first character is not an ASCII letter. A one-character value is returned in its stored
     * case; for "zhang" the result is "Z".
     */
    public String getFirstLetter() {
        if (StringUtils.isEmpty(markNameLetter)) {
            return "#";
        }
        String firstLetter = markNameLetter.length() == 1 ? markNameLetter : markNameLetter.substring(0, 1).toUpperCase();
        if (!Pattern.matches("[a-zA-Z]", firstLetter)) {
            return "#";
        }
        return firstLetter;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * When StringUtils.isEmpty holds for markName, this falls back to sUser's nickname, which follows
     * EUserEntity's own remark/group-name order. It returns null if there is no sUser.
     */
    public String getMarkName() {
        if (StringUtils.isEmpty(markName)) {
            if (sUser != null) {
                return sUser.getUserNickName();
            }
            return null;
        }
        return markName;
    }

    public String getMarkNameLetter() {
        return markNameLetter;
    }

    public EUserEntity getpUser() {
        return pUser;
    }

    public int getpUserId() {
        return pUserId;
    }

    public EUserEntity getsUser() {
        return sUser;
    }

    public int getsUserId() {
        return sUserId;
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

    public void setContactDateTime(String contactDateTime) {
        this.contactDateTime = contactDateTime;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setContactState(int contactState) {
        this.contactState = contactState;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public void setMarkNameLetter(String markNameLetter) {
        this.markNameLetter = markNameLetter;
    }

    public void setpUser(EUserEntity pUser) {
        this.pUser = pUser;
    }

    public void setpUserId(int pUserId) {
        this.pUserId = pUserId;
    }

    public void setsUser(EUserEntity sUser) {
        this.sUser = sUser;
    }

    public void setsUserId(int sUserId) {
        this.sUserId = sUserId;
    }
}
