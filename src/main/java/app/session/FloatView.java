/*
 * Shows a floating button in a window attached to a host activity, handled through one lazily
 * created instance. showFloatView builds the views and the WindowManager layout for an activity,
 * and removeFloatView tears them down so the next show rebuilds them. The touch listener drags the
 * window, and a tap toggles a panel with clickable text items for the user center, a menu switch
 * and hiding. After an interaction, a TimerTask on a background Timer posts a message three
 * seconds later. The main-thread handler then collapses the panel, moves the window to the left
 * edge and shifts the button 25 dp left. The touch listener, the timer task and the handler share
 * the expanded, dragged and armed flags and the pending task.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xxx.sdk.activities.UserCenterActivity;

import sdk.core.pay.ApiUrls;
import app.log.Logger;
import app.model.SimpleUser;
import app.ui.AppUtil;
import app.ui.DensityUtil;
import app.ui.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView {

    private static FloatView instance;
    /**
     * Message code posted by the timer task and cleared by removeFloatView; both sides must use
     * this same value.
     */
    private final int hideMessageWhat = 1001;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageButton floatButton;
    private RelativeLayout parentView;
    private Activity activity;
    private TextView userCenterView;
    private TextView titleView3;
    private TextView menuView;
    private TextView hideView;
    private RelativeLayout bigMessageLayout;
    private RelativeLayout floatView;
    /**
     * Created once and not cleared by removeFloatView, so one Timer thread is reused across
     * activities.
     */
    private Timer timer;
    private TimerTask hideTimerTask;
    /**
     * Set when a move passes the squared-distance threshold, so the following ACTION_UP is read as
     * the end of a drag rather than a tap.
     */
    private boolean isDragged = false;
    private boolean isExpanded = false;
    /**
     * scheduleHide sets this true itself before checking it, so it does not stop scheduling there.
     */
    private boolean isTimerArmed = false;
    /**
     * Bound to the main looper because the TimerTask runs on the Timer thread, while the view and
     * window calls here must run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == hideMessageWhat) {
                if (activity == null) {
                    return;
                }
                // Returns early when removeFloatView has already dropped the views and layout.
                if (floatView == null || layoutParams == null || parentView == null) {
                    return;
                }
                // The window moves to x = 0 and the panel collapses before the negative margin
                // shifts the button left.
                layoutParams.x = 0;
                isTimerArmed = false;
                hideBigUI();
                windowManager.updateViewLayout(floatView, layoutParams);
                RelativeLayout.LayoutParams hideLogoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                        .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin;
                margin = -DensityUtil.dpToPx(activity.getResources(), 25.0F);
                hideLogoParams.setMargins(margin, 0, 0, 0);
                parentView.setLayoutParams(hideLogoParams);
                Logger.error("XSDK", "HANDLER_TYPE_HIDE_LOGO");
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Items are told apart by reference, so they must be the views initBigUI bound. The user
     * center needs a current user in AccountStore; otherwise it shows a message and returns.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (activity == null) {
                Logger.error("XSDK", "context is null.");
                return;
            }

            if (v == hideView) {
                hideFloatView();
            }
            if (v == userCenterView) {
                SimpleUser user = AccountStore.getInstance().getCurrentUser();
                if (user == null) {
                    ResourceUtil.showMessage(activity, "R.string.x_need_login");
                    return;
                }
                Logger.error("XSDK", "手机系统语言====" + AppUtil.getLanguage());

                String baseUrl = ApiUrls.buildUrl("/xsuc/account-center/");
                String gameId = SdkManager.getInstance().getSdkConfig().getContext()
                        .getAppId();
                String appKey = SdkManager.getInstance().getSdkConfig().getContext()
                        .getAppKey();
                long screenMode = SdkManager.getInstance().getScreenMode();
                String uid = user.getId();
                String token = user.getToken();

                StringBuilder sb = new StringBuilder();
                sb.append(baseUrl);
                // The query carries the game id, the user's id and token, the app key and the
                // screen mode as channelId, appended as plain strings.
                sb.append("?gameId=" + gameId + "&uid=" + uid + "&token=" + token
                        + "&appKey=" + appKey + "&channelId=" + screenMode + "&fromPlatform=1");
                String userCenterUrl = sb.toString();
                Logger.debug("XSDK", "user center url:" + baseUrl);

                String title = ResourceUtil.getString(activity, "R.string.x_usercenter");
                Intent intent = new Intent(activity, UserCenterActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start outside the caller's task, and
                // CLEAR_TOP finishes any activities above an existing UserCenterActivity in that
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", title);
                intent.putExtra("url", userCenterUrl);
                activity.startActivity(intent);
            } else if (v != titleView3 && v == menuView) {
                Logger.error("XSDK", "menuSwitch");
                SdkManager.getInstance().onMenuSwitch();
            }
        }
    };

    private FloatView() {
        super();
    }

    /**
     * Shows the panel and sets the button to full opacity; hideBigUI hides the panel and dims the
     * button to alpha 100.
     */
    private void showBigUI() {
        isExpanded = true;
        if (bigMessageLayout != null) {
            bigMessageLayout.setVisibility(View.VISIBLE);
        }
        if (floatButton != null) {
            AppUtil.setButtonAlpha(floatButton, 255);
        }
    }

    private void hideBigUI() {
        isExpanded = false;
        if (bigMessageLayout != null) {
            bigMessageLayout.setVisibility(View.GONE);
        }

        if (floatButton != null) {
            AppUtil.setButtonAlpha(floatButton, 100);
        }
    }

    /**
     * Arms a single auto-hide three seconds out. A TimerTask cannot be scheduled twice, so a new
     * one is made each time after the old one is cancelled. If the Timer has not been created yet,
     * nothing is scheduled.
     */
    private void scheduleHide() {
        isTimerArmed = true;
        /*
         * 取消上次的hideTimerTask
         */
        if (hideTimerTask != null) {
            try {
                hideTimerTask.cancel();
                hideTimerTask = null;
            } catch (Exception e) {
            }
        }

        hideTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = hideMessageWhat;
                handler.sendMessage(message);
            }
        };

        if (isTimerArmed && timer != null) {
            timer.schedule(hideTimerTask, 3000);
        }
    }

    /**
     * Does nothing while the app is in the background. Each view, the layout and the timer are
     * built only when null, so after removeFloatView all of them except the timer are rebuilt.
     */
    private void createFloatView(Activity ctx) {
        Logger.debug("XSDK", "createFloatView called");
        if (AppUtil.isAppInBackground(ctx)) {
            Logger.debug("XSDK", "apk now running in background");
            return;
        }
        activity = ctx;
        if (floatView == null) {
            Logger.debug("XSDK", "floatView == null");
            int layoutId = ResourceUtil.getResourceId(activity.getApplicationContext(), "R.layout.x_float_view");
            floatView = (RelativeLayout) View.inflate(activity.getApplicationContext(), layoutId, null);
        }
        if (parentView == null) {
            Logger.debug("XSDK", "parentView == null");
            parentView = (RelativeLayout) ResourceUtil.findViewByName(floatView, "R.id.x_float_parent");
        }
        if (floatButton == null) {
            Logger.debug("XSDK", "btnFloatView == null");

            floatButton = (ImageButton) ResourceUtil.findViewByName(floatView, "R.id.x_btn");
            int id = ResourceUtil.getResourceId(activity.getApplicationContext(), ("R.drawable.x_contacticon"));
            floatButton.setImageResource(id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                AppUtil.setButtonAlpha(floatButton, 100);
            } else {
                floatButton.setBackgroundColor(100);
            }
            floatButton.setOnTouchListener(new View.OnTouchListener() {

                int downX, downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch event cancels the pending hide first, so the button stays
                    // expanded and visible while it is being handled.
                    cancelHideTask();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isDragged = false;
                            isTimerArmed = true;
                            // Undoes the negative margin set by the hide message, so a touched
                            // button is fully visible again.
                            resetMargins();
                            downX = (int) event.getRawX();
                            downY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // While the panel is open the move is not handled and the window does
                            // not follow the finger.
                            if (isExpanded) {// 已展开
                                return false;
                            }

                            AppUtil.setButtonAlpha(floatButton, 255);
                            // The layout is pushed to the window before x and y change, so each
                            // move applies the offset gathered up to the previous event.
                            windowManager.updateViewLayout(floatView, layoutParams);
                            int curX = (int) event.getRawX();
                            int curY = (int) event.getRawY();
                            int disX = curX - downX;
                            int disY = curY - downY;

                            layoutParams.x += disX;
                            layoutParams.y += disY;
                            downX = curX;
                            downY = curY;

                            // Squared distance of this step; 3 px right and 4 px down give 9 + 16
                            // = 25, which is over 20 and counts as a drag.
                            int dist = Math.abs(disX * disX) + Math.abs(disY * disY);
                            if (dist > 20) {
                                isDragged = true;
                            }


                            break;
                        case MotionEvent.ACTION_UP:
                            // A drag leaves the panel as it is, dims the button and arms the hide;
                            // only a tap toggles the panel.
                            if (isDragged) {// 稍微拖动了一些
                                isDragged = false;
                                AppUtil.setButtonAlpha(floatButton, 100);
                                scheduleHide();
                                return false;
                            }

                            if (isExpanded) {// 已展开
                                hideBigUI();
                            } else {// 未展开
                                showBigUI();
                            }

                            scheduleHide();

                            break;

                        default:
                            break;
                    }

                    return true;
                }
            });
        }
        if (layoutParams == null) {
            Logger.debug("XSDK", "layoutParams == null");
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            layoutParams = new WindowManager.LayoutParams();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                // This second assignment replaces TYPE_TOAST, so the window is an attached dialog;
                // it needs the activity's window token set below.
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // The window token exists only once the activity's decor view is attached, so the host
            // activity must already be showing.
            layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
            layoutParams.format = PixelFormat.RGBA_8888;

            // NOT_FOCUSABLE keeps key input with the activity, and NOT_TOUCH_MODAL passes touches
            // outside the button on to it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager
                    .LayoutParams.FLAG_NOT_TOUCH_MODAL;

            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = 0;
            // With LEFT | TOP gravity the window starts at the left edge, 80 px down.
            layoutParams.y = 80;

            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            floatView.setVisibility(View.VISIBLE);
            windowManager.addView(floatView, layoutParams);
        }
        if (timer == null) {
            Logger.debug("XSDK", "mTimer == null");
            timer = new Timer();
        }

        // Runs on every create, rebinding the panel views and click listener to the current
        // floatView.
        initBigUI();

    }

    public static FloatView getInstance() {
        if (instance == null) {
            instance = new FloatView();
        }
        return instance;
    }

    /**
     * The panel and its items are looked up by resource name inside floatView, so they must exist
     * in the inflated layout.
     */
    private void initBigUI() {
        bigMessageLayout = (RelativeLayout) ResourceUtil.findViewByName(floatView, "R.id.x_xmt_msg");

        userCenterView = (TextView) ResourceUtil.findViewByName(floatView, "R.id.x_xmt_title1");
        menuView = (TextView) ResourceUtil.findViewByName(floatView, "R.id.x_xmt_title3");
        hideView = (TextView) ResourceUtil.findViewByName(floatView, "R.id.x_xmt_title4");

        userCenterView.setOnClickListener(clickListener);
        hideView.setOnClickListener(clickListener);
        menuView.setOnClickListener(clickListener);

        isTimerArmed = true;
        Logger.debug("XSDK", "initBigUI");
    }

    private void cancelHideTask() {
        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }
    }

    private void resetMargins() {
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.setMargins(0, 0, 0, 0);
        // Replaces the parent's layout params with zero margins, undoing the -25 dp margin from
        // the hide message.
        parentView.setLayoutParams(logoParams);
    }

    /**
     * Only hides the view; the window stays attached, and a pending hide message can still run.
     */
    public void hideFloatView() {
        Logger.debug("XSDK", "hide float view...");
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * The first call on an activity builds the view and schedules an auto-hide; it leaves the
     * window of an earlier activity first. Later calls on the same activity just make it visible
     * again and schedule nothing.
     */
    public void showFloatView(Activity activity) {
        // A different activity, or no view yet, leads to a full rebuild, because the window is
        // tied to the old activity's token.
        if (floatView != null && activity == this.activity) {
            floatView.setVisibility(View.VISIBLE);
        } else {
            removeFloatView();
            createFloatView(activity);
            scheduleHide();
        }
    }

    /**
     * Cancels the pending hide, removes the window while it is still attached and drops the
     * activity and the views, so the next showFloatView builds them again.
     */
    public void removeFloatView() {
        cancelHideTask();
        // Also drops a hide message that the timer task has already posted but the handler has not
        // yet run.
        handler.removeMessages(hideMessageWhat);
        // Removal runs only while the view is attached, so calling this twice, or before any show,
        // is harmless.
        if (floatView != null && floatView.isAttachedToWindow()) {
            windowManager.removeViewImmediate(floatView);
        }
        activity = null;
        windowManager = null;
        layoutParams = null;
        floatView = null;
        parentView = null;
        floatButton = null;
    }

}
