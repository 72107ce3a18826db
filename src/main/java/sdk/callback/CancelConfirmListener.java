package sdk.callback;

/**
 * 取消/确认回调
 * 
 */
public interface CancelConfirmListener {

	/**
	 * 取消回调
	 */
	void onCancel();

	/**
	 * 确认回调
	 */
	void onConfirm();
}
