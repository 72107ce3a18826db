package sdk.callback;

/**
 * 游戏注销登录监听。
 * 
 */
public interface LogoutListener {
	
	/**
	 * 游戏注销登录回调。
	 * 
	 */
	void onLogout();
}
