/*
 * Gates app start on a privacy consent flag kept in SharedPreferences. showPrivacyDialog reads the
 * flag; if it is set, the listener runs at once, and otherwise a dialog is shown that cannot be
 * cancelled. The dialog's message has two tappable phrases that open the user agreement and
 * privacy policy pages in a browser. Confirming stores the flag and then calls the listener, while
 * cancelling ends the process. Callers reach the class through a lazily created shared instance.
 */
package com.zallazo.hwsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallazo.sdk.OnlySDK;
import com.zallazo.sdk.activitys.dialog.IDialog;
import com.zallazo.sdk.activitys.dialog.SYDialog;
import com.zallazo.sdk.utils.ResourceHelper;
import com.zallazo.sdk.utils.XGUtils;

import e.c.a.d.d.f_2;

public class PrivacyDialogUtil {
     /**
      * Created on the first getInstance call and reused afterwards; the class keeps no other
      * fields, so all callers share only this reference.
      */
     private static PrivacyDialogUtil instance;

     /**
      * Falls back to false when the key has never been written, so a first launch always reaches
      * the dialog branch.
      */
     private Boolean getAgreePrivacy(Context context) {
          SharedPreferences sharedPreferences = context.getSharedPreferences("agreePrivate", Context.MODE_PRIVATE);
          return sharedPreferences.getBoolean("agreePrivate", false);
     }

     public static PrivacyDialogUtil getInstance() {
          if (instance == null) {
               instance = new PrivacyDialogUtil();
          }
          return instance;
     }


     /**
      * commit writes synchronously, so the flag is already stored by the time the confirm callback
      * runs after it.
      */
     private void setAgreePrivacy(Context context, Boolean isAgree) {
          SharedPreferences sharedPreferences = context.getSharedPreferences("agreePrivate", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putBoolean("agreePrivate", isAgree);
          editor.commit();
     }

     /**
      * If no activity can handle the URL, the exception is only logged and the dialog stays open.
      */
     private void toWebView(Activity context, String url) {
          Log.d("OnlySdk index:", url);
          try {
               Uri uri = Uri.parse(url);
               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
               context.startActivity(intent);
          } catch (Exception e) {
               Log.e("OnlySdk open url error", e.toString());
          }
     }

     public void showPrivacyDialog(Activity context, PrivacyDialogUtil.OnConfirmListener onConfirmListener) {
          if (getAgreePrivacy(context)) {
               onConfirmListener.onConfirm();
          } else {
               // The channel id comes from manifest metadata and becomes a path segment in both
               // policy URLs. For channel 7, the agreement link is the server URL followed by
               // /policy/c/7/protocol.html?language= and then the result of f_2.i().
               int channel = XGUtils.getMateDataInt(context, "begindChannelId");
               // With cancelable and cancelable-outside set to false, neither back presses nor
               // outside taps dismiss the dialog, so it closes only through the two buttons wired
               // below.
               new SYDialog.Builder(context)
                       .setDialogView(ResourceHelper.getIdentifier(context, "R.layout.core_layout_dialog_default"))
                       .setAnimStyle(ResourceHelper.getStyleableResource(context, "R.style.core_translate_style"))
                       .setScreenWidthP(0.85f)
                       .setGravity(Gravity.CENTER)
                       .setWindowBackgroundP(0.5f)
                       .setCancelable(false)
                       .setCancelableOutSide(false)
                       .setOnDismissListener(new IDialog.OnDismissListener() {
                            @Override
                            public void onDismiss(IDialog dialog) {
                            }
                       })
                       .setBuildChildListener(new IDialog.OnBuildListener() {
                            @Override
                            public void onBuildChildView(final IDialog dialog, View view, int layoutRes) {
                                 // Views are resolved by resource name through ResourceHelper, so
                                 // the inflated layout must contain tv_dialog_content, btn_ok and
                                 // tv_cancel.
                                 TextView contentView = (TextView) view.findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_dialog_content"));
                                 // 将协议和隐私政策文字设为可点击链接
                                 SpannableStringBuilder builder = new SpannableStringBuilder();
                                 String message = context.getResources().getString(ResourceHelper.getIdentifier(context, "R.string.begind_agreement"));
                                 builder.append(message);
                                 ClickableSpan clickableSpan = new ClickableSpan() {
                                      @Override
                                      public void onClick(View widget) {
                                           toWebView(context, OnlySDK.getInstance().getOnlyServerURL() + "/policy/c/" + channel + "/protocol.html?language=" + f_2.i());
                                      }
                                 };
                                 String str1 = context.getResources().getString(ResourceHelper.getIdentifier(context, "R.string.user_agreement"));
                                 String str2 = context.getResources().getString(ResourceHelper.getIdentifier(context, "R.string.privacy_policy"));
                                 // 用户协议
                                 int index1 = message.indexOf(str1);
                                 int index2 = message.indexOf(str2);
                                 builder.setSpan(clickableSpan,
                                         index1, index1 + str1.length(),
                                         Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                                 builder.setSpan(new ClickableSpan() {
                                                      @Override
                                                      public void onClick(View widget) {
                                                           toWebView(context, OnlySDK.getInstance().getOnlyServerURL()+"/policy/c/"+ channel +"/privacy.html?language="+ f_2.i());
                                                      }
                                                 },
                                         index2, index2 + str2.length(),
                                         Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                 contentView.setText(builder);
                                 // The clickable spans only receive taps once LinkMovementMethod
                                 // is set on the TextView.
                                 contentView.setMovementMethod(LinkMovementMethod.getInstance());
                                 Button btn_ok = ((Button) view.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok")));
                                 btn_ok.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                           // 确定回调
                                           setAgreePrivacy(context, true);
                                           // Dismissing before the callback means the caller's
                                           // next screen is not shown under the dialog.
                                           dialog.dismiss();
                                           onConfirmListener.onConfirm();
                                      }
                                 });
                                 TextView cancelText = ((TextView) view.findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_cancel")));
                                 cancelText.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                                // 取消
                                                dialog.dismiss();
                                                // Declining ends the whole process without saving
                                                // anything, so the flag stays false and the dialog
                                                // appears again on the next launch.
                                                System.exit(0);
                                           }
                                      });
                            }
                       })
                       .show();
          }
     }

     /**
      * Runs exactly once per showPrivacyDialog call when consent is given, either at once from a
      * stored flag or from the confirm button's click.
      */
     public interface OnConfirmListener {
          void onConfirm();
     }
}
