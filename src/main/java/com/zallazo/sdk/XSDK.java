/*
 * Adapts the game's SDK calls to PlatformSdk and reports outcomes back to OnlySDK as numeric
 * result codes. Initialization must come first: initSDK(params) stores the app ID, key and
 * orientation, then builds the SdkContext, registers a logout listener and installs an activity
 * callback that forwards lifecycle events. Login, payment and game data submission each convert
 * the game's parameters into the platform's types and get their answers through asynchronous
 * callbacks. Payment results are posted to the UI thread of the OnlySDK activity before they are
 * reported. All state lives in one lazily created instance, which XUser and XPay share.
 */
package com.zallazo.sdk;

import android.content.Intent;
import android.util.Log;

import sdk.core.PlatformSdk;
import sdk.core.SdkContext;
import sdk.callback.ExitListener;
import sdk.callback.LoginCallback;
import sdk.callback.LogoutListener;
import sdk.callback.OrderCallback;
import sdk.callback.PayCallback;
import app.model.GameInfo;
import app.model.PayOrder;
import app.session.AccountStore;
import app.session.SdkManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class XSDK {
    /**
     * These fields hold the credentials and orientation read from SDKParams. They stay null or
     * zero until parseSDKParams runs, so the private initSDK() must run after it.
     */
    private String appId;
    private String appKey;
    private int orientation;
    private static XSDK instance;

    private XSDK() {
    }

    /**
     * Creates the instance on the first call, and later calls return the same object, so every
     * wrapper sees the same parsed parameters.
     */
    public static XSDK getInstance() {
        if (instance == null) {
            instance = new XSDK ();
        }
        return instance;
    }

    /**
     * Copies the three keys out of the SDK parameters. The values are used only later, when the
     * private initSDK builds the SdkContext from them.
     */
    private void parseSDKParams(SDKParams sdkParams) {
        appId = sdkParams.getString("appId");
        appKey = sdkParams.getString("appKey");
        orientation = sdkParams.getInt("orientation");
    }


    public void exit() {
        // Shows the exit dialog. A confirmed exit finishes the activity and then ends the
        // whole process.
        PlatformSdk.getInstance().showExitDialog(OnlySDK.getInstance().getContext(), new ExitListener() {
            @Override
            public void onCancel() {
                Log.d("OnlySDK", "cancel exit");
            }

            @Override
            public void onExit() {
                OnlySDK.getInstance().getContext().finish();
                System.exit(0);
            }
        });
    }



    /**
     * Parsing has to come before initSDK(), because that method builds the SdkContext from the
     * fields set here.
     */
    public void initSDK(SDKParams params) {
        parseSDKParams(params);
        initSDK();
    }

    public void login() {
        // Starts the login; results come back asynchronously through the callback.
        PlatformSdk.getInstance().login(
                new LoginCallback() {
                    @Override
                    public void onSuccess(String uid, String userName, String accessToken, int loginType, boolean isNewUser) {
                        Log.d("OnlySDK", "login suc:id="+uid+";name="+userName);
                        // Packs uid, token and uname into a JSON string for OnlySDK. If a put
                        // fails, the catch only logs, so the keys added so far are still sent.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("uid",uid);
                            jsonObject.put("token",accessToken);
                            jsonObject.put("uname",userName);
                        }catch (JSONException e){
                            Log.e("OnlySDK", e.toString());
                        }

                        OnlySDK.getInstance().onLoginResult(jsonObject.toString());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        //登录失败
                        Log.e("OnlySDK", "login fail. error code: " + code);
                        // A login failure is reported as result code 5 with the platform code
                        // appended; for example, code 1002 gives "login failed.resultCode:1002".
                        OnlySDK.getInstance().onResult(5, "login failed.resultCode:" + code);
                    }
                }
        );
    }


    public void logout() {
        PlatformSdk.getInstance().logout();
    }

    /**
     * Copies each PayParams field into a PayOrder and starts the platform payment. The game's
     * order ID becomes the CP order ID, and its extension becomes the extra field.
     */
    public void pay(PayParams params) {
        PayOrder order = new PayOrder();
        order.setPrice(params.getPrice());
        order.setPayNotifyUrl(params.getPayNotifyUrl());
        order.setCpOrderId(params.getOrderID());
        order.setProductId(params.getProductId());
        order.setProductName(params.getProductName());
        order.setProductDesc(params.getProductDesc());
        order.setRoleId(params.getRoleId());
        order.setRoleName(params.getRoleName());
        // Role level is turned into a string by concatenation, so level 35 becomes "35".
        order.setRoleLevel("" + params.getRoleLevel());
        order.setServerId(params.getServerId());
        order.setServerName(params.getServerName());
        order.setExtra(params.getExtension());
        PlatformSdk.getInstance().pay(OnlySDK.getInstance().getContext(), order, new OrderCallback() {
            @Override
            public void onSuccess(String orderId) {
                // Both payment outcomes are moved onto the activity's UI thread before OnlySDK is
                // told. Success is reported as code 10.
                OnlySDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("OnlySDK", "支付成功"+orderId);
                        OnlySDK.getInstance().onResult(10, "pay success");
                    }
                });


            }

            @Override
            public void onFailed(final int code, final String msg) {
                OnlySDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("OnlySDK", "支付失败"+code+msg);
                        // A failure whose message contains "success" is still reported as success
                        // (code 10), and any other failure gives code 11. The contains call needs
                        // msg to be non-null.
                        if(msg.contains("success"))
                            OnlySDK.getInstance().onResult(10, "pay success");
                        else{
                            OnlySDK.getInstance().onResult(11, "pay fail");
                        }
                    }
                });

            }
        });
    }


    public void showUserCenter() {
        // The user center is shown only by calling the platform's onStart hook; no other data is
        // passed.
        PlatformSdk.getInstance().onStart();
    }

    public void submitGameData(UserExtraData extraData) {
        GameInfo gameInfo = new GameInfo();
        // Maps data types 2 to 5 onto op types 1 to 4; for example, type 4 gives op type 3. Any
        // other type leaves the op type null.
        Integer opType = null;
        int dataType = extraData.getDataType();
        if (dataType == 2) {
            opType = Integer.valueOf(1);
        } else if (dataType == 3) {
            opType = Integer.valueOf(2);
        } else if (dataType == 4) {
            opType = Integer.valueOf(3);
        } else if (dataType == 5) {
            opType = Integer.valueOf(4);
        }
        gameInfo.setOpType(opType);
        gameInfo.setServerId(String.valueOf(extraData.getServerID()));
        gameInfo.setRoleName(extraData.getRoleName());
        gameInfo.setServerName(extraData.getServerName());
        gameInfo.setRoleId(extraData.getRoleID());
        gameInfo.setRoleLevel(extraData.getRoleLevel());
        gameInfo.setVip(extraData.getVip());

        // Server and role names go to the account store before the platform submit, whether or not
        // that submission later succeeds.
        AccountStore.getInstance().updateUserCenterInfo(OnlySDK.getInstance().getContext(), extraData.getServerName(), extraData.getRoleName());

        PlatformSdk.getInstance().submitGameData(OnlySDK.getInstance().getContext(), gameInfo, new PayCallback() {
            @Override
            public void onSuccess() {
                Log.d("OnlySDK", "submit game data success");
            }

            @Override
            public void onFailed(int code) {
                Log.d("OnlySDK", "submit game data fail:" + code);
            }
        });

    }
    /**
     * Logs out and then starts a new login at once, without waiting for any logout callback.
     */
    public void switchLogin() {
        logout();
        login();
    }


    private void initSDK() {
        SdkContext sdkContext;
        // Orientation 0 is passed on as 0, and any other value, such as 2, is passed on as 1.
        if (orientation == 0) {
            sdkContext = new SdkContext(appId, appKey, 0);
        } else {
            sdkContext = new SdkContext(appId, appKey, 1);
        }
        PlatformSdk.getInstance().init(OnlySDK.getInstance().getContext(), sdkContext, new PayCallback() {
            @Override
            public void onSuccess() {
                Log.d("OnlySDK", "init sdk suc");
                // On success, result code 1 is reported first, then the permission check runs and
                // the screen mode is set for the current channel.
                OnlySDK.getInstance().onResult(1, "init success");
                checkPermission();// 初始化成功后，检查权限。
                SdkManager.getInstance().setScreenMode(OnlySDK.getInstance().getCurrChannel());
            }

            @Override
            public void onFailed(int code) {
                //初始化失败
                Log.e("OnlySDK", "init sdk fail.   error code: " + code);
                // An init failure is reported as result code 2. The activity callback below is
                // installed either way, because it is set right after the init call returns.
                OnlySDK.getInstance().onResult(2, "init failed");
            }
        }, new LogoutListener() {
            @Override
            public void onLogout() {
                //注销成功
                Log.d("OnlySDK", "logout success");
                // Clears the tourist login flag before notifying OnlySDK, so the stored state is
                // already reset when the game handles the logout.
                AccountStore.getInstance().setTouristLoginState(OnlySDK.getInstance().getContext(), false);
                OnlySDK.getInstance().onLogout();
            }
        });

        // Forwards activity lifecycle events to the platform SDK, calling it before the adapter's
        // default handling. Only the permission result runs the default handling first.
        OnlySDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                PlatformSdk.getInstance().onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onDestroy() {
                PlatformSdk.getInstance().destroy();
                super.onDestroy();
            }

            @Override
            public void onPause() {
                PlatformSdk.getInstance().onPause();
                super.onPause();
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionResult(requestCode, permissions, grantResults);
                PlatformSdk.getInstance().onRequestPermissionsResult(OnlySDK.getInstance().getContext(),requestCode, permissions, grantResults);
                Log.e("OnlySDK", "requestCode "+ requestCode +" permissions="+ Arrays.toString(permissions)+ " grant"+Arrays.toString(grantResults));
            }

            @Override
            public void onResume() {
                PlatformSdk.getInstance().onResume();
                super.onResume();
            }
        });
    }

    public void checkPermission(){
    }

}
