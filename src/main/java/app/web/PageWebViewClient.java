/*
 * Passes WebView page start and finish events to an optional PageListener and logs them, along
 * with load errors.
 */
package app.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.Logger;

public class PageWebViewClient extends WebViewClient {

	/**
	 * May be null, so each callback checks it before use.
	 */
	private PageListener pageListener;

	public PageWebViewClient(PageListener lis) {
		super();
		pageListener = lis;
	}
	
	/**
	 * Does nothing beyond the default behaviour.
	 */
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
	 * java.lang.String)
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.debug("SimpleWVClient", "----->onPageFinished");
		if (pageListener != null) {
			pageListener.onPageFinished();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
	 * java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger.debug("SimpleWVClient", "----->onPageStarted:" + url);
		if (pageListener != null) {
			pageListener.onPageStarted();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Errors are only logged, and the listener is not told of them.
		Logger.debug("SimpleWVClient", "----->onReceivedError." + errorCode
				+ ";msg:" + description + ";url:" + failingUrl);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView
	 * , java.lang.String)
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets this WebView load every link itself rather than handing it to
		// another app.
		return false;
	}

}
