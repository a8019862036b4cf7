/*
 * Turns a reminder broadcast into a notification. On Android 8.0 and later it first registers the
 * high-importance channel, then it builds an auto-cancelling notification whose text is the title
 * extra.
 */
package zhu.dingdong;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Receives the reminder alarm that Add_An_Account sets and shows a notification with the
 * record's title. Each record has its own notification, keyed by its documentid.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "dingdong_remind";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering a channel id that already exists does not create a second channel, so this
        // runs on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "提醒", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("title"))
                .setAutoCancel(true);
        // The id is the hash of documentid, so a later alarm for the same record replaces that
        // record's notification. A missing extra becomes the text null, and every such alarm
        // shares that one id.
        manager.notify(String.valueOf(intent.getStringExtra("documentid")).hashCode(), builder.build());
    }
}
