/*
 * Foreground service that records and plays audio in response to EventBus events, with both
 * subscribers running on the main thread. A RecordEvent of type 1 starts recording to the event's
 * path and type 2 stops it; the recorder's onFinish then posts a RequestEvent with the file path.
 * A PlaySoundEvent with a URL plays it, and one with a null URL stops and frees the player. While
 * its own recording runs, playback requests are dropped. The service registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.example.zuizhongban.flow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.example.zuizhongban.R;
import com.lqr.audio.AudioRecordManager;
import com.lqr.audio.IAudioRecordListener;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全局声音播放后台服务
 */
public class SoundService extends Service {
    /**
     * Null when nothing has been played, after a stop event, or after a failed start.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Save path from the latest type-1 RecordEvent.
     */
    private String filePath;
    private boolean isMyRecording; //是否是自己录音中

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration the @Subscribe methods never receive events; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);

        // onStartCommand's notification uses "channel_id", so on 8.0 and later that channel must
        // be created here first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0以上需创建通知渠道
            NotificationChannel channel = new NotificationChannel(
                    "channel_id",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        // Creates a second channel and goes foreground with id 30001 straight from onCreate,
        // before onStartCommand runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "soundService";
            String channelName = "变声器";
            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setOngoing(true).setSmallIcon(R.mipmap.ic_launcher).setPriority(NotificationCompat.PRIORITY_MIN).setCategory(NotificationCompat.CATEGORY_SERVICE).setContentText("变声器正在为您服务").build();
            startForeground(30001, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(30001, new Notification());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(30001, new Notification());
        }
        // Hooks the recorder's finish callback so each finished file is posted as an event.
        initRecordListener();
    }

    private void initRecordListener() {
        AudioRecordManager.getInstance(this).setAudioRecordListener(new IAudioRecordListener() {
            @Override
            public void initTipView() {

            }

            @Override
            public void setTimeoutTipView(int counter) {

            }

            @Override
            public void setRecordingTipView() {

            }

            @Override
            public void setAudioShortTipView() {

            }

            @Override
            public void setCancelTipView() {

            }

            @Override
            public void destroyTipView() {

            }

            @Override
            public void onStartRecord() {

            }

            @Override
            public void onFinish(Uri audioPath, int audioTimeLength) {
                // Posts the recorded file itself.
                EventBus.getDefault().post(new RequestEvent(audioPath.getPath()));
            }

            @Override
            public void onAudioDBChanged(int db) {

            }
        });
    }

    /**
     * Posts a foreground notification with id 1 on "channel_id". START_STICKY lets the system
     * recreate the service after killing it, with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 启动前台服务，显示通知
        startForeground(1, getNotification());
        return START_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordEvent(RecordEvent recordEvent) {
        // Type 1 starts recording, type 2 stops it, and any other value is ignored.
        int type = recordEvent.getType();
        if (type == 1) {
            filePath = recordEvent.getUrl();
            // Set before startRecord, so a PlaySoundEvent that arrives during the recording is
            // dropped by playSound.
            isMyRecording = true;
            AudioRecordManager.getInstance(this).setMaxVoiceDuration(60);
            AudioRecordManager.getInstance(this).setAudioSavePath(recordEvent.getUrl());
            AudioRecordManager.getInstance(this).startRecord();
        } else if (type == 2) {
            isMyRecording = false;
            // Cleared first so playback works again once recording stops.
            AudioRecordManager.getInstance(this).stopRecord();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlaySoundEvent event) {
        // A null URL is the stop signal: the player is stopped, released and nulled, so the next
        // play builds a new one.
        if (event.getUrl() == null) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            return;
        }
        Log.e("hao", "PlaySoundEvent:" + event.getUrl());
        playSound(event.getUrl());
    }

    //播放辅助方法
    public void playSound(String url) {
        // Play requests made while recording are dropped, not queued.
        if (isMyRecording) {
            return;
        }
        // Releasing the old player first cuts off any sound still playing, so only one sound plays
        // at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();

        } else {
            mediaPlayer = new MediaPlayer();
        }
        // prepare blocks until the source is ready. A failed player is logged and released, so a
        // later stop finds none.
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("hao", "mediaPlayer error:" + e.toString());
            // Also nulled after release, so later code never touches a released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and frees any current player. destroyRecord runs only while this service's own
        // recording is still active.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (isMyRecording) {
            AudioRecordManager.getInstance(this).destroyRecord();
        }
        Log.e("hao", "onDestroy");
        // Unregistered last, so no events reach a destroyed service.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Built on "channel_id", which onCreate registers on 8.0 and later.
     */
    private Notification getNotification() {
        return new NotificationCompat.Builder(this, "channel_id")
                .setContentTitle("播放声音")
                .setContentText("正在播放...")
                .setSmallIcon(R.drawable.ic_launcher_background) // 通知图标
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

}
