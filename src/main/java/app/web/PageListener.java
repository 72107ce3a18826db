package app.web;

/**
 * 监听WebView打开页面状态。
 * 
 * 
 */
public interface PageListener {
	/**
	 * 页面开始打开事件。
	 */
	void onPageStarted();

	/**
	 * 页面打开完成事件。
	 */
	void onPageFinished();
}
