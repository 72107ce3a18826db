package app.web;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AlertChromeClient extends WebChromeClient {

	private AlertListener alertListener;

	/**
	 * Instantiates a new AlertChromeClient.
	 * 
	 * @param lis
	 *            the alert listener; if null, every alert is confirmed
	 *            directly
	 */
	public AlertChromeClient(AlertListener lis) {
		alertListener = lis;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.webkit.WebChromeClient#onJsAlert(WebView, String, String,
	 *      JsResult)
	 */
	@Override
	public boolean onJsAlert(WebView webview, String url, String message,
			JsResult result) {
		Log.d("SimpleWCClient", "on js alert:" + message);
		// Returning true below tells WebView the alert is handled here, so it shows no dialog of
		// its own.
		if (alertListener != null) {
			alertListener.onJsAlert(message, result);
		} else {
			// With no listener the alert is confirmed at once, so the page script resumes.
			result.confirm();
		}
		return true;
	}

}
