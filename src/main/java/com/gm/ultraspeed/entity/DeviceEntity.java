/*
 * Serializable record of one device's state. Every value is held as a String, including the buyed,
 * connected and trial flags, the expiry time and the server port. The getters and setters read and
 * write each field with no checks or conversion, so callers must parse those strings. A getter
 * returns null for any field never set.
 */
package com.gm.ultraspeed.entity;

import java.io.Serializable;

/**
 * 设备信息实体
 */
public class DeviceEntity implements Serializable{
	/** 设备名 包含设备信息（型号）*/
	String device_name;
	/** 是否购买 */
	String buyed;
	/** 设备id */
	String device_id;
	/** udid 设备号 设备唯一id */
	String UDID;
	/** 设备类型 */
	String device_type;
	/** 服务器id */
	String server_id;
	/** 服务器端口 */
	String server_port;
	/** 连接密码 */
	String server_pass;
	/** 是否连接 */
	String connected;
	/** 到期时间 */
	String expire_in;
	/** 是否试用 */
	String trial;
	
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getBuyed() {
		return buyed;
	}
	public void setBuyed(String buyed) {
		this.buyed = buyed;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getUDID() {
		return UDID;
	}
	public void setUDID(String UDID) {
		this.UDID = UDID;
	}
	public String getDevice_type() {
		return device_type;
	}
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
	public String getServer_id() {
		return server_id;
	}
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	/**
	 * The port is kept as a String, so callers must parse it before using it as a number.
	 */
	public String getServer_port() {
		return server_port;
	}
	public void setServer_port(String server_port) {
		this.server_port = server_port;
	}
	public String getServer_pass() {
		return server_pass;
	}
	public void setServer_pass(String server_pass) {
		this.server_pass = server_pass;
	}
	public String getConnected() {
		return connected;
	}
	public void setConnected(String connected) {
		this.connected = connected;
	}
	public String getExpire_in() {
		return expire_in;
	}
	public void setExpire_in(String expire_in) {
		this.expire_in = expire_in;
	}
	public String getTrial() {
		return trial;
	}
	public void setTrial(String trial) {
		this.trial = trial;
	}
	
}
