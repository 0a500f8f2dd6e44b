/*
 * Ties the playback of a recorded sound to the app's audio focus. start() requests long-term focus
 * on the music stream and registers this object as the focus listener. Any kind of focus loss
 * posts the pending path from setRecordFile once on the default EventBus as a PlaySoundEvent, then
 * clears it. Regaining focus, or calling stop(), posts a PlaySoundEvent with a null path instead.
 * setRecordFile and setNotMe must be called before the loss arrives to take effect.
 */
package com.example.zuizhongban.voice;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.example.zuizhongban.flow.PlaySoundEvent;

import org.greenrobot.eventbus.EventBus;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    private Context context;
    private AudioManager audioManager;

    //  目前不是自己播放的录音
    private boolean isNotMe;

    /**
     * Path sent by the next focus loss. It is cleared after one post, so each path plays at most
     * once unless it is set again.
     */
    private String recordFile;

    public AudioFocusHandler(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * While true, focus losses post nothing and leave recordFile set, so the file is sent on a
     * later loss once the flag is false again.
     */
    public void setNotMe(boolean notMe) {
        isNotMe = notMe;

    }

    public void start() {
        // 请求音频焦点
        int result = audioManager.requestAudioFocus(this,
                // 使用音乐流会保持单独的流控制
                AudioManager.STREAM_MUSIC,
                // 长期请求焦点
                AudioManager.AUDIOFOCUS_GAIN);

        // Only a granted result is logged; a failed or delayed request gets no handling here.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // 音频焦点请求成功
            Log.d("AudioFocusHandler", "Audio focus granted.");
        }
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gain maps to stop, and all three loss kinds map to start; any other code does nothing.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d("AudioFocusHandler", "Audio focus gained.");
                stopPlaying();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d("AudioFocusHandler", "Audio focus lost permanently.");
                startPlaying();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d("AudioFocusHandler", "Audio focus lost temporarily.");
                startPlaying();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d("AudioFocusHandler", "Audio focus lost transiently, can duck.");
                startPlaying();
                break;
        }
    }

    // 检查其他应用是否正在录音或通话
    private boolean isOtherAppRecordingOrCommunicating() {
        // 获取当前音频模式
        int audioMode = audioManager.getMode();

        // 如果音频模式为AudioManager.MODE_IN_COMMUNICATION或AudioManager.MODE_IN_CALL，
        // 则表示有其他应用正在录音或通话，无法使用麦克风
        if (audioMode != AudioManager.MODE_IN_COMMUNICATION && audioMode != AudioManager.MODE_IN_CALL) {
            Log.d("AudioFocusHandler", "No active communication or call detected.");
            return false;
        }
        Log.d("AudioFocusHandler", "Detected microphone usage in communication or call mode.");
        return true;
    }

    private void startPlaying() {
        if (recordFile == null) return;
        if (isNotMe) {
            return;
        }
        EventBus.getDefault().post(new PlaySoundEvent(recordFile));
        // Clearing the path means repeated loss callbacks post the same file only once.
        recordFile = null;
    }

    private void stopPlaying() {
        // 停止播放
        EventBus.getDefault().post(new PlaySoundEvent(null));
    }

    /**
     * Pairs with start(). Abandoning focus unregisters this listener, and the null event stops any
     * sound already requested.
     */
    public void stop() {
        audioManager.abandonAudioFocus(this);
        stopPlaying();
    }
}
