/*
 * Holds a signed-in user's id, name, token, login type and whether it is the currently selected
 * user, and round-trips those five values through a JSONObject.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息。
 * 
 * 
 */
public class SimpleUser {
	private String id;
	/**
	 * Only this flag has a setter. The other fields change only through a constructor or
	 * readFromJson.
	 */
	private boolean currSelected;
	private String token;
	private String username;
	private int loginType;

	public SimpleUser() {
	}

	/**
	 * Each getter throws JSONException when its key is missing, so all five keys are required.
	 * Fields read before the failing key keep their new values.
	 */
	public void readFromJson(JSONObject json) throws JSONException {
		id = json.getString("id");
		username = json.getString("username");
		token = json.getString("token");
		loginType = json.getInt("loginType");
		currSelected = json.getBoolean("currSelected");
	}

	/**
	 * 用户id。
	 */
	public String getId() {
		return id;
	}

	/**
	 * 用户登录方式。
	 */
	public int getLoginType() {
		return loginType;
	}

	/**
	 * 用户登录token。
	 */
	public String getToken() {
		return token;
	}

	/**
	 * 用户名称。
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * 此用户是否为当前切换的用户。
	 * @return
	 */
	public boolean isCurrSelected() {
		return currSelected;
	}

	/**
	 * 设置是否当前用户
	 * @param currSelected
	 */
	public void setCurrSelected(boolean currSelected) {
		this.currSelected = currSelected;
	}

	/**
	 * A null id, name or token is left out by put, so readFromJson on this output would then fail
	 * on that missing key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("username", username);
		json.put("token", token);
		json.put("loginType", loginType);
		json.put("currSelected", currSelected);
		return json;
	}

	@Override
	public String toString() {
		return "SimpleUser{" +
				"id='" + id + '\'' +
				", isCurrSelected=" + currSelected +
				", token='" + token + '\'' +
				", username='" + username + '\'' +
				", loginType=" + loginType +
				'}';
	}

	public SimpleUser(String id, String username, String token, boolean currSelected, int loginType) {
		this.id = id;
		this.username = username;
		this.token = token;
		this.currSelected = currSelected;
		this.loginType = loginType;
	}
}
