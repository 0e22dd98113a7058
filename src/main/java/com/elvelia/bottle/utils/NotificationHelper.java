/*
 * Builds and posts one chat-message notification that opens MainActivity, and reports whether the
 * app's own process is in the foreground. show picks the body text from the message type and
 * prefix. On Android O and later it builds the notification with the platform builder and a
 * channel; below O it uses NotificationCompat. It posts under a fixed id. isBackground does not
 * depend on show.
 */
package com.elvelia.bottle.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.bean.ChatMessage;

public class NotificationHelper {
    public static final String CHANNEL_NAME = "chanel_name";
    private static final String CHANNEL_ID = "channel_id";

    /**
     * 展示消息通知
     */
    public static void show(Context context, ChatMessage chatMessage){
        Intent intent = new Intent();
        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses the same PendingIntent and
        // overwrites its extras with these values.
        intent.putExtra("tab_name", "tab_message");
        intent.setClass(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = chatMessage.getAnother_name();
        String text = chatMessage.getContent();
        // Non-text types replace the content with a label: type "2" gives "[图片]", "3" gives "[表情]"
        // and "4" gives "[语音]", while any other type keeps getContent(). getType() must not be
        // null here.
        if (chatMessage.getType().equals("2")) {
            text = "[图片]";
        } else if (chatMessage.getType().equals("3")) {
            text = "[表情]";
        } else if (chatMessage.getType().equals("4")) {
            text = "[语音]";
        }
        // The prefix goes in front of the text already chosen, so prefix "A: " with type "2"
        // yields "A: [图片]".
        if (chatMessage.getPrefix_title() != null && !chatMessage.getPrefix_title().isEmpty()) {
            text = chatMessage.getPrefix_title() + text;
        }
        NotificationChannel notificationChannel = null;
        // Channels exist only from Android O; below it notificationChannel stays null and is never
        // passed to the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(false);
        }
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
            notification = builder
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            // This one-argument NotificationCompat constructor takes no channel id, which systems
            // before O do not use.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            notification = builder
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel must exist before notify; creating it again with the same
            // id does not add a second channel.
            manager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 1 means each new message replaces the previous notification instead of
        // stacking beside it.
        manager.notify(1, notification);
    }

    /**
     * 判断App是否处在后台
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the process whose name equals the package name decides the result. Any importance
        // other than IMPORTANCE_FOREGROUND, including visible, counts as background. If no process
        // matches, the method returns false.
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
