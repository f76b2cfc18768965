/*
 * Public, mutable holder for the current user's ids, phone and device data, login flags and
 * network access method, read and written directly.
 */
package viva.reader.temp;

public class UserInfo {
	
	public String user_id="";
	public String session_id="";
	public String phone_number;
	public String IMEI;
	public boolean isLogining;
	public boolean register_ok;
	public boolean login_ok;
	public boolean isAutoLogin;//1:自动登录，0:不自动登录
	public boolean isSimReady=false;
	public String apn;
	
	//2G3G 0
	//wap 1
	//wifi 2
	public int access_method;
	

	/**
	 * @return the isRegister
	 */
	public boolean isRegister() {
		// A registered user needs a user_id of at least two characters; the default "" and null
		// both count as unregistered.
		return user_id!=null&&user_id.length()>1;
	}
	
}
