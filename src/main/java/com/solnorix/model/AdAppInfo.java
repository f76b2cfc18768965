/*
 * Plain holder for cached user values: area, id, name, channel and mobile.
 */
package com.solnorix.model;

/**
 * 缓存的应用参数（params缓存中的用户信息）
 */
public class AdAppInfo {
	public String area;
	public String userId;
	public String userName;
	public String channel;
	public String mobile;
}
