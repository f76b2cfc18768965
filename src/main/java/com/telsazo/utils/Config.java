/*
 * Holds build-time feature switches as static final boolean constants, so code guarded by them is
 * fixed when compiled; only KT_OK is on.
 */
package com.telsazo.utils;

public class Config {
	public static final boolean DEBUG_OK 			= false; // 디버깅모드 설정
	public static final boolean MONITORING_OK 		= false; // 모니터링 설정
	
	public static final boolean MTALK_TEACHER		= false;
	
	public static final boolean HUG_OK 				= false;
	public static final boolean HUG_PHONE_OK		= false;
	public static final boolean HUG_SCALE			= false;
	public static final boolean CONTENTS_DOWNLOAD 	= false;
	public static final boolean KT_OK 				= true;
}
