/*
 * Records a recent login (user id, server name, role name, login type and last login time) as a
 * Serializable object that toJson flattens into a JSONObject.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 最近登录的游戏角色信息。
 * 
 */
public class LoginRecord implements Serializable{

	/**
	 * Serialized forms must carry this same value to be read back.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String serverName;
	private int loginType;
	private String lastLoginTime;
	private String roleName;

	public String getUserId() {
		return userId;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Null string fields are left out of the result, while loginType is always written, as 0 when
	 * never set.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("serverName", serverName);
		json.put("loginType", loginType);
		json.put("lastLoginTime", lastLoginTime);
		json.put("roleName", roleName);
		return json;
	}
}
