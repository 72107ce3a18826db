/*
 * Gets the text of a page's JavaScript alert and the JsResult it must answer.
 */
package app.web;

import android.webkit.JsResult;

/**
 * js alert 监听回调。
 * 
 * 
 */
public interface AlertListener {
	void onJsAlert(String message, JsResult result);
}
