/*
 * Group membership record: which group, by code, a user belongs to, with the member's state, role,
 * group nickname and join time. It is a plain bean whose only logic is the getUserCode default.
 * EUserEntity extends it, so user objects carry these group fields as well.
 */
package com.bravivio.base.easemob.entity;

import com.bravivio.android.base.entity.BaseEntity;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class EGroupUserEntity extends BaseEntity implements Serializable {
    private int memberId;               //群成员标识

    private String cgroupCode;          //群组编码

    private String userCode;            //用户Id

    private int userGState;             //群成员状态

    private int userGRole;              //职务

    /**
     * EUserEntity.getUserNickName falls back to this value when no remark is set, ahead of the
     * account nickname.
     */
    private String userGNickName;        //群昵称

    private String memberDateTime;       //创建时间

    public String getCgroupCode() {
        return cgroupCode;
    }

    public String getMemberDateTime() {
        return memberDateTime;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getUserCode() {
        // When StringUtils.isEmpty holds, the field is replaced by "NONE" and kept. Later reads, serialization
        // and callers comparing codes see "NONE".
        if (StringUtils.isEmpty(userCode)) {
            userCode = "NONE";
        }
        return userCode;
    }

    public String getUserGNickName() {
        return userGNickName;
    }

    public int getUserGRole() {
        return userGRole;
    }

    public int getUserGState() {
        return userGState;
    }

    public void setCgroupCode(String cgroupCode) {
        this.cgroupCode = cgroupCode;
    }

    public void setMemberDateTime(String memberDateTime) {
        this.memberDateTime = memberDateTime;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserGNickName(String userGNickName) {
        this.userGNickName = userGNickName;
    }

    public void setUserGRole(int userGRole) {
        this.userGRole = userGRole;
    }

    public void setUserGState(int userGState) {
        this.userGState = userGState;
    }
}
