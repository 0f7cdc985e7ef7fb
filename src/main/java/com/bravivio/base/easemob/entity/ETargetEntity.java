/*
 * Target of a conversation, either a user or a group, with display name, avatar, member count and
 * flags for mute, ownership, management, removal, system and service messages. Its getters
 * normalize data. The code is returned lower-cased. Avatar paths without an http or https scheme
 * get the server base URL prepended. getLocalId reads a per-target integer from ARecord under the
 * key "localId", using the lower-cased code as the record key.
 */
package com.bravivio.base.easemob.entity;

import com.bravivio.android.base.ARecord;
import com.bravivio.android.base.entity.BaseEntity;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.base.easemob.server.ERequestHelper;

import org.apache.commons.lang3.StringUtils;

public class ETargetEntity extends BaseEntity {
    private String headImg;                         //头像
    private String name;                            //名称
    private String code;                            //详细信息标识
    private boolean mute;                           //消息免打扰
    private boolean owner;                          //是否群主
    private boolean manager;                        //是否管理员
    private int type;                               //类型  0 普通用户   1群
    private int state;                               //类型  群禁言状态使用
    private int countUser;
    private boolean sys;                           // 是否系统消息
    private boolean server;                           // 是否是服务通知
    private boolean nick;
    private boolean removed;

    public String getCode() {
        // A null code stays null. "AbC12" becomes "abc12" by the default locale's rules, while
        // setCode keeps the raw form in the field.
        return code != null ? code.toLowerCase() : code;
    }

    public int getCountUser() {
        return countUser;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getHeadImgUrl() {
        // A null or empty path is returned as is, without the base URL.
        if (StringUtils.isEmpty(headImg)) {
            return headImg;
        }
        // A relative path is joined with no separator, so "upload/a.png" becomes mainUrl +
        // "upload/a.png". Absolute URLs pass through unchanged.
        if (!headImg.startsWith("http://") && !headImg.startsWith("https://")) {
            return ERequestHelper.mainUrl + headImg;
        }
        return headImg;
    }

    public int getLocalId() {
        // Goes through getCode, so "ABC" and "abc" read the same record.
        return getLocalId(getCode());
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public boolean isGroup() {
        // Only type 1 counts as a group. Any other value, including the default 0, is treated as a
        // user.
        return type == 1;
    }

    public boolean isManager() {
        return manager;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isNick() {
        return nick;
    }

    public boolean isOwner() {
        return owner;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isServer() {
        return server;
    }

    public boolean isSys() {
        return sys;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountUser(int countUser) {
        this.countUser = countUser;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(boolean nick) {
        this.nick = nick;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setServer(boolean server) {
        this.server = server;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSys(boolean sys) {
        this.sys = sys;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static int getLocalId(String targetCode) {
        // NumberUtils.buildOnlyNumber() is evaluated on every call because Java evaluates
        // arguments eagerly. Its value is returned when the record holds no localId.
        return ARecord.get(targetCode).getInt("localId", NumberUtils.buildOnlyNumber());
    }
}
