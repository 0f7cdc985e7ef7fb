/*
 * User profile from the server, built from JSON with Gson either singly or as a list. It extends
 * the group-member fields, so one object can describe a user inside a group. The display name
 * layers remark, group nickname and account nickname. Friendship is derived from the attached
 * contact record.
 */
package com.bravivio.base.easemob.entity;

import com.bravivio.base.easemob.server.ERequestHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EUserEntity extends EGroupUserEntity implements Serializable {

    private String userHeadImg;             //用户头像

    private String userNickName;             //用户昵称

    private String markName;               //备注

    private EContactEntity contact;        //联系人信息

    public static List<EUserEntity> arrayEUserEntityFromData(String str) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // EUserEntity elements rather than generic maps.
        Type listType = new TypeToken<ArrayList<EUserEntity>>() {
        }.getType();
        return new Gson().fromJson(str, listType);
    }

    public static EUserEntity objectFromData(String str) {
        return new Gson().fromJson(str, EUserEntity.class);
    }

    public EContactEntity getContact() {
        return contact;
    }

    public String getMarkName() {
        return markName;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public String getUserHeadImgUrl() {
        if (StringUtils.isEmpty(userHeadImg)) {
            return userHeadImg;
        }
        if (!userHeadImg.startsWith("http://") && !userHeadImg.startsWith("https://")) {
            return ERequestHelper.mainUrl + userHeadImg;

        }
        return userHeadImg;
    }

    public String getUserNickName() {
        // The order is remark, then group nickname, then account nickname. With markName "" and
        // userGNickName "Boss" the result is "Boss". The last fallback may be null.
        if (StringUtils.isNotEmpty(markName)) {
            return markName;
        }else if(StringUtils.isNotEmpty(getUserGNickName())){
            return getUserGNickName();
        }
        return userNickName;
    }

    public boolean isFriend() {
        // A contactId of 0, the int default when the server sends none, is treated as no
        // friendship, the same as a missing contact.
        return contact != null && contact.getContactId() != 0;
    }

    public void setContact(EContactEntity contact) {
        this.contact = contact;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }
}
