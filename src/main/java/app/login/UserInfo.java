/*
 * Holds one channel login result (type, user id, account, display name and token), filled by the
 * login code and handed to a LoginListener.
 */
package app.login;

/**
 * 登录渠道用户信息。
 * 
 */
public class UserInfo {
	/**
	 * The login code in this package sets 1 for Google, 2 for Facebook and 4 for guest.
	 */
	private int loginType; 
	private String uid; // 用户id
	private String account;// 账号
	private String name;// 名字
	private String token;// 登录token
	
	public String getAccount() {
		return account;
	}
	public int getLoginType() {
		return loginType;
	}
	public String getName() {
		return name;
	}
	public String getToken() {
		return token;
	}
	public String getUid() {
		return uid;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * The token is printed in full, so logging this object writes the token to the log.
	 */
	@Override
	public String toString(){
		return "UserInfo{" +
				"loginType=" + loginType +
				", uid='" + uid + '\'' +
				", account='" + account + '\'' +
				", name='" + name + '\'' +
				", token='" + token + '\'' +
				'}';
	}
}
