package sdk.callback;

/**
 * 登录回调。
 */

public interface LoginCallback {

	/**
	 * 登录成功回调。
	 * 
	 * @param loginType
	 *            登录类型。
	 */
	void onSuccess(String userId, String userName, String token, int loginType, boolean isNewUser);

	/**
	 * 登录失败回调。
	 * 
	 * @param code
	 *            错误码。
	 * @param msg
	 *            错误消息
	 */
	void onFailed(int code, String msg);
}
