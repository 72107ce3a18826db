package sdk.callback;

/**
 * 获取订单回调。
 */

public interface OrderCallback {
	/**
	 * 成功获取到订单。
	 * 
	 * @param orderId
	 */
	public void onSuccess(String orderId);

	/**
	 * 获取订单失败。
	 */
	public void onFailed(int code, String msg);
}
