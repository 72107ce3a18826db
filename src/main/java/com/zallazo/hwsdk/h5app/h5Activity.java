/*
 * Hosts the H5 game in a full-screen WebView and connects it to the SDK. onCreate starts SDK init
 * before building the WebView. The init callback loads the game URL, and checkInit sends
 * initResult to the page once the SDK has reported code 1 and a page load has finished, whichever
 * comes last. Page calls arrive through OnlyJSinterface, and SDK results return as javascript:
 * calls such as loginSuc, loginFail, sdkResult and adResult. The static isInit, isLogin and
 * payParams are shared with the bridge and cleared on destroy.
 */
package com.zallazo.hwsdk.h5app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jszl.and.tw.R;
import com.zallazo.hwsdk.OnlyJSinterface;
import com.zallazo.hwsdk.util.AppsFlyersUtil;
import com.zallazo.hwsdk.util.CommParams;
import com.zallazo.hwsdk.util.FacebookUtil;
import com.zallazo.hwsdk.util.FireBaseUtil;
import com.zallazo.sdk.OnlySDK;
import com.zallazo.sdk.PayParams;
import com.zallazo.sdk.ProductQueryResult;
import com.zallazo.sdk.platform.OnlyExitListener;
import com.zallazo.sdk.platform.OnlyInitListener;
import com.zallazo.sdk.platform.OnlyPlatform;
import com.zallazo.sdk.plugin.OnlyAdvertise;
import com.zallazo.sdk.verify.OToken;

import lib.json.core.JsonUtil;
import app.ui.AppUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class h5Activity extends Activity{
	private static String TAG = "OnlySDK";
	private WebView gameWebView ;
	private View mErrorView;
	private OnlyJSinterface jsInterface;
	/**
	 * Set only by checkInit and read by OnlyJSinterface.login to refuse login before the page has
	 * been told init succeeded.
	 */
	public static boolean isInit = false;
	public static boolean isLogin = false;
	public static PayParams payParams=null;
	private RelativeLayout loading_over;
	/**
	 * Result from onInitResult; 0 until the SDK answers. Only 1 lets checkInit continue and makes
	 * sdkInit return early.
	 */
	private int initCode ;
	private String initMessage;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void init(){
		gameWebView = (WebView) findViewById(R.id.webview);
		loading_over = (RelativeLayout) findViewById(R.id.loading_over);
		jsInterface = new OnlyJSinterface(this,gameWebView);
		WebSettings settings = gameWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Page script reaches every @JavascriptInterface method of the bridge under the name
		// OnlySDK.
		gameWebView.addJavascriptInterface(jsInterface, "OnlySDK");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.supportMultipleWindows();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAllowFileAccess(true);
		settings.setNeedInitialFocus(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		// setAllowUniversalAccessFromFileURLs is public from API 16; older versions look it up by
		// reflection, and any failure only logs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowUniversalAccessFromFileURLs(true);
		} else {
			Method method;
			try {
				method = gameWebView.getSettings().getClass().getMethod(
						"setAllowUniversalAccessFromFileURLs",
						new Class[] { boolean.class });
				if (method != null) {
					method.invoke(gameWebView.getSettings(), true);
				}
			} catch (NoSuchMethodException e) {
				Log.e(TAG, e.getMessage() + "");
			} catch (InvocationTargetException e) {
				Log.e(TAG, e.getMessage() + "");
			} catch (IllegalAccessException e) {
				Log.e(TAG, e.getMessage() + "");
			}
		}

    gameWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
        Log.e(TAG,url);
				// checkInit also runs from onInitResult, so calling it here means the init message
				// goes out after whichever of the two events happens second.
				loading_over.setVisibility(View.GONE);
				isPageFinished = true;
				checkInit();
			}

			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading_over.setVisibility(View.VISIBLE);
				// A third child in the parent means showErrorPage put its error view at index 0;
				// removing it on each new load lets a retry show the game again.
				LinearLayout webParentView = (LinearLayout) gameWebView.getParent();
				if (webParentView.getChildCount() == 3) {
					webParentView.removeViewAt(0);
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any reported load error inserts the retry view; its button reloads, and the next
				// onPageStarted removes the view.
				showErrorPage();
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					String message = "当前浏览的证书不安全，是否继续？";
					builder.setMessage(message);
					builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();

						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG,e.toString());
				}
			}
			
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Uri uri = Uri.parse(url);
        	// Only the game's own host opens here, beside the bridge; any other goes to the browser.
        	if (!TextUtils.equals(uri.getHost(), Uri.parse(OnlyPlatform.getInstance().getH5gameUrl()).getHost())) {
        		try {
        			startActivity(new Intent(Intent.ACTION_VIEW, uri));
        		} catch (Exception e) {
        			Log.e(TAG, e.toString());
        		}
        		return true;
        	}
        	// A URL that already has a language parameter loads unchanged; one without gets
        	// AppUtil.getLanguageCode() appended as language.
        	String gameUrl = uri.getQueryParameter("language") != null ? url
        			: uri.buildUpon().appendQueryParameter("language", AppUtil.getLanguageCode()).toString();
        	Log.e(TAG,"open gameUrl"+gameUrl);
            view.loadUrl(gameUrl);// 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
            return true;
        }

    });

    gameWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.e(TAG,"[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "("
						+ consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					android.webkit.JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
    });
    gameWebView.setFocusable(true);
    gameWebView.setFocusableInTouchMode(true);
    gameWebView.requestFocus();

}
	private boolean isPageFinished;
	/**
	 * The guards make this send at most once while isInit is false. If onInitResult(1, ...)
	 * arrives before any page has finished, this returns at the isPageFinished check, and the
	 * later onPageFinished call sends it. initMessage goes through JSONObject.quote because it is
	 * spliced into a javascript: URL.
	 */
	public void checkInit(){
		if(initCode!=1)
			return;
		if(!isPageFinished)
			return;
		if(isInit)
			return;
		isInit=true;
		JSONObject initInfo=null;
		try {
			initInfo = new JSONObject();
			initInfo.put("os","android");
			initInfo.put("appID",OnlySDK.getInstance().getAppID());
			initInfo.put("channelID",OnlySDK.getInstance().getCurrChannel());
		}catch (Exception e){
			Log.e(TAG,"channelId json err");
		}
		Log.e(TAG,"send init suc");
		gameWebView.loadUrl("javascript:initResult('" + initCode + "'," + JSONObject.quote(initMessage) + ",'" + initInfo.toString() + "')");
		CommParams.init(this);
	}
	boolean mIsErrorPage;
	/**
	 * The view is inflated once and reused. Setting even a null click listener marks the root
	 * clickable, so touches on the error page stop there.
	 */
	protected void initErrorPage() {
		if (mErrorView == null) {
			mErrorView = View.inflate(this, R.layout.error_view, null);
			RelativeLayout retryButton = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gameWebView.reload();
				}
			});
			mErrorView.setOnClickListener(null);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  OnlySDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Left empty so the default finish never runs; the back key is handled in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_h5);
		// Resets initCode so the early return in sdkInit cannot skip the call.
		initCode=0;
		isLogin = false;
		sdkInit();
		init();
		AppsFlyersUtil.getInstance().logSession(this);
	}
	@Override
	public void onDestroy() {
		// The static flags outlive this instance; clearing them lets a new activity send
		// initResult again through checkInit.
		isInit = false;
		isLogin=false;
        gameWebView.removeAllViews();
        gameWebView.destroy();
		AppsFlyersUtil.getInstance().stop();
    OnlySDK.getInstance().onDestroy();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back is always consumed. exitSDK decides whether onGameExit runs, and only then does
			// the dialog appear: its neutral button finishes and ends the process, while the
			// positive one only dismisses.
			OnlyPlatform.getInstance().exitSDK(new OnlyExitListener() {
				@Override
				public void onGameExit() {
					AlertDialog.Builder builder = new AlertDialog.Builder(h5Activity.this);
					builder.setTitle(R.string.exit);
					builder.setMessage(R.string.exit_tips);
					builder.setCancelable(true);
					builder.setPositiveButton(com.zallazo.sdk.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setNeutralButton(R.string.wait_play, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							System.exit(0);
						}
					});
					builder.show();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
	  OnlySDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}
	@Override
	public void onPause() {
	  OnlySDK.getInstance().onPause();
		Log.e(TAG, "h5 pause");
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		OnlySDK.getInstance().onRequestPermissionResult(requestCode,permissions,grantResults);
	}

	@Override
	public void onRestart() {
    isLogin=false;
		OnlySDK.getInstance().onRestart();
		super.onRestart();
	}
	@Override
	public void onResume() {
		Log.e(TAG, "h5 resume");
	  OnlySDK.getInstance().onResume();
		if(!gameWebView.hasFocus()){
			gameWebView.requestFocus();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
	  OnlySDK.getInstance().onStart();
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e(TAG, "h5 stop");
	  OnlySDK.getInstance().onStop();
		super.onStop();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
							| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
			);
		}
	}
	/**
	 * Every callback reports to the page through javascript: URLs. String messages pass through
	 * JSONObject.quote so quotes inside them cannot break the call.
	 */
	public void sdkInit(){
		if(initCode==1)
			return;
		OnlyPlatform.getInstance().init(this, new OnlyInitListener() {
			@Override
			public void onAdResult(final int code, final String message) {
				Log.e(TAG, "onAdResult : i=" + code + ",  msg=" + message);
				// Posted to the WebView's queue so loadUrl runs on the UI thread, whichever thread
				// delivers the ad result.
				gameWebView.post(new Runnable() {
					@Override
					public void run() {
						gameWebView.loadUrl("javascript:adResult('" + code + "'," + JSONObject.quote(message) + ")");
					}
				});
			}

			@Override
			public void onInitResult(int code, String msg) {
				// The game URL loads whatever the code; only checkInit looks at initCode. The
				// '&language=' joiner expects getH5gameUrl to already carry a query string.
				initCode=code;
				initMessage=msg;
				String gameUrl = OnlyPlatform.getInstance().getH5gameUrl()+"&language="+ AppUtil.getLanguageCode();
				Log.d(TAG,"open gameUrl ="+gameUrl);
				gameWebView.loadUrl(gameUrl);
				checkInit();
			}

			@Override
			public void onLoginResult(int code, OToken oToken) {
				if (oToken.isNewUser()) {
					FireBaseUtil.getInstance().completeRegistration(oToken.getSdkUserId());
				}
				Log.e(TAG, "code = " + code);
				if (oToken.isSuc()) {
					isLogin = true;
					// A copy made by a JSON round trip gets an empty extension before it is sent,
					// so the page never sees that field and the SDK's own token keeps it. The JSON
					// goes inside single quotes in the URL.
					OToken pageToken = JsonUtil.fromJsonValue(JsonUtil.toJson(oToken), OToken.class);
					pageToken.setExtension("");

					String json = JsonUtil.toJson(pageToken);
					Log.e(TAG, "json==" + json);
					AppsFlyersUtil.getInstance().setUserId(""+pageToken.getUserId());
					FireBaseUtil.getInstance().setUserId(""+pageToken.getUserId());
					gameWebView.loadUrl("javascript:loginSuc('" + json + "')");
				} else {
					String msg = oToken.getMsg();
					Log.e(TAG, "login_failed ");
					Log.e(TAG, "msg");
					gameWebView.loadUrl("javascript:loginFail('" + code + "'," + JSONObject.quote(msg) + ")");
				}
				// Ad init runs after every login result, whether it succeeded or failed.
				OnlyAdvertise.getInstance().initAd();
			}

			@Override
			public void onLogout() {
				isLogin = false;
				Log.e(TAG, "onLogout");
				// isInit stays true, so the reload's onPageFinished does not resend initResult.
				gameWebView.reload();
			}

			@Override
			public void onPayResult(int code, String msg) {
				Log.e(TAG, "onPayResult:" + code+"---msg:"+msg);
				// Only code 10 triggers purchase reporting, using the static payParams stored when
				// the page called pay.
				if(code==10){
					AppsFlyersUtil.getInstance().submitPurchase(payParams);
					FireBaseUtil.getInstance().submitPurchase(payParams);
					FacebookUtil.getInstance().submitPurchase(payParams);
				}
			}

			@Override
			public void onProductQueryResult(List<ProductQueryResult> list) {
				Log.e(TAG,"onProductQueryResult:" + list.toString());
			}

			@Override
			public void onResult(int code, String msg) {
				Log.e(TAG, "onResult : i=" + code + ",  msg=" + msg);
				gameWebView.loadUrl("javascript:sdkResult('" + code + "'," + JSONObject.quote(msg) + ")");
			}

			@Override
			public void onSwitchAccount(OToken oToken) {
				if (!oToken.isSuc()) {
					// Unlike onLoginResult, switchSuc gets the whole token, extension included.
					gameWebView.loadUrl("javascript:switchFail('" + "failed')");
				} else {
					String json = JsonUtil.toJson(oToken);
					gameWebView.loadUrl("javascript:switchSuc('" + json + "')");
				}
			}
		});

	}
	/**
	 * Stores the params statically for onPayResult and reports the payment start to AppsFlyer and
	 * Firebase only.
	 */
	public void setPayParams(PayParams payParams){
		h5Activity.payParams =payParams;
		AppsFlyersUtil.getInstance().initiatePayment(payParams);
		FireBaseUtil.getInstance().initiatePayment(payParams);
	}
	/**
	 * Inserts the error view at index 0 of the WebView's LinearLayout parent as a third child,
	 * removing an earlier copy first so it is never added twice.
	 */
	public void showErrorPage() {
		LinearLayout webParentView = (LinearLayout) gameWebView.getParent();
		initErrorPage();
		if (webParentView.getChildCount() == 3) {
			webParentView.removeViewAt(0);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		webParentView.addView(mErrorView, 0, layoutParams);
		mIsErrorPage = true;
	}
}
