/*
 * Shows a non-cancelable dialog at the top of the screen that signs in the account given to
 * setAccountInfo without user input. onCreateView makes this dialog LoginManager's listener,
 * onStart calls autoLogin, and LoginManager answers through onSuccess or onFailed. onSuccess
 * requests a login token whose answer goes to LoginResultListener, which fills userId, userName,
 * token and loginType and posts a runnable that shows a tip and dismisses through
 * showTipThenDismiss. A change-account link saves the current user fields and hands control to the
 * AccountChangeListener; accountChanged then stops any pending delayed dismissal.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xxx.sdk.activities.LoginActivity;

import app.common.ResStringIds;
import app.common.ResStyleIds;
import app.log.Logger;
import app.login.LoginListener;
import app.login.LoginManager;
import app.login.UserInfo;
import app.model.SimpleUser;
import app.permission.PermissionResultHandler;
import app.session.AccountStore;
import app.session.SdkManager;
import app.ui.ResourceUtil;

public class AutoLoginDialog extends DialogFragment implements LoginListener {

    /**
     * When null, autoLogin fails at once with the failure tip and the username label stays empty.
     */
    private SimpleUser accountInfo;
    /**
     * Checked by the delayed runnable in showTipThenDismiss; only the change-account click sets
     * it.
     */
    private boolean accountChanged;
    AccountChangeListener changeAccountListener;
    /**
     * Written by LoginResultListener.onSuccess. The change-account click saves them, so before a
     * login succeeds they are still null and loginType is 0.
     */
    String userId;
    String userName;
    String token;
    int loginType;

    /**
     * Set by onSuccess and read by startLogin.
     */
    private UserInfo userInfo;

    public interface AccountChangeListener {
        void onChangeAccount();
    }

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Must run on a thread with a Looper, since Handler() binds to it. LoginManager is torn down
     * at once. If the account was changed, or the dialog left its activity, within 1600 ms,
     * neither dismissal nor callback runs.
     */
    final void showTipThenDismiss(final String tip, final DismissCallback callback) {
        LoginManager.getInstance().onDestroy(getActivity());
        ResourceUtil.showMessage(getActivity(), tip);

        new Handler().postDelayed(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                if (!accountChanged && getActivity() != null) {
                    dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            }
        }, 1600);
    }

    /**
     * Uses the UserInfo stored by onSuccess. The result arrives in LoginResultListener.
     */
    private void startLogin() {
        // This is app.session.LoginManager, not the imported app.login.LoginManager used elsewhere
        // in this class.
        app.session.LoginManager.getInstance().requestLoginToken(getActivity(), userInfo, new LoginResultListener(this));
    }

    /**
     * Runs from each onStart, so the login is tried again each time the dialog starts.
     */
    private void autoLogin() {
        if (accountInfo == null) {
            // With no account the failure tip shows and the dialog dismisses with no callback, so
            // neither LoginActivity nor any listener is reached.
            showTipThenDismiss(ResStringIds.AUTO_LOGIN_FAILED, null);
            return;
        }
        // The result comes back through onSuccess or onFailed, which relies on onCreateView
        // having registered this dialog as listener before onStart.
        LoginManager.getInstance().doLogin(getActivity(), accountInfo.getLoginType());
    }

    @Override
    public void onFailed(int errcode, final String errmsg) {
        showTipThenDismiss(errmsg, new DismissCallback() {
            @Override
            public void onDismiss() {
                // getActivity() is read after the 1600 ms delay, just after the runnable checked
                // that it was non-null.
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }

    @Override
    public void onSuccess(UserInfo info) {
        // Stored first because startLogin reads the field, not a parameter.
        this.userInfo = info;
        startLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to SdkManager before the default fragment handling.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog closes only through dismiss calls in code: the change-account click or
        // showTipThenDismiss.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before the view is inflated, since requestWindowFeature must come before content
        // is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.TOP);
        getDialog().getWindow().getDecorView().setPadding(20, 20, 20, 20);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(lp);
        // Layout and view ids are looked up by name at run time through ResourceUtil.
        View view = inflater.inflate(ResourceUtil.getResourceId(getActivity(), "R.layout.x_autologin_view"), container);

        TextView text = (TextView)view.findViewById(ResourceUtil.getResourceId(getActivity(), "R.id.x_autologin_username"));
        if (accountInfo != null) {
            text.setText(accountInfo.getUsername());
        }
        TextView textChange = (TextView)view.findViewById(ResourceUtil.getResourceId(getActivity(), "R.id.x_autologin_changeuser"));
        textChange.setEnabled(true);
        textChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then records the current user fields both as the temporary user
                // and as the saved login.
                dismiss();
                AccountStore.getInstance().setTemporaryUser(userId, userName, token, loginType);
                AccountStore.getInstance().saveLoginUser(getActivity(), userId, userName, token, loginType, true);
                if (changeAccountListener != null) {
                    changeAccountListener.onChangeAccount();
                    // Set only after a listener has run; without one it stays false.
                    accountChanged = true;
                }
            }
        });
        // Pairs with onDestroy in showTipThenDismiss. autoLogin in onStart depends on the listener
        // being set here.
        LoginManager.getInstance().onCreate(getActivity());
        LoginManager.getInstance().setListener(this);
        getDialog().getWindow().setWindowAnimations(ResourceUtil.getResourceId(getActivity(), ResStyleIds.AUTOLOGIN_DIALOG_ANIM));
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("XSDK", "AutoLoginDialog onRequestPermissionsResult");
        // Hands grant results to PermissionResultHandler along with this fragment.
        PermissionResultHandler.onFragmentPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        LoginManager.getInstance().onResume(getActivity());
        super.onResume();
        // Only when the SDK is enabled is the width narrowed to 60% of the display. For example, a
        // 1080-pixel-wide display gives 648.
        if (SdkManager.getInstance().isSdkEnabled()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            getDialog().getWindow().setLayout((int) (0.6F * dm.widthPixels), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onStart() {
        // LoginManager.onStart runs before the fragment's own onStart and before the login
        // attempt.
        LoginManager.getInstance().onStart(getActivity());
        super.onStart();
        autoLogin();
    }

    public void setChangeAccountListener(AccountChangeListener changeAccountListener) {
        this.changeAccountListener = changeAccountListener;
    }

    public void setAccountInfo(SimpleUser accountInfo) {
        this.accountInfo = accountInfo;
    }
}
