package sdk.callback;

/**
 * 退出游戏监听回调。
 * 
 */
public interface ExitListener {
	/**
	 * 游戏退出成功
	 */
	void onExit();

	/**
	 * 不想退出，取消。
	 */
	void onCancel();
}
