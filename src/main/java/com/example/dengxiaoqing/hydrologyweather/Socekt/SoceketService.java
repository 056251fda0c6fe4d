/*
 * Foreground service that holds a WebSocket to the server's /TzApp/websocket path. On open it
 * sends "011" and the user role id, and it parses each text frame as a rain warning JSON object.
 * On failure it reconnects through a main-thread handler, waiting one second longer after each
 * failure. A broadcast receiver can stop the media player or close the socket. Once the socket
 * field is null, either from a server close or from the receiver, no further reconnect is
 * scheduled. onCreate connects first, then posts the foreground notification, then registers the
 * receiver, which onDestroy unregisters.
 */
package com.example.dengxiaoqing.hydrologyweather.Socekt;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity;
import com.example.dengxiaoqing.hydrologyweather.Model.RainWarningModel;
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction;
import com.example.dengxiaoqing.hydrologyweather.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class SoceketService extends Service {
    /**
     * Count of failures so far; it also sets the reconnect delay in seconds.
     */
    int retryCount = 0;
    /**
     * Current socket. Null means it was closed on purpose, by onClosing or by broadcast type "2",
     * and then scheduleReconnect posts nothing.
     */
    WebSocket webSocket;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Stopped, released and cleared only by the receiver on type "1".
     */
    MediaPlayer mediaPlayer = null;

    /**
     * Runs on the main thread after the handler's delay and opens a fresh socket through
     * connectWebSocket.
     */
    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            Log.e("SocketService", "重连");
            connectWebSocket();
        }
    };
    private String pendingMessage = "";
    private DataReceiver2 dataReceiver;

    // 重连间隔随重试次数递增(秒)
    private void scheduleReconnect() {
        // The delay grows linearly: the first failure waits 1000 ms and the third waits 3000 ms.
        retryCount=retryCount+1;
        // A failure that follows a deliberate close (field already null) ends the retry chain
        // here.
        if (webSocket != null) {
            handler.postDelayed(reconnectTask, retryCount * 1000);
        }
    }

    /**
     * 解析警报信息
     */
    private void parseRainWarning(String data) {
        Gson gson = new Gson();
        // Expects one ListBean object per frame. Malformed JSON throws JsonSyntaxException, which
        // onMessage catches, so the socket stays open.
        RainWarningModel.OBean.ListBean warning = gson.fromJson(data, RainWarningModel.OBean.ListBean.class);


    }

    /**
     * 注册广播
     */
    private void registerStopReceiver() {
        dataReceiver = new DataReceiver2();
        IntentFilter intentFilter = new IntentFilter();
        // Only this action reaches the receiver; broadcasts with any other action are not
        // delivered to it.
        intentFilter.addAction("com.example.sampledev.MyTaskServiceStopVoice");
        registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * OkHttp invokes these callbacks on its own threads, not on the main thread.
     */
    private final class SocketListener extends WebSocketListener {


        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {

        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Acts on the service field, not the callback argument. It closes with the normal code
            // 1000 and clears the field so that a later failure does not reconnect.
            WebSocket current = SoceketService.this.webSocket;
            if (current != null) {
                current.close(1000, "再见");
                SoceketService.this.webSocket = null;
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Every failure, including one before the handshake, goes through scheduleReconnect.
            scheduleReconnect();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                // Parse errors are only logged, so one bad frame does not close the connection.
                parseRainWarning(text);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Message msg = Message.obtain();
            msg.obj = bytes.utf8();
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // The field already holds this socket from connectWebSocket. The first frame sent is
            // "011" followed by the stored role id.
            SoceketService.this.webSocket = webSocket;
            SoceketService.this.webSocket.send("011" + MyAppliction.getUserRoleId());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns null.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The socket is requested before the service enters the foreground.
        connectWebSocket();
        startForegroundNotification();
        registerStopReceiver();
    }

    @Override
    public void onDestroy() {
        // Pairs with registerStopReceiver in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(dataReceiver);
        super.onDestroy();
    }

    /**
     * Each call builds a new client. The socket is held from here on, so a failure before the
     * handshake still schedules a reconnect.
     */
    public void connectWebSocket() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(MyAppliction.getServerUrl() + "/TzApp/websocket").build();
        // newBuilder keeps the default client settings and only adds a three-minute read timeout.
        client = client.newBuilder().readTimeout(3L, TimeUnit.MINUTES).build();
        webSocket = client.newWebSocket(request, new SocketListener());
        client.dispatcher().executorService().shutdown();
    }


    private void startForegroundNotification() {
        // Tapping the notification launches MainActivity as a launcher entry in a new or reset
        // task.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setClass(this, MainActivity.class);
        intent.setPackage("com.example.sampledev.LincangGuotu");
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // newest intent is used.
        PendingIntent pendingIntent = PendingIntent.getActivities(MyAppliction.appContext, 0, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);


        // Broadcast once, with type "5", when the user dismisses the notification.
        Intent stopIntent = new Intent();
        stopIntent.setAction("com.example.sampledev.Lincang.Main.MyTaskServiceStop");
        stopIntent.putExtra("type", "5");
        PendingIntent deleteIntent =
                PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_ONE_SHOT);
        // From Android O on, a notification must belong to a channel, so the channel is created
        // before the notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fore_serviceGT", "通州气象水文服务", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            // If the manager is missing, this returns without calling startForeground.
            if (notificationManager == null) return;
            notificationManager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, "fore_serviceGT")
                    .setContentTitle("通州气象水文服务")
                    .setContentIntent(pendingIntent)
                    .setContentText("欢迎使用通州气象水文服务")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.tongzhoulogo).setDeleteIntent(deleteIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.tongzhoulogo))// 设置下拉列表中的图标(大图标)
                    .build();
            // The id must be non-zero for startForeground; 1 is used here and 17 on older
            // releases.
            startForeground(1, notification);
        } else {
            startForeground(17, new NotificationCompat.Builder(MyAppliction.appContext, "")
                    .setContentTitle("通州气象水文服务")
                    .setChannelId("com.example.sampledev.LincangGuotu")
                    .setContentText("欢迎使用通州气象水文服务")
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(deleteIntent)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.tongzhoulogo)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.tongzhoulogo))  // 设置下拉列表里的大图标
                    .setAutoCancel(true)
                    .build());
        }
    }

    /**
     * Acts only on type "1" (stop and free the player) and type "2" (close the socket); other
     * types do nothing. An IllegalStateException, such as one from stop() on a player in the wrong
     * state, is only logged.
     */
    public class DataReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String type = intent.getStringExtra("type");
                if ("1".equals(type)) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                if ("2".equals(type)) {
                    WebSocket current = webSocket;
                    if (current != null) {
                        current.close(1000, "再见");
                        // Clearing the field stops onFailure from scheduling a reconnect after
                        // this close.
                        webSocket = null;
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

}
