/*
 * Holds one group's details from the server, together with the current user's standing in the
 * group. Every accessor except getCgroupImageUrl just reads or writes its field. That getter turns
 * a relative image path into a full address using ERequestHelper.mainUrl, so mainUrl must be set
 * before it is called. The member list is used as given, and callers filter it themselves by each
 * member's state or role.
 */
package com.bravivio.base.easemob.entity;

import com.bravivio.base.easemob.server.ERequestHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 群组详情（服务器返回），owner / admin 与 currUser 都是针对当前用户的
 */
public class EChatGroupEntity {

    private String cgroupName;              //群名称

    private String cgroupDetails;           //群公告

    private String cgroupImageUrl;          //群头像地址（可为服务端相对路径）

    private int countUser;                  //成员数量

    private int countMute;                  //禁言人数

    private int countAdmin;                 //管理员人数

    private boolean owner;                  //当前用户是否群主

    private boolean admin;                  //当前用户是否管理员

    private boolean allMute;                //是否全体禁言

    private EUserEntity currUser;           //当前用户在群内的信息，不在群内时为 null

    /**
     * Each entry carries the member's code, nickname, head image, group role and member state, as
     * read by the member list activities.
     */
    private List<EUserEntity> joinGroup;    //群成员

    public String getCgroupName() {
        return cgroupName;
    }

    public void setCgroupName(String cgroupName) {
        this.cgroupName = cgroupName;
    }

    public String getCgroupDetails() {
        return cgroupDetails;
    }

    public void setCgroupDetails(String cgroupDetails) {
        this.cgroupDetails = cgroupDetails;
    }

    public String getCgroupImageUrl() {
        // 相对路径加上服务端根地址，http(s) 地址原样返回
        if (StringUtils.isEmpty(cgroupImageUrl) || cgroupImageUrl.startsWith("http://") || cgroupImageUrl.startsWith("https://")) {
            return cgroupImageUrl;
        }
        // The two parts are joined with no separator added. With mainUrl ending in "/", a stored
        // "img/g1.png" becomes mainUrl followed by "img/g1.png". A null or empty value is returned
        // as it is.
        return ERequestHelper.mainUrl + cgroupImageUrl;
    }

    public void setCgroupImageUrl(String cgroupImageUrl) {
        this.cgroupImageUrl = cgroupImageUrl;
    }

    public int getCountUser() {
        return countUser;
    }

    public void setCountUser(int countUser) {
        this.countUser = countUser;
    }

    public int getCountMute() {
        return countMute;
    }

    public void setCountMute(int countMute) {
        this.countMute = countMute;
    }

    public int getCountAdmin() {
        return countAdmin;
    }

    public void setCountAdmin(int countAdmin) {
        this.countAdmin = countAdmin;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isAllMute() {
        return allMute;
    }

    public void setAllMute(boolean allMute) {
        this.allMute = allMute;
    }

    public EUserEntity getCurrUser() {
        return currUser;
    }

    public void setCurrUser(EUserEntity currUser) {
        this.currUser = currUser;
    }

    public List<EUserEntity> getJoinGroup() {
        return joinGroup;
    }

    public void setJoinGroup(List<EUserEntity> joinGroup) {
        this.joinGroup = joinGroup;
    }
}
