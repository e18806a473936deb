/*
 * Serializable description of the server one user and device connect to: host name, server id,
 * port and password, all as Strings. The setters and getters are plain field access.
 */
package com.gm.ultraspeed.entity;

import java.io.Serializable;

/**
 * 服务器实体类
 */
public class ServerEntity implements Serializable {

	String device_id;
	String hostname;
	String server_id;
	String server_pass;
	String server_port;
	String uid;
	
	@Override
	public String toString() {
		// Builds a labelled, multi-line summary that includes the connection password in plain
		// text.
		return "用户uid: "+uid+
			" 设备id: "+device_id+
			"\n服务器: "+hostname+
			"\n服务器id: "+server_id+
			"\n服务器端口号: "+server_port+
			"\n连接密码: "+server_pass+
			"\n";
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	public void setServer_pass(String server_pass) {
		this.server_pass = server_pass;
	}
	public void setServer_port(String server_port) {
		this.server_port = server_port;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getDevice_id() {
		return device_id;
	}
	public String getHostname() {
		return hostname;
	}
	public String getServer_id() {
		return server_id;
	}
	public String getServer_pass() {
		return server_pass;
	}
	public String getServer_port() {
		return server_port;
	}
	public String getUid() {
		return uid;
	}

	
}
