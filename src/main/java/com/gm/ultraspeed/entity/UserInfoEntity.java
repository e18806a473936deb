/*
 * Holds the user's fields as strings with getters only; nothing here assigns them, so each is null
 * until set elsewhere.
 */
package com.gm.ultraspeed.entity;

/**
 * 用户信息实体
 */
public class UserInfoEntity {
	String device_id;
	String expire_in;
	String uid;
	String username;
	String trial;

	public String getDevice_id() {
		return device_id;
	}

	public String getExpire_in() {
		return expire_in;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getTrial() {
		return trial;
	}
}
