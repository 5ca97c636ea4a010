/*
 * Handles push SDK callbacks and turns them into toasts, log lines, stored messages, notifications
 * and screen launches. Pass-through text messages carrying JSON custom content either trigger a
 * remote logout, or build a target intent, save the message to push_cache and post a custom
 * notification. Notifications the SDK shows are saved the same way, and clicking one opens the
 * intent built from its action fields. showNotification and onTextMessage read the
 * application-wide notification counter before it is incremented, so a notification and its
 * PendingIntent share one fresh number.
 */
package com.norlano.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.orhanobut.logger.Logger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.LogoutActivity;
import com.norlano.database.DBHelper;
import com.norlano.util.MyLog;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * Builds the notification from the notification_view_xg layout with title, content, logo,
     * default sound and the current time. The notify id is the counter's current value, which is
     * then incremented, so a new message never replaces an earlier entry. With the counter at 4,
     * this posts id 4 and leaves 5 for the next message.
     */
    private void showNotification(Context context, PendingIntent pendingIntent, String title, String desc) {
        Notification notification = new Notification();
        RemoteViews contentView = new RemoteViews(HSApplication.getContext().getPackageName(), R.layout.notification_view_xg);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.content, desc);
        contentView.setImageViewResource(R.id.image, R.drawable.logo_icon);
        // 点击后自动消失
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.icon = R.drawable.logo_icon;
        notification.when = new Date().getTime();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(HSApplication.getNotificationCount(), notification);
        HSApplication.incrementNotificationCount();
    }

    private void showToast(Context context, String msg) {
        CustomToast.show(context, msg);
    }

    /**
     * 保存推送消息
     *
     * @param context       上下文
     * @param title         标题
     * @param content       内容
     * @param customContent 自定义内容
     */
    private void saveMessage(Context context, String title, String content, String customContent) {

        // One row per message, tagged with the signed-in user's id and Utils.now(); customContent
        // is stored as the raw JSON string.
        ContentValues values = new ContentValues();
        values.put("_user_id", HSApplication.getUserInfo().getUserId());
        values.put("title", title);
        values.put("content", content);
        values.put("custom_content", customContent);
        values.put("date", Utils.now());
        DBHelper.getInstance().getReadableDatabase().insert("push_cache", null, values);
    }

    /**
     * Shows nothing without a context. The tag name is quoted ahead of the localized text, and on
     * failure the error code is appended: tag news with code 2 gives the quoted name, the failure
     * text, then 2.
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        String msg = "";
        if (context != null) {
            if (errorCode == 0) {
                msg = "\"" + tagName + "\"" + context.getString(R.string.xg_delete_success);
            } else {
                msg = "\"" + tagName + "\"" + context.getString(R.string.xg_delete_fail) + errorCode;
            }
            showToast(context, msg);
        }
    }

    /**
     * 通知栏的打开点击事件
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult) {
        // Acts only on action type 0 with non-empty custom content that is JSON with non-null
        // action and action_url. Otherwise nothing opens, and malformed JSON is only printed.
        if (context != null && clickedResult != null) {
            if (clickedResult.getActionType() == 0L) {
                String customContent = clickedResult.getCustomContent();
                if (customContent != null && customContent.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(customContent);
                        if (!jsonObject.isNull("action") && !jsonObject.isNull("action_url")) {

                            String action = jsonObject.getString("action");
                            String actionUrl = jsonObject.getString("action_url");

                            Intent intent = Utils.buildIntentForUrl(context, action, actionUrl, null, true);
                            Logger.i("action:" + action + ",actionUrl:" + actionUrl);
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * 通知栏显示事件
     */
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult) {
        // Notifications the SDK displayed itself are cached alongside the action messages that
        // onTextMessage saves.
        if (context != null && showedResult != null) {
            String title = showedResult.getTitle();
            String content = showedResult.getContent();
            String customContent = showedResult.getCustomContent();

            saveMessage(context, title, content, customContent);
        }
    }

    /**
     * Only writes to the log under log_network and shows nothing to the user. Success names the
     * bound account, or uses the plain text when the account is empty. Failure joins the result's
     * string form, the failure text and the code.
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult) {
        String msg = "";
        if (context != null && registerResult != null) {
            if (errorCode == 0) {
                String account = registerResult.getAccount();
                if (TextUtils.isEmpty(account)) {
                    msg = context.getString(R.string.xg_normal_regist_success);
                } else {
                    msg = context.getString(R.string.xg_relate_regist_success) + account;
                }
            } else {
                msg = registerResult + context.getString(R.string.xg_push_regist_fail) + errorCode;
            }
            MyLog.debug("log_network", msg);
        }

    }

    /**
     * Same toast pattern as onDeleteTagResult, using the setting strings.
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        String msg = "";
        if (context != null) {
            if (errorCode == 0) {
                msg = "\"" + tagName + "\"" + context.getString(R.string.xg_setting_success);
            } else {
                msg = "\"" + tagName + "\"" + context.getString(R.string.xg_setting_fail) + errorCode;
            }
            showToast(context, msg);
        }
    }

    /**
     * Messages without custom content are dropped with no notification and no save. A message
     * lacking action or action_url still gets a notification with an empty intent, but is not
     * saved.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        boolean shouldNotify = true;
        String customContent = message.getCustomContent();
        if (customContent == null || customContent.length() == 0) {
            return;
        }
        String title = message.getTitle();
        String content = message.getContent();
        try {
            JSONObject jsonObject = new JSONObject(customContent);
            Intent intent = null;
            if (!jsonObject.isNull("action") && !jsonObject.isNull("action_url")) {
                String action = jsonObject.getString("action");
                String actionUrl = jsonObject.getString("action_url");
                Logger.i("action:" + action + ",actionUrl:" + actionUrl);
                if ("logout".equals(action)) {
                    // getString throws when device_id is absent; the catch below then skips the
                    // notification too.
                    String deviceId = jsonObject.getString("device_id");
                    // A logout applies only when it names a device other than this one and the
                    // signed-in user. Messages naming this device, or another user, are ignored
                    // and raise no notification.
                    if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(HSApplication.getAppDeviceId()) && HSApplication.isLoggedIn() && HSApplication.getUserInfo()
                            .getUserId().equals(jsonObject.get("user_id"))) {
                        HSApplication.logout();
                        Intent logoutIntent = new Intent(context, LogoutActivity.class);
                        logoutIntent.putExtra("msg", jsonObject.getString("message"));
                        // NEW_TASK is needed because the activity is started from a receiver
                        // context, not from an activity.
                        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(logoutIntent);
                    } else {
                        shouldNotify = false;
                    }
                } else {
                    intent = Utils.buildIntentForUrl(context, action, actionUrl, null, true);
                    saveMessage(context, title, content, customContent);
                }
            }

            if (intent == null) {
                intent = new Intent();
            }
            if (shouldNotify) {
                // The request code equals the notification id, because it is read before
                // showNotification increments the counter. Distinct codes stop FLAG_UPDATE_CURRENT
                // from overwriting an earlier notification's intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, HSApplication.getNotificationCount(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                showNotification(context, pendingIntent, title, content);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        String msg = "";
        if (context != null) {
            if (errorCode == 0) {
                msg = context.getString(R.string.xg_regist_success);
            } else {
                msg = context.getString(R.string.xg_regist_fail) + errorCode;
            }
            showToast(context, msg);
        }
    }
}
