/* Stand-in for the LQRAudioRecord library (not served): records with MediaRecorder into a new file and drives the listener. */
package com.lqr.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecordManager {

    private static final String TAG = "AudioRecordManager";
    private static AudioRecordManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAudioRecordListener listener;
    private String savePath;
    private int maxDuration = 60;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private boolean recording;
    private boolean cancel;

    // Every second while recording: volume, the countdown of the last 10 s, the stop at max duration.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            int amplitude = 0;
            try {
                if (recorder != null) {
                    amplitude = recorder.getMaxAmplitude();
                }
            } catch (Exception e) {
                Log.e(TAG, "getMaxAmplitude: " + e);
            }
            // 0..40, so the callers' db / 5 picks one of their eight volume icons.
            listener.onAudioDBChanged(amplitude * 40 / 32767);
            int remaining = maxDuration - (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            if (remaining <= 0) {
                stopRecord();
                return;
            }
            if (remaining <= 10 && !cancel) {
                listener.setTimeoutTipView(remaining);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable destroyTip = () -> listener.destroyTipView();

    private AudioRecordManager() {
    }

    // The context is not needed: the caller gives the save path.
    public static synchronized AudioRecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRecordManager();
        }
        return instance;
    }

    public void setAudioSavePath(String dir) {
        this.savePath = dir;
    }

    public void setMaxVoiceDuration(int seconds) {
        this.maxDuration = seconds;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Created empty here; under Robolectric nothing writes to it, a test stands in for the microphone.
        file = new File(dir, System.currentTimeMillis() + ".aac");
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createNewFile: " + e);
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "MediaRecorder: " + e);
        }
        recording = true;
        cancel = false;
        startTime = SystemClock.elapsedRealtime();
        listener.initTipView();
        listener.setRecordingTipView();
        listener.onStartRecord();
        handler.postDelayed(tick, 1000);
    }

    public void willCancelRecord() {
        cancel = true;
        listener.setCancelTipView();
    }

    public void continueRecord() {
        cancel = false;
        listener.setRecordingTipView();
    }

    public void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(tick);
        releaseRecorder();
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        if (cancel) {
            file.delete();
            listener.destroyTipView();
        } else if (elapsed < 1000) {
            listener.setAudioShortTipView();
            file.delete();
            handler.postDelayed(destroyTip, 1000);
        } else {
            listener.destroyTipView();
            listener.onFinish(Uri.fromFile(file), (int) (elapsed / 1000));
        }
    }

    // Leaves a pending "too short" tip to close by itself (callers call this right after stopRecord).
    public void destroyRecord() {
        handler.removeCallbacks(tick);
        releaseRecorder();
        recording = false;
        cancel = false;
    }

    private void releaseRecorder() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop: " + e);
        }
        try {
            recorder.release();
        } catch (Exception e) {
            Log.e(TAG, "release: " + e);
        }
        recorder = null;
    }
}
