/*
 * Holds the result of a login or registration: user id, access token, token expiry and creation
 * time as Strings, plus a nested UserInfoEntity. Each field is private and is reached only through
 * its plain getter and setter.
 */
package com.gm.ultraspeed.entity;

public class LoginAndRegistEntity {
	private String uid;//用户id
	private String access_token;//访问token
	private String token_expires_in;//token 过期时间
	private String create_time;
	private UserInfoEntity user_info;
	
	public UserInfoEntity getUser_info() {
		return user_info;
	}
	public void setUser_info(UserInfoEntity user_info) {
		this.user_info = user_info;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getToken_expires_in() {
		return token_expires_in;
	}
	public void setToken_expires_in(String token_expires_in) {
		this.token_expires_in = token_expires_in;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	
}
