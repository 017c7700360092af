/*
 * A mutable entity that UserInfosDao maps to USER_INFOS. userid is the primary key, and the other
 * three text fields may be null. The no-argument constructor lets the DAO create an instance and
 * fill it through the setters.
 */
package com.taltator.vhealth.company.rongcloud.database;

/**
 * 融云用户信息缓存：用户id、昵称、头像、状态
 */
public class UserInfos {
	private String userid;
	private String username;
	private String portrait;
	private String status;

	public UserInfos() {
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
