/*
 * Reacts to connectivity broadcasts and, when the device is connected and the stored login flag is
 * set, asks the server for the user's pending notifications. When the handler's listener gets a
 * response, it counts the entries typed "Message" and posts one system notification with that
 * count. isOnline gates the request, and sendNotification registers the channel on Android O and
 * later and then builds and posts the notification. The login flag and the user guid are read from
 * the "LoginStore" shared preferences.
 */
package com.application.serviciiclient;

import Models.Notification2;
import Models.SendReciveData2;

import OkHttpHandler.OkHttpHandler1;

import Utils.Utils_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Must match the preference file name the login code writes to; SendLogActivity and Servicii
     * declare the same value.
     */
    public static final String PREFS_NAME = "LoginStore";
    /**
     * A new handler is created on each online broadcast, so any earlier handler and its listener
     * are replaced.
     */
    public OkHttpHandler1 okHttpHandler1;
    Utils_2 utils;
    /**
     * The builder in sendNotification and the channel it registers must use the same id, or
     * notifications on Android O and later are attached to a channel that does not exist.
     */
    String CHANNEL_ID = "Notificare";
    String CHANNEL_NAME = "Notificare";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("app", "Network connectivity change");
        // Broadcasts that report no connection do nothing, since the request needs the network.
        if (isOnline(context)) {
            okHttpHandler1 = new OkHttpHandler1(context);
            utils = new Utils_2();

            SharedPreferences pref;
            pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // The defaults make a fresh install count as logged out, so nothing is requested; the
            // guid default "-" is sent only if the flag is set but no guid was stored.
            Boolean loggedIn = pref.getBoolean("LoggedIn", false);
            String guid = pref.getString("UserGuid", "-");
            if (loggedIn) {
                try {

                    SendReciveData2 data = new SendReciveData2();
                    data.setGuid(guid);
                    // The request body carries the user guid and this method name and is posted to
                    // the sync endpoint.
                    data.setMethodName("GetNotificationMessage");
                    okHttpHandler1.OkHttpCall("api/sync/SendReciveData", data);
                    // A null response or a missing list posts nothing, and so does a list with no
                    // "Message" entries.
                    okHttpHandler1.setListener(response -> {
                        if (response != null) {
                            int nrNotif = 0;
                            if (response.getNotification2List() != null) {
                                for (Notification2 notification2 : response.getNotification2List()) {
                                    // Only "Message" entries are counted. For example, a list of
                                    // three entries with two of type "Message" gives nrNotif 2 and
                                    // the text "Ai 2 mesaje noi".
                                    if (notification2.getNotificationType().equals("Message")) {
                                        nrNotif++;
                                    }
                                }
                            }
                            // The count is also passed as notificationId. A later count of 2
                            // replaces an earlier count-2 notification, while a count of 3 is
                            // posted alongside it. The null extra leaves conversationGuid empty in
                            // the tap intent.
                            if (nrNotif > 0)
                                sendNotification(context, "Ai " + nrNotif + " mesaje noi", nrNotif, "Mesaje noi", "Mesaje", null);
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A
     * NullPointerException while querying is caught and gives false.
     */
    public boolean isOnline(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                result = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * notificationId serves as the PendingIntent request code, the notification id and the badge
     * number.
     * Reusing an id replaces the earlier notification. Distinct request codes keep each
     * PendingIntent separate, so each keeps its own conversationGuid extra.
     */
    private void sendNotification(Context context, String messageBody, int notificationId, String titleText, String subText, String stringExtra) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("conversationGuid", stringExtra);
            // FLAG_IMMUTABLE stops whoever fires the intent from changing its extras, and Android
            // 12 and later require a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder notificationBuilder = null;
            try {
                // Channels exist only from Android O. Below that, notificationBuilder stays null
                // and the fallback builder further down is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.deleteNotificationChannel("");
                    NotificationChannel importantChannel = new NotificationChannel
                            (CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    // Launchers that honor channel settings show no badge for this channel, even
                    // though setNumber sets a count later.
                    importantChannel.setShowBadge(false);
                    importantChannel.enableLights(true);
                    importantChannel.enableVibration(true);
                    importantChannel.setLightColor(Color.BLUE);
                    // The first value is the delay before vibrating, then it alternates on and
                    // off: 1000 ms on, 500 ms off, 1000 ms on.
                    long[] pattern = {0, 1000, 500, 1000};
                    importantChannel.setVibrationPattern(pattern);
                    importantChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                    notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setVibrate(new long[]{0, 1000, 500, 1000});
                    // Creating a channel whose id already exists does not reset its importance or
                    // vibration, so a channel the user has changed keeps those settings.
                    notificationManager.createNotificationChannel(importantChannel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher);
            }
            long[] pattern = {0, 1000, 500, 1000};
            // On Android O and later the channel settings govern sound and vibration; these
            // builder defaults take effect on older versions.
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setVibrate(pattern);
            notificationBuilder.setContentTitle(titleText);
            notificationBuilder.setContentText(messageBody);
            notificationBuilder.setSubText(subText);

            // Auto-cancel removes the notification once the user taps it and opens MainActivity.
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setNumber(notificationId);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
