/*
 * Runs Google, Facebook and guest logins and reports each outcome to one LoginListener held by a
 * single shared instance, as a UserInfo or as code 400 with a message. doLogin chooses the flow by
 * type. Google starts the sign-in activity and finishes in onActivityResult. Facebook reuses a
 * current access token or opens the login dialog. Guest succeeds at once and saves the tourist
 * state. The host must forward onActivityResult and onDestroy.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import app.session.AccountStore;
import app.session.SdkManager;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 渠道登录（谷歌、FB和游客）登录管理类。
 * 
 */
public class LoginManager {
	private static final String TAG = "a";
	private LoginListener listener;
	private GoogleSignInClient googleClient;
	private CallbackManager callbackManager;
	private ProfileTracker profileTracker;

	
	/**
	 * Set once the Google client exists, so later Google logins reuse the client built with the
	 * first Activity and client id.
	 */
	private AtomicBoolean googleClientReady = new AtomicBoolean(false);

	/**
	 * The holder class defers creating the single instance until getInstance first runs.
	 */
	private static class InstanceHolder {
		private static LoginManager instance = new LoginManager();
	}
	public static LoginManager getInstance(){
		return InstanceHolder.instance;
	}
	private LoginManager(){
		
	}
	/**
	 * 谷歌、FB账号登录。
	 * @param
	 */
	public void login(Activity context,int loginType){
		doLogin(context, loginType);
	}
	public void doLogin(Activity act,int loginType){
		Log.d(TAG, "login:"+loginType);
		
		// Types other than 1, 2 and 4 match no case, so the listener is never called and the
		// caller gets no result.
		switch (loginType) {
		case 1:// 谷歌登录
			if (!googleClientReady.get()) {
				// The value from getGoogleClientId is passed as the server client id that the id token
				// is requested for.
				googleClient = GoogleSignIn.getClient(act,
						new GoogleSignInOptions.Builder(
								GoogleSignInOptions.DEFAULT_SIGN_IN)
								.requestIdToken(SdkManager.getInstance().getGoogleClientId())
								.requestEmail().build());
				googleClientReady.set(true);
			}
			// The result returns through onActivityResult with request code 9001, which must match
			// the check there.
			Intent signInIntent = googleClient.getSignInIntent();
			// 9001：谷歌登录请求码
			act.startActivityForResult(signInIntent, 9001);
			break;
		case 2:// FB登录
			// Each Facebook login makes a new tracker in place of the earlier one, and onDestroy
			// stops only the latest.
			profileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
					//用户信息发生变化时，此方法会回调。
					Log.d("XSDK",currentProfile.toString());
				}
			};
			profileTracker.startTracking();
			 
			 AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
			 boolean isLogin = currentAccessToken == null ||  currentAccessToken.o() ? false : true;
			 if(isLogin){
				 //如果已经登录，不弹授权页面
				 handleFacebookToken(currentAccessToken, false);
			 }else{
				 // A fresh CallbackManager is made for each dialog login, and onActivityResult
				 // must feed results into it for the callback below to fire.
				 callbackManager = CallbackManager.Factory.create();
				 com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					 @Override
					 public void onCancel() {
					 	listener.onFailed(400,"fb cancel login");
					 }
		
					 @Override
					 public void onError(FacebookException exception) {
						 listener.onFailed(400,exception.toString());
					 }

					 @Override
					 public void onSuccess(LoginResult loginResult) {
						 handleFacebookToken(loginResult.getAccessToken(), true);
					 }
				 });
				 com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("gaming_profile,email"));//登录
			 }
		 	 break;
			case 4:// 游客登录
				UserInfo userInfo = new UserInfo();
				userInfo.setLoginType(4);
				// The listener hears of success before the tourist login state is stored.
				listener.onSuccess(userInfo);
				//保存登录状态
				AccountStore.getInstance(). setTouristLoginState(act,true);
				break;
			}
	}

	/**
	 * 根据FBToken获取用户名称等信息。
	 * @param
	 * @param fromLoginDialog
	 */
	private void handleFacebookToken(AccessToken token,boolean fromLoginDialog) {
		try {
			Log.d("XSDK", "getAuthWithFaceBook:" + token.toString());
			final UserInfo userInfo = new UserInfo();
			userInfo.setLoginType(2);

			userInfo.setToken(token.m());
			userInfo.setUid(token.n());
			// When fromLoginDialog is true the name is never set, so account below is null as well.
			if (!fromLoginDialog) {
				try {
					Profile profile = Profile.getCurrentProfile();
					// The parts are joined with no separator, and a missing part is added as the
					// text null, so Ann, no middle name and Lee give AnnnullLee. A null profile
					// throws, is caught below and leaves the name null.
					userInfo.setName(profile.getFirstName() + profile.getMiddleName() + profile.getLastName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 用户名称作为账号
			userInfo.setAccount(userInfo.getName());

			listener.onSuccess(userInfo);
		} catch (Exception e) {
			// Any failure here, such as a null token, reports code 400 to the listener.
			e.printStackTrace();
			listener.onFailed(400,"get Auth facebook error");
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult------");
		if (requestCode == 9001) {
			Task<GoogleSignInAccount> task = GoogleSignIn
					.getSignedInAccountFromIntent(data);
			// A failed or cancelled sign-in reaches the listener through handleGoogleResult.
			handleGoogleResult(task);
		}
		try {
			// Every result, the Google one included, is also handed to Facebook. If no Facebook
			// dialog has run yet, callbackManager is null and the exception is only logged.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Log.w(TAG, "facebook(onActivityResult):" + e.toString());
		}
	}

	private void handleGoogleResult(Task<GoogleSignInAccount> completedTask) {
		try {
            // Only ApiException from getResult is caught, so any other exception escapes to the
            // caller of onActivityResult.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d(TAG, "signInWithCredential:success");
            final UserInfo userInfo = new UserInfo();
            userInfo.setLoginType(1);
			userInfo.setUid(account.getId());
			userInfo.setAccount(account.getEmail());
			userInfo.setName(account.getDisplayName());
			userInfo.setToken( account.getIdToken());
			listener.onSuccess(userInfo);
        } catch (ApiException  e) {
            Log.w(TAG, "signInWithCredential:failure", completedTask.getException());
            listener.onFailed(400,completedTask.getException().toString());
        }

	}

	/**
	 * Must be called before any login, since every flow calls the listener without a null check.
	 */
	public void setListener(LoginListener listener) {
		this.listener = listener;
	}
	public void onCreate(Context act) {
		Log.d(TAG, "onCreate");
	}
	
	public void onDestroy(Context act) {
		Log.d(TAG, "onDestroy");
		try {
			// profileTracker is null until a Facebook login has run, and the exception that
			// follows is caught and logged.
			profileTracker.stopTracking();
		}catch (Exception e){
			Log.w(TAG, e.toString());
		}

	}

	public void onStart(Context act) {
		Log.d(TAG, "onStart");
	}

	public void onResume(Context act) {
		Log.d(TAG, "onResume");
	}
}
