/*
 * User record filled by Gson after login or registration. Username and phone have setters, so a
 * held copy can be updated locally, while uid and portrait are read-only.
 */
package cn.norvemex.purchase.domain;

/**
 * 登录/注册返回的用户信息
 */
public class LoginData {
	private String uid;
	private String username;
	private String userphone;
	private String userportrait;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getUserportrait() {
		return userportrait;
	}
}
