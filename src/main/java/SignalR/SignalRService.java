/*
 * Keeps a SignalR hub connection to a fixed chat server and rebroadcasts every "broadcastMessage"
 * hub event through LocalBroadcastManager. It also raises a system notification when someone else
 * writes in a conversation that includes the logged-in user. Starting or binding the service each
 * launch a thread that runs startSignalR, which stops any earlier connection, connects over long
 * polling and only then subscribes to the hub event. Bound clients get the instance through
 * LocalBinder and send with sendMessage or sendMessage_To once a connection exists. Login state
 * and user id are read from the LoginStore preferences at each event.
 */
package SignalR;

import Models.Message2;

import OkHttpHandler.DateDeserializer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.Date;

import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.LongPollingTransport;

public class SignalRService extends Service {
    public static final String PREFS_NAME = "LoginStore";
    /**
     * Returned from every bind, so a client can call getService and reach this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();
    private HubConnection mHubConnection;
    private HubProxy mHubProxy;
    private Handler mHandler;
    /**
     * Class name plus the suffix with no separator, for example
     * "SignalR.SignalRServiceMessageBroadcast"; receivers must register with exactly this string.
     */
    public static final String ACTION_BROADCAST = SignalRService.class.getName() + "MessageBroadcast";
    ClientTransport clientTransport;

    SignalRFuture<Void> signalRFuture;

    NotificationManager mNotifyManager;
    NotificationChannel notificationChannel;

    NotificationCompat.Builder mBuilder;
    String NOTIFICATION_CHANNEL_ID = "17";
    String CHANNEL_ID = "Notificare";
    String CHANNEL_NAME = "Notificare";

    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("WatchMan : ", "\nOnCreate...");

        Log.d("WatchMan : ", "\nmCallBroadcastReceiver Created....");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The result is Service's default restart mode, returned without waiting for the
        // connection.
        int value = super.onStartCommand(intent, flags, startId);

        // The service is starting, due to a call to startService(). Connecting waits on the
        // network, so it runs off the main thread.
        new Thread(() -> startSignalR()).start();
        return value;
    }

    @Override
    public void onDestroy() {
        if (mHubConnection != null)
            mHubConnection.stop();
        Log.d("WatchMan : ", "\nDestroyed....");

        Log.d("WatchMan : ", "\nWill be created again....");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also opens a connection, so a service that is both started and bound connects
        // twice in sequence.
        new Thread(() -> startSignalR()).start();
        return mBinder;
    }

    public void sendMessage(String message) {
        // Invokes the hub method "send" with one argument; mHubProxy stays null until startSignalR
        // has built it, so a call made earlier throws.
        mHubProxy.invoke("send", message);
    }

    public void sendMessage_To(String toUser, String message) {
        // Calls the same hub method with two arguments, the recipient first.
        mHubProxy.invoke("send", toUser, message);
    }

    /**
     * Synchronized so the threads from onStartCommand and onBind run one after the other instead
     * of building two connections at once.
     */
    private synchronized void startSignalR() {
        try {
            Platform.loadPlatformComponent(new AndroidPlatformComponent());

            // A second start replaces the connection, so the earlier one is stopped first.
            if (mHubConnection != null)
                mHubConnection.stop();

            String server = "http://chat-server.example";
            mHubConnection = new HubConnection(server);
            String SERVER_HUB_CHAT = "ChatHub";
            mHubProxy = mHubConnection.createHubProxy(SERVER_HUB_CHAT);
            clientTransport = new LongPollingTransport(mHubConnection.getLogger());
            signalRFuture = mHubConnection.start(clientTransport);
            // Blocks this worker thread until the connection starts; on failure the catch logs the
            // error and returns before any handler is registered.
            signalRFuture.get();
        } catch (Exception e) {
            Log.e("SimpleSignalR", e.toString());
            return;
        }

        mHubProxy.on("broadcastMessage",
                new SubscriptionHandler2<String, String>() {
                    @Override
                    public void run(final String sender, final String message) {

                        // Preferences are read on every event, so logging in or out takes effect
                        // without reconnecting; a missing user id reads as "-".
                        SharedPreferences store = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        Boolean isLoggedin = store.getBoolean("LoggedIn", false);
                        final String loggedUserGuid = store.getString("UserGuid", "-");

                        if (isLoggedin) {

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

                            Gson gsonResponse = gsonBuilder.create();
                            // A null result or a missing sender guid skips the notification.
                            Message2 receivedMessage = gsonResponse.fromJson(message, Message2.class);

                            if (receivedMessage != null && receivedMessage.getUserGuid() != null) {
                                // For example, with logged user "u1" and conversation users
                                // ["u1","u2"], a message from "u2" raises a notification while one
                                // from "u1" does not.
                                boolean isMine = false;
                                if (receivedMessage.getConversationUsers() != null)
                                    for (String conversationUser : receivedMessage.getConversationUsers())
                                        if (conversationUser.equals(loggedUserGuid)) {
                                            isMine = true;
                                            break;
                                        }

                                // The conversation guid's hashCode is the notification id, so
                                // later messages in one conversation replace its notification; the
                                // message text serves as the title and the user name as both
                                // subtext and target name.
                                if (isMine && !receivedMessage.getUserGuid().equals(loggedUserGuid))
                                    sendNotification(SignalRService.this, receivedMessage.getmessage(), receivedMessage.getConversationGuid().hashCode(), receivedMessage.getmessage(), receivedMessage.getUserName(), receivedMessage.getConversationGuid(), receivedMessage.getUserName());

                            }
                        }


                        // The raw message and sender are broadcast for every event, whether or not
                        // the user is logged in or a notification was shown.
                        Intent intent = new Intent(ACTION_BROADCAST);
                        intent.putExtra("message", message);
                        intent.putExtra("Sender", sender);
                        LocalBroadcastManager.getInstance(SignalRService.this).sendBroadcast(intent);


                    }
                }, String.class, String.class);

        mHubConnection.received(new MessageReceivedHandler() {
            @Override
            public void onMessageReceived(JsonElement jsonElement) {
                Log.e("onMessageReceived ", jsonElement.toString());
            }
        });

    }

    /**
     * Builds a high-importance notification that opens MainActivity with the conversation guid and
     * user name as extras.
     */
    private void sendNotification(Context context, String title, int notificationId,
                                  String msg, String subText, String conversationGuid, String toUserName) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("conversationGuid", conversationGuid);
            intent.putExtra("toUserName", toUserName);

            // Using notificationId as the request code keeps one PendingIntent per conversation,
            // so each tap carries that conversation's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                    intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder mBuilder = null;

            try {

                // Channels exist only from Android O; creating a channel whose id already exists
                // updates it rather than adding a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationManager notificationManager = (NotificationManager) context
                            .getApplicationContext()
                            .getSystemService(NOTIFICATION_SERVICE);
                    assert notificationManager != null;
                    notificationManager.deleteNotificationChannel("");

                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(
                            CHANNEL_ID,
                            CHANNEL_NAME,
                            importance);
                    mChannel.setShowBadge(false);
                    mChannel.enableLights(true);
                    mChannel.enableVibration(true);
                    mChannel.setLightColor(Color.BLUE);
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher);

                    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                            .setVibrate(new long[]{0, 1000, 500, 1000});
                    notificationManager.createNotificationChannel(mChannel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Before Android O, or if the channel setup threw, a builder without a channel id is
            // used.
            if (mBuilder == null)
                mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher);
            // Sound, lights and a vibration of 0 ms wait, 1000 ms on, 500 ms off and 1000 ms on
            // apply on both paths.
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setVibrate(new long[]{0, 1000, 500, 1000});

            mBuilder.setContentTitle(title);
            mBuilder.setSubText(subText);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);

            mBuilder.setNumber(notificationId);

            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            assert mNotifyMgr != null;
            // Posting with an id already on screen replaces that notification.
            mNotifyMgr.notify(notificationId, mBuilder.build());

        } catch (Exception e) {
            // Failures are printed and the notification is dropped, while the caller's broadcast
            // still follows.
            e.printStackTrace();
        }
    }
}
