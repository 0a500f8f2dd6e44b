/*
 * Shows a panel over other apps with a collapsed view and an expanded view. The expanded view
 * holds a four-column grid of voice items loaded over HTTP, plus record, reset, play and send
 * controls. A recording is started and stopped from one button. When the recorder reports the
 * finished file, the file is uploaded with the selected item's nick, and the base64 response is
 * written to a new .aac file that the play button plays. Picking another item once a recording
 * exists uploads that same recording again for the new item. The window is added in onCreate and
 * removed in onDestroy.
 */
package com.example.zuizhongban.flow;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.zuizhongban.R;
import com.example.zuizhongban.adapter.MainAdapter;
import com.example.zuizhongban.bean.MainBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lqr.audio.AudioRecordManager;
import com.lqr.audio.IAudioRecordListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FloatingWindowService extends Service {
    /**
     * Kept so onDestroy can remove the same view that onCreate added.
     */
    private WindowManager windowManager;
    private View floatingView;
    private boolean isDragging = false;

    private MainAdapter adapter;
    /**
     * Item last tapped in the grid. It is null until the first tap, and requestRecord will not
     * upload while it is null.
     */
    private MainBean mSelectBean;
    /**
     * True between the tap that starts recording and the tap that stops it.
     */
    private boolean isRecord;
    /**
     * Latest finished recording, set in the listener's onFinish. It is kept so that picking
     * another item can resend it.
     */
    private File recordFile;
    /**
     * Latest converted audio. The play button does nothing until this file exists.
     */
    private File successFile;
    private MediaPlayer mediaPlayer;
    private File mAudioDir;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("hao", "FloatingWindowService");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Created up front, so the play handler and onDestroy can always release a non-null
        // player.
        mediaPlayer = new MediaPlayer();


        // 加载悬浮窗的布局
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_window, null);
        // fl_old is the collapsed panel and fl_new the expanded one. Only their visibility swaps,
        // so the selection and the recorded files survive collapsing.
        FrameLayout flOld = floatingView.findViewById(R.id.fl_old);
        LinearLayout fl_new = floatingView.findViewById(R.id.fl_new);
        LinearLayout ll_to_old = floatingView.findViewById(R.id.ll_to_old);
        RecyclerView rv = floatingView.findViewById(R.id.rv);
        TextView tv_record = floatingView.findViewById(R.id.tv_record);
        LinearLayout ll_already = floatingView.findViewById(R.id.ll_already);
        TextView tv_reset = floatingView.findViewById(R.id.tv_reset);
        TextView tv_player = floatingView.findViewById(R.id.tv_player);
        TextView tv_send = floatingView.findViewById(R.id.tv_send);
        CardView card_load = floatingView.findViewById(R.id.card_load);
        flOld.setOnClickListener(v -> {
            flOld.setVisibility(View.GONE);
            fl_new.setVisibility(View.VISIBLE);
        });

        ll_to_old.setOnClickListener(v -> {
            flOld.setVisibility(View.VISIBLE);
            fl_new.setVisibility(View.GONE);
        });

        // Opens the launcher activity of the package named below. If there is no launch intent or
        // starting it throws, a toast tells the user to open the voice screen themselves.
        tv_send.setOnClickListener(v -> {
            try {
                String packageName = "com.tencent.mm";
                PackageManager pm = getPackageManager();
                // 获取启动微信的 Intent
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    Toast.makeText(this, "打开微信语音即可", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {
                Toast.makeText(this, "打开微信语音即可", Toast.LENGTH_SHORT).show();
            }
        });

        // Only brings the record button back. recordFile and successFile are kept, so play still
        // plays the last conversion.
        tv_reset.setOnClickListener(v -> {
            tv_record.setVisibility(View.VISIBLE);
            ll_already.setVisibility(View.GONE);
        });
        // Caps each recording at 60 seconds.
        AudioRecordManager.getInstance(this).setMaxVoiceDuration(60);
        // The directory must exist before its path is given to the recorder, hence mkdirs.
        mAudioDir = new File(getFilesDir(), "LQR_AUDIO");
        if (!mAudioDir.exists()) {
            mAudioDir.mkdirs();
        }
        AudioRecordManager.getInstance(this).setAudioSavePath(mAudioDir.getAbsolutePath());
        // Registered before any record tap, so the finished file is delivered with card_load in
        // reach.
        initRecordListener(card_load);
        // One button toggles recording. The second tap stops it and swaps to the reset/play/send
        // row, and the finished file then arrives through the listener set in initRecordListener.
        tv_record.setOnClickListener(v -> {
            if (!isRecord) {
                isRecord = true;
                tv_record.setText("正在录音中");
                AudioRecordManager.getInstance(this).startRecord();
            } else {
                isRecord = false;
                tv_record.setText("开始录音");
                tv_record.setVisibility(View.GONE);
                ll_already.setVisibility(View.VISIBLE);
                AudioRecordManager.getInstance(this).stopRecord();
            }
        });

        tv_player.setOnClickListener(v -> {
            // Without a converted file, tapping play is silently ignored.
            if (successFile != null && successFile.exists()) {
                // Each tap releases the old player and builds a new one, so repeated taps restart
                // playback instead of stacking players.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(successFile.getAbsolutePath());
                    // prepare is synchronous; it runs on the main thread against a local file.
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(false); // 播放一次
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
                }
            }
        });


        rv.setLayoutManager(new GridLayoutManager(this, 4));
        // Starts empty; the grid fills when the list request succeeds.
        List<MainBean> mainList = new ArrayList<>();

        adapter = new MainAdapter(R.layout.item_flow_main, mainList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Clearing every flag first keeps at most one item selected.
                setAllUnselect();
                adapter.getData().get(i).setSelect(true);
                adapter.notifyItemChanged(i);
                mSelectBean = adapter.getData().get(i);
                // With a recording already made, choosing a voice converts it right away. The same
                // recording can therefore be sent once per chosen item.
                if (recordFile != null && recordFile.exists()) {
                    requestRecord(card_load);
                }

            }
        });
        rv.setAdapter(adapter);
        // The characters come from the same list as the home grid.
        EasyHttp.get("/getVoiceList")
                .timeStamp(true)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        Toast.makeText(FloatingWindowService.this, "获取声音列表失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // TypeToken keeps the generic List<MainBean> type for Gson. A parse
                            // failure is only logged, and the grid keeps its old data.
                            Type type = new TypeToken<List<MainBean>>() {
                            }.getType();
                            adapter.setNewData(new Gson().fromJson(response, type));
                        } catch (Exception e) {
                            Log.e("http", e.toString());
                        }
                    }
                });

        // Shows the panel over other apps; onDestroy removes it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pins the panel to the start edge, centered vertically. FLAG_NOT_FOCUSABLE lets the panel
        // take touches while key input goes to the app underneath.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // addView throws if the overlay permission is not granted when the service is created.
        windowManager.addView(floatingView, params);
    }


    /**
     * Needs both a selected item and an existing recording, and shows a toast and returns if
     * either is missing. It then posts the file as multipart and turns the reply into successFile.
     */
    private void requestRecord(CardView card_load) {
        if (mSelectBean == null) {
            Toast.makeText(this, "请选择一个人物", Toast.LENGTH_SHORT).show();
            return;
        }
        if (recordFile == null || !recordFile.exists()) {
            Toast.makeText(this, "请先录音", Toast.LENGTH_SHORT).show();
            return;
        }
        // up_key is "12" unless the selected nick is exactly xixi or luonuo, in which case it is
        // "0". The value is sent unchanged.
        String upKey = "12";
        if ("xixi".equals(mSelectBean.getNick()) || "luonuo".equals(mSelectBean.getNick())) {
            upKey = "0";
        }
        // The loading card stays shown until the request ends, whatever its outcome.
        card_load.setVisibility(View.VISIBLE);
        EasyHttp.post("upload")
                .params("file", recordFile, null)
                .params("name", mSelectBean.getNick())
                .params("up_key", upKey)
                .accessToken(true)
                .timeStamp(true)
                .execute(new ProgressDialogCallBack<String>(null, false, false) {
                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // Hides the loader on failure; otherwise the card would stay on screen.
                        card_load.setVisibility(View.GONE);
                        Log.e("hao", "onError:" + e.toString());
                    }

                    @Override
                    public void onSuccess(String data) {
                        // A null body only hides the loading card.
                        if (data == null) {
                            card_load.setVisibility(View.GONE);
                            return;
                        }
                        try {
                            // Replaces successFile with a new timestamped file, so play always
                            // uses the latest conversion.
                            successFile = convertBase64ToAac(data, FloatingWindowService.this);
                            card_load.setVisibility(View.GONE);
                            Toast.makeText(FloatingWindowService.this, "转换完成", Toast.LENGTH_SHORT).show();

                            Log.e("hao", "onSuccess");

                        } catch (Exception e) {
                            Log.e("hao", "onSuccess:" + e.toString());
                            card_load.setVisibility(View.GONE);
                            Toast.makeText(FloatingWindowService.this, "转换失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Writes the decoded bytes to the files dir as "<millis>output.aac", so each conversion gets a
     * new file. A write IOException is rethrown as UncheckedIOException, and malformed base64
     * makes Base64.decode throw IllegalArgumentException; the caller's catch reports both.
     */
    public File convertBase64ToAac(String base64AudioData, Context context) {
        byte[] audioBytes = Base64.decode(base64AudioData, Base64.DEFAULT);
        File outputFile = new File(context.getFilesDir(), System.currentTimeMillis() + "output.aac");
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            fos.write(audioBytes);
            fos.flush();
        } catch (
                IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        return outputFile;
    }

    /**
     * Only onFinish and onAudioDBChanged do anything; the tip-view callbacks are empty because the
     * panel draws no recording tips.
     */
    private void initRecordListener(CardView card_load) {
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
                Log.e("hao", "onFinish");
                // Turns the recorder's Uri into a File through its path, so the upload reads the
                // file directly.
                recordFile = new File(audioPath.getPath());
                // Uploads only if the file is really there. requestRecord still shows a toast if
                // no item has been picked yet.
                if (recordFile.exists()) {
                    requestRecord(card_load);
                }

            }

            @Override
            public void onAudioDBChanged(int db) {
                Log.e("hao", "onAudioDBChanged");

            }
        });

    }

    /**
     * Clears every item's select flag. An empty list returns early, since there is nothing to
     * clear.
     */
    private void setAllUnselect() {
        List<MainBean> list = adapter.getData();
        if (list.isEmpty()) {
            return;
        }
        for (MainBean bean : list) {
            bean.setSelect(false);
        }
        // Passing the same list back redraws every row, which removes the old highlight. The click
        // handler's notifyItemChanged then refreshes the new one.
        adapter.setNewData(list);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view was added straight to WindowManager, so it must be removed here or it stays on
        // screen after the service ends.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
        // Frees whichever player the play button created last.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
