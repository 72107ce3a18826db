package sdk.callback;

/**
 * 获取token回调。
 */

public interface TokenCallback {

	/**
	 * 成功获取token.
	 * 
	 * @param token
	 */
	public void onSuccess(String token);

	/**
	 * 获取token失败
	 */
	public void onFailed();
}
