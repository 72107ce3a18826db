package sdk.callback;

/**
 * 交易回调。
 */

public interface PayCallback {

	/**
	 * 交易成功.
	 */
	public void onSuccess();

	/**
	 * 交易失败.
	 * 
	 * @param errorCode
	 */
	public void onFailed(int errorCode);
}
