/*
 * Receives a channel login's outcome: the filled UserInfo, or an error code and message.
 */
package app.login;

/**
 * 第三方登录监听。
 * 
 */
public interface LoginListener {
	void onSuccess(UserInfo info);
	void onFailed(int code, String errorMsg);
}
