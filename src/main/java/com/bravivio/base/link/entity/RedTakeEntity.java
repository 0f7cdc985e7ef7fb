/*
 * Holds one take record, identified by redId and takeId, with its amount, its time and the taking
 * user's id, code, nickname and avatar. Every field has a plain getter and setter.
 * getUserHeadImgUrl is the only member that derives a value: it turns a relative avatar path into
 * a full address.
 */
package com.bravivio.base.link.entity;

import com.bravivio.android.base.server.BaseRequest;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class RedTakeEntity implements Serializable {
	private int redId;
	private int takeId;
	private double takeMoney;//领取金额
	private String takeDateTime;//领取时间
	private int userId;
	private String userHeadImg;//用户头像
	private String userNickName;//用户昵称
	private String userCode;

	public int getRedId() {
		return redId;
	}

	public String getTakeDateTime() {
		return takeDateTime;
	}

	public int getTakeId() {
		return takeId;
	}

	public double getTakeMoney() {
		return takeMoney;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getUserHeadImg() {
		return userHeadImg;
	}

	/**
	 * Builds the avatar address for display. A value StringUtils.isEmpty accepts is returned untouched before
	 * startsWith runs, and absolute http or https addresses pass through unchanged.
	 */
	public String getUserHeadImgUrl() {
		if (StringUtils.isEmpty(userHeadImg)) {
			return userHeadImg;
		}
		if (userHeadImg.startsWith("http://") || userHeadImg.startsWith("https://")) {
			return userHeadImg;
		}
		// Any other value counts as relative and is joined to BaseRequest.mainUrl with no
		// separator added. For example, "/head/1.png" becomes mainUrl followed by "/head/1.png",
		// so any slash between the two parts must already be on one side.
		return BaseRequest.mainUrl + userHeadImg;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setRedId(int redId) {
		this.redId = redId;
	}

	public void setTakeDateTime(String takeDateTime) {
		this.takeDateTime = takeDateTime;
	}

	public void setTakeId(int takeId) {
		this.takeId = takeId;
	}

	public void setTakeMoney(double takeMoney) {
		this.takeMoney = takeMoney;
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
}
