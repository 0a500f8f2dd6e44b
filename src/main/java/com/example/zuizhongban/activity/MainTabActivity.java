/*
 * Hosts the main screen: three tab fragments in a ViewPager with a bottom bar, plus a draggable
 * overlay for recording a voice clip, picking a voice character, uploading the clip and playing
 * back the converted audio. Tapping tv_float checks the overlay permission and then builds the
 * overlay in showFloatingWindow. The record button posts RecordEvent start and stop messages over
 * EventBus, and a finished file reaches requestRecord through onRequestEvent or the recorder's
 * onFinish. A successful upload's Base64 reply becomes a local file that playMedia plays.
 * recordFile, successFile, mSelectBean, mediaPlayer and the audioFocusHandler "not me" flag are
 * shared across these callbacks, and EventBus registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.example.zuizhongban.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.zuizhongban.CeFragment;
import com.example.zuizhongban.Constants;
import com.example.zuizhongban.MainFragment;
import com.example.zuizhongban.MsgFragment;
import com.example.zuizhongban.MyApplication;
import com.example.zuizhongban.R;
import com.example.zuizhongban.adapter.MainAdapter;
import com.example.zuizhongban.bean.MainBean;
import com.example.zuizhongban.bean.UserDetaiBean;
import com.example.zuizhongban.flow.RecordEvent;
import com.example.zuizhongban.flow.RequestEvent;
import com.example.zuizhongban.flow.SoundService;
import com.example.zuizhongban.util.SharePreferenceUtils;
import com.example.zuizhongban.util.TabViewPagerAdapter;
import com.example.zuizhongban.voice.AudioFocusHandler;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.window.EasyWindow;
import com.lqr.audio.AudioRecordManager;
import com.lqr.audio.IAudioRecordListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTabActivity extends AppCompatActivity {

    /**
     * Root view of the overlay, kept so onDestroy can remove it from the window manager if it is
     * still attached.
     */
    private View floatingView;

    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    private List<Fragment> mFragments;
    private ViewPager vp_main;
    private LinearLayout ll_1;
    private LinearLayout ll_2;
    private LinearLayout ll_3;
    private AudioFocusHandler audioFocusHandler;
    private FrameLayout ll_root;

    private MainAdapter adapter;
    private TextView tv_float;

    /**
     * Loading dialog built once in onCreate; requestRecord shows it before the upload, and the
     * upload callbacks dismiss it.
     */
    public Dialog dialog;

    private View explanationView;
    private WindowManager windowManager;

    /**
     * Top explanation dialog shown while the permission request is pending;
     * onRequestPermissionsResult closes it.
     */
    private Dialog desDialog;

    /**
     * Directory "LQR_AUDIO" under the app files dir, assigned in showFloatingWindow, so it stays
     * null until the overlay has been opened once.
     */
    public File mAudioDir;

    /**
     * Converted audio written from the server reply; the reset button clears it, and the play
     * button does nothing while it is null or missing.
     */
    public File successFile;
    /**
     * Latest recording, set by onRequestEvent or onFinish and checked for existence before any
     * upload.
     */
    public File recordFile;
    /**
     * At most one player is kept; every playback path releases the old instance before creating a
     * new one.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Becomes true on the first tap of tv_float so a second tap cannot open another overlay; only
     * a refused overlay permission sets it back to false.
     */
    private boolean flowShow;

    /**
     * Source list for the overlay grid, of which at most the first 8 entries are shown.
     */
    public List<MainBean> mVoiceList = new ArrayList<>();
    /**
     * Voice character picked in the overlay grid; requestRecord refuses to upload while it is
     * null.
     */
    public MainBean mSelectBean;
    public boolean isHere;
    /**
     * Toggles the record button between its start and stop behaviour.
     */
    public boolean isRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registered here so onRequestEvent receives RequestEvent posts; events posted before this
        // call would not reach it.
        EventBus.getDefault().register(this);

        vp_main = findViewById(R.id.vp_main);
        ll_root = findViewById(R.id.ll_root);
        tv_float = findViewById(R.id.tv_float);
        Intent serviceIntent = new Intent(this, SoundService.class);
        // The sound service is started as a foreground service through the application context on
        // every creation of this activity.
        getApplicationContext().startForegroundService(serviceIntent);
        // Restores the logged-in user from the "user" preference JSON into
        // MyApplication.mUserData; a missing key, an empty string or a null parse leaves it
        // unchanged. Voice selection and upload both depend on it.
        if (SharePreferenceUtils.contains(this, "user")) {
            String userJson = (String) SharePreferenceUtils.get(this, "user", "");
            if (userJson != null && !"".equals(userJson)) {
                UserDetaiBean userDetaiBean = new Gson().fromJson(userJson, UserDetaiBean.class);
                if (userDetaiBean != null) {
                    MyApplication.mUserData = userDetaiBean;
                }
            }
        }

        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);

        ll_1 = findViewById(R.id.ll_1);
        ll_2 = findViewById(R.id.ll_2);
        ll_3 = findViewById(R.id.ll_3);

        mFragments = new ArrayList<>();
        ImmersionBar.with(this).init();
        mFragments.add(new MainFragment());
        mFragments.add(new CeFragment());
        mFragments.add(new MsgFragment());
        // The order of mFragments fixes the page indices 0, 1 and 2 used by the tab clicks and by
        // the onPageSelected switch.
        TabViewPagerAdapter adapter = new TabViewPagerAdapter(getSupportFragmentManager(), mFragments);
        vp_main.setAdapter(adapter);
        // With a limit of 3 and only three pages, every fragment is kept alive whichever tab is
        // showing.
        vp_main.setOffscreenPageLimit(3);
        vp_main.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setAll();
                switch (position) {
                    case 0:
                        iv1.setSelected(true);
                        tv1.setTextColor(getResources().getColor(R.color.tv_select));
                        break;
                    case 1:
                        iv2.setSelected(true);
                        tv2.setTextColor(getResources().getColor(R.color.tv_select));
                        break;
                    case 2:
                        iv3.setSelected(true);
                        tv3.setTextColor(getResources().getColor(R.color.tv_select));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The first page is highlighted by hand because onPageSelected is not fired for the
        // initial page.
        iv1.setSelected(true);
        tv1.setTextColor(getResources().getColor(R.color.tv_select));

        // Started here and stopped in onDestroy; playback and conversion later update its record
        // file and "not me" flag.
        audioFocusHandler = new AudioFocusHandler(this);
        audioFocusHandler.start();

        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp_main.setCurrentItem(0);
                setAll();
                iv1.setSelected(true);
                tv1.setTextColor(getResources().getColor(R.color.tv_select));
            }
        });

        // Built once with outside-touch cancel disabled, so only the upload callbacks close it.
        View view = LayoutInflater.from(MainTabActivity.this).inflate(R.layout.dialog_load, null);
        dialog = new Dialog(MainTabActivity.this, R.style.ActionSheetDialogStyle);
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);

        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp_main.setCurrentItem(1);
                setAll();
                iv2.setSelected(true);
                tv2.setTextColor(getResources().getColor(R.color.tv_select));
            }
        });

        ll_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp_main.setCurrentItem(2);
                setAll();
                iv3.setSelected(true);
                tv3.setTextColor(getResources().getColor(R.color.tv_select));
            }
        });
        // Back goes to the home screen instead of finishing, so the activity and its overlay stay
        // alive.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
            }
        });

        tv_float.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission check only runs on API 23 and above. If the permission is
                // missing, the settings screen opens and the result arrives in onActivityResult
                // under request code 666.
                if (!flowShow) {
                    flowShow = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //动态申请悬浮窗权限
                        if (!Settings.canDrawOverlays(MainTabActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" +  MainTabActivity.this.getPackageName()));
                            startActivityForResult(intent, 666);
                        }else {
                            showFloatingWindow();
                        }
                    }}
            }
        });
        // Runs last so the first-launch agreement dialog sits over the fully built screen.
        initFirstDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-checks the overlay permission after the user returns from settings. On refusal
        // flowShow is reset so tv_float can try again; otherwise the overlay opens.
        if (requestCode == 666) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(MainTabActivity.this)) {
                    flowShow = false;
                    Toast.makeText(this, "需要授予悬浮窗权限", Toast.LENGTH_SHORT).show();
                } else {
                    showFloatingWindow();
                }
            }
        }
    }

    /**
     * Shows the agreement dialog until the user confirms once. The "fi" flag is stored only on
     * confirm, and cancel finishes the activity, so a cancelled launch shows the dialog again next
     * time.
     */
    private void initFirstDialog() {
        boolean fi = (boolean) SharePreferenceUtils.get(this, "fi", false);
        if (fi) return;
        View view = LayoutInflater.from(MainTabActivity.this).inflate(R.layout.dialog_xy, null);
        WebView web = view.findViewById(R.id.web);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);

        WebSettings webSettings = web.getSettings();
        // JavaScript is enabled before loading so the remote agreement page can run its scripts
        // inside the dialog.
        webSettings.setJavaScriptEnabled(true);
        web.loadUrl("http://203.0.113.10:9082/ysxy.html");
        Dialog dialog = new Dialog(MainTabActivity.this, R.style.ActionSheetDialogStyle);
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialogAnim);
        dialog.setCanceledOnTouchOutside(false);

        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        tv_confirm.setOnClickListener(v -> {
            dialog.dismiss();
            SharePreferenceUtils.put(MainTabActivity.this, "fi", true);
        });

        dialog.show();
    }

    /**
     * Explains why permissions are needed. Confirm shows the top explanation and requests them
     * under code 123; cancel only closes the dialog.
     */
    public void requestPermission() {
        View view = LayoutInflater.from(MainTabActivity.this).inflate(R.layout.dialog_user_xy, null);
        TextView tv = view.findViewById(R.id.tv);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        tv.setText("您现在使用变声器，需要申请录音、内部存储等权限，请点击同意授予权限。");

        Dialog dialog = new Dialog(MainTabActivity.this, R.style.ActionSheetDialogStyle);
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialogAnim);
        dialog.setCanceledOnTouchOutside(false);

        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        tv_confirm.setOnClickListener(v -> {
            dialog.dismiss();
            showTopExplanation();
            ActivityCompat.requestPermissions(MainTabActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,  // 写的权限
                    Manifest.permission.READ_EXTERNAL_STORAGE,   // 读的权限
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Manifest.permission.FOREGROUND_SERVICE,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.RECORD_AUDIO,
            }, 123);
        });
        dialog.show();

    }


    /**
     * Shows explanationView as a top-gravity dialog held in desDialog so the permission result
     * callback can close it.
     */
    private void showTopExplanation() {
        // 获取WindowManager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // 加载说明框的视图
        explanationView = LayoutInflater.from(this).inflate(R.layout.explanation_layout, null);
        desDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        Window window = desDialog.getWindow();
        window.setContentView(explanationView);
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        desDialog.setCanceledOnTouchOutside(false);
        desDialog.show();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the explanation for any request code and ignores the grant results.
        if (desDialog != null && desDialog.isShowing()) {
            desDialog.dismiss();
        }

    }

    /**
     * Builds the overlay. fl_old is the collapsed state and fl_new the expanded panel with the
     * record, reset, play and send controls and the voice grid. The recorder is configured before
     * any button can start a recording, and the view is shown through EasyWindow.
     */
    public void showFloatingWindow() {
        floatingView = LayoutInflater.from(this).inflate(R.layout
                .layout_floating_window, null);

        FrameLayout fl_old = floatingView.findViewById(R.id.fl_old);
        LinearLayout fl_new = floatingView.findViewById(R.id.fl_new);
        LinearLayout ll_to_old = floatingView.findViewById(R.id.ll_to_old);
        RecyclerView rv = floatingView.findViewById(R.id.rv);
        TextView tv_record = floatingView.findViewById(R.id.tv_record);
        LinearLayout ll_already = floatingView.findViewById(R.id.ll_already);
        TextView tv_reset = floatingView.findViewById(R.id.tv_reset);
        TextView tv_player = floatingView.findViewById(R.id.tv_player);
        TextView tv_send = floatingView.findViewById(R.id.tv_send);
        CardView card_load = floatingView.findViewById(R.id.card_load);
        fl_old.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_old.setVisibility(View.GONE);
                fl_new.setVisibility(View.VISIBLE);
            }
        });
        ll_to_old.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_old.setVisibility(View.VISIBLE);
                fl_new.setVisibility(View.GONE);
            }
        });
        // Opens the app with a fixed package name through its launch intent; a null intent or any
        // exception shows the same hint toast instead.
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 获取微信的Intent
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    if (intent != null) {
                        // 启动微信
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainTabActivity.this, "打开微信语音即可", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MainTabActivity.this, "打开微信语音即可", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Returns the panel to its recording state and drops both files, so play does nothing
        // until a new conversion succeeds.
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_record.setVisibility(View.VISIBLE);
                ll_already.setVisibility(View.GONE);
                audioFocusHandler.setNotMe(false);
                successFile = null;
                recordFile = null;
            }
        });

        // Limits recordings to 60 on the shared recorder.
        AudioRecordManager.getInstance(MainTabActivity.this).setMaxVoiceDuration(60);
        // 设置录音保存路径
        mAudioDir = new File(getFilesDir(), "LQR_AUDIO");
        // The directory is created before it is handed to the recorder as its save path.
        if (!mAudioDir.exists()) {
            mAudioDir.mkdirs();
        }
        AudioRecordManager.getInstance(MainTabActivity.this).setAudioSavePath(mAudioDir.getAbsolutePath());
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Installs the listener before recording can start, so a finished recording is routed to
        // requestRecord.
        initRecordListener();

        tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRecord) {
                    // Refuses to start while the audio mode is in-communication or the microphone
                    // is muted.
                    if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION || audioManager.isMicrophoneMute()) {
                        Toast.makeText(MainTabActivity.this, "麦克风被占用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isRecord = true;
                    tv_record.setText("正在录音中");
                    // Code 1 with the save directory starts a recording and code 2 with null stops
                    // it. The result reaches requestRecord through onRequestEvent or onFinish.
                    EventBus.getDefault().post(new RecordEvent(1, mAudioDir.getAbsolutePath()));
                } else {
                    isRecord = false;
                    tv_record.setText("开始录音");
                    tv_record.setVisibility(View.GONE);
                    ll_already.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new RecordEvent(2, null));
                }
            }
        });

        tv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the converted file. The "not me" flag is set while playing and cleared
                // on completion or on an IOException.
                if (successFile != null && successFile.exists()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = new MediaPlayer();
                    try {
                        audioFocusHandler.setNotMe(true);
                        mediaPlayer.setDataSource(successFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        mediaPlayer.setLooping(false);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                Log.d("hao", "Playback completed");
                                audioFocusHandler.setNotMe(false);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        audioFocusHandler.setNotMe(false);
                        Toast.makeText(MainTabActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Four columns, so at most 8 entries fill two rows. With 12 voices, indices 0 to 7 are
        // copied into a new list. With 8 or fewer, flowList is mVoiceList itself, so the adapter
        // shares that list.
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        List<MainBean> flowList = new ArrayList<>();
        if (mVoiceList.size() > 8) {
            for (int i = 0; i < 8; i++) {
                flowList.add(mVoiceList.get(i));
            }
        } else {
            flowList = mVoiceList;
        }
        adapter = new MainAdapter(R.layout.item_flow_main, flowList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Choosing a voice needs a logged-in user with vip equal to 1. Without a user only
                // a toast is shown; a non-member is sent to BecomeMemberActivity.
                if (MyApplication.mUserData == null) {
                    Toast.makeText(MainTabActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    if (MyApplication.mUserData.vip == 1) {
                        // Clears every flag first so only one item is marked, then refreshes just
                        // the chosen row and remembers it in mSelectBean.
                        setAllUnselect();
                        MainTabActivity.this.adapter.getData().get(position).setSelect(true);
                        MainTabActivity.this.adapter.notifyItemChanged(position);
                        mSelectBean = MainTabActivity.this.adapter.getData().get(position);
                    } else {
                        Toast.makeText(MainTabActivity.this, "请先充值会员", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(MainTabActivity.this, BecomeMemberActivity.class));
                    }
                }
            }
        });
        rv.setAdapter(adapter);

        // Uses the application context, so the overlay is not tied to this activity's window. It
        // is draggable and starts at the left, vertically centred.
        EasyWindow.with(getApplication()).setContentView(floatingView).setDraggable().setGravity(Gravity.START | Gravity.CENTER_VERTICAL).show();
    }

    /**
     * Clears the select flag on every grid item and resets the same list into the adapter to
     * redraw all rows. An empty list returns early.
     */
    private void setAllUnselect() {
        List<MainBean> data = adapter.getData();
        if (data.isEmpty()) return;
        for (MainBean item : data) {
            item.setSelect(false);
        }
        adapter.setNewData(data);
    }

    /**
     * Resets all three tabs to the unselected look; every caller then highlights one.
     */
    private void setAll() {
        iv1.setSelected(false);
        iv2.setSelected(false);
        iv3.setSelected(false);
        tv1.setTextColor(getResources().getColor(R.color.tv_unselect));
        tv2.setTextColor(getResources().getColor(R.color.tv_unselect));
        tv3.setTextColor(getResources().getColor(R.color.tv_unselect));
    }

    /**
     * Changing to a different page fires onPageSelected, which updates the tab highlight.
     */
    public void setCurrent(int i) {
        vp_main.setCurrentItem(i);
    }

    /**
     * Runs on the main thread and builds recordFile from the event's path. A path that does not
     * exist is ignored without any message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestEvent(RequestEvent requestEvent) {
        recordFile = new File(requestEvent.getUrl());
        if (recordFile.exists()) {
            Log.e("hao","requestRecord");
            requestRecord();
        }
    }
    /**
     * Drives the recording tip popup. initTipView creates it over ll_root, the set*TipView methods
     * change it only while it exists, and destroyTipView dismisses it and drops its views.
     */
    private void initRecordListener() {

        // 设置录音回调监听
        AudioRecordManager.getInstance(MainTabActivity.this).setAudioRecordListener(new IAudioRecordListener() {
            @Override
            public void onStartRecord() {

            }

            private PopupWindow mRecordWindow;
            private ImageView mStateIV;
            private TextView mStateTV;
            private TextView mTimerTV;

            @Override
            public void initTipView() {
                @SuppressLint("InflateParams")
                View view = View.inflate(MainTabActivity.this, R.layout.popup_audio_wi_vo, null);
                mStateIV = view.findViewById(R.id.rc_audio_state_image);
                mStateTV = view.findViewById(R.id.rc_audio_state_text);
                mTimerTV = view.findViewById(R.id.rc_audio_timer);
                mRecordWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Shown full-screen at the centre of ll_root and made non-touchable, so touches
                // are not consumed by the popup.
                mRecordWindow.showAtLocation(ll_root, Gravity.CENTER, 0, 0);
                mRecordWindow.setFocusable(true);
                mRecordWindow.setOutsideTouchable(false);
                mRecordWindow.setTouchable(false);
            }

            @Override
            public void setTimeoutTipView(int counter) {
                if (mRecordWindow != null) {
                    mStateIV.setVisibility(View.GONE);
                    mStateTV.setVisibility(View.VISIBLE);
                    mStateTV.setText(R.string.voice_rec);
                    mStateTV.setBackgroundResource(R.drawable.bg_voice_popup);
                    // The countdown value from the recorder is shown as plain text.
                    mTimerTV.setText(String.format("%s", counter));
                    mTimerTV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void setRecordingTipView() {
                if (mRecordWindow != null) {
                    mStateIV.setVisibility(View.VISIBLE);
                    mStateIV.setImageResource(R.mipmap.ic_volume_1);
                    mStateTV.setVisibility(View.VISIBLE);
                    mStateTV.setText(R.string.voice_rec);
                    mStateTV.setBackgroundResource(R.drawable.bg_voice_popup);
                    mTimerTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void setAudioShortTipView() {
                if (mRecordWindow != null) {
                    mStateIV.setImageResource(R.mipmap.ic_volume_wraning);
                    mStateTV.setText(R.string.voice_short);
                }
            }

            @Override
            public void setCancelTipView() {
                if (mRecordWindow != null) {
                    mTimerTV.setVisibility(View.GONE);
                    mStateIV.setVisibility(View.VISIBLE);
                    mStateIV.setImageResource(R.mipmap.ic_volume_cancel);
                    mStateTV.setVisibility(View.VISIBLE);
                    mStateTV.setText(R.string.voice_cancel);
                    mStateTV.setBackgroundResource(R.drawable.corner_voice_style);
                }
            }

            @Override
            public void destroyTipView() {
                if (mRecordWindow != null) {
                    mRecordWindow.dismiss();
                    mRecordWindow = null;
                    mStateIV = null;
                    mStateTV = null;
                    mTimerTV = null;
                }
            }

            @Override
            public void onFinish(Uri audioPath, int duration) {
                Log.e("hao","onFinish");
                // Takes the file path from the Uri and uploads only if that file exists.
                recordFile = new File(audioPath.getPath());
                if (recordFile.exists()) {
                    Log.e("hao","requestRecord");
                    requestRecord();
                }
            }

            @Override
            public void onAudioDBChanged(int db) {
                // Picks one of eight level images by integer-dividing db by 5. For example, 12
                // gives 2 and ic_volume_3, 0 to 4 give ic_volume_1, and 35 or more fall to
                // ic_volume_8.
                switch (db / 5) {
                    case 0:
                        mStateIV.setImageResource(R.mipmap.ic_volume_1);
                        break;
                    case 1:
                        mStateIV.setImageResource(R.mipmap.ic_volume_2);
                        break;
                    case 2:
                        mStateIV.setImageResource(R.mipmap.ic_volume_3);
                        break;
                    case 3:
                        mStateIV.setImageResource(R.mipmap.ic_volume_4);
                        break;
                    case 4:
                        mStateIV.setImageResource(R.mipmap.ic_volume_5);
                        break;
                    case 5:
                        mStateIV.setImageResource(R.mipmap.ic_volume_6);
                        break;
                    case 6:
                        mStateIV.setImageResource(R.mipmap.ic_volume_7);
                        break;
                    default:
                        mStateIV.setImageResource(R.mipmap.ic_volume_8);
                        break;

                }
            }
        });
    }

    /**
     * Checks run in order: a selected voice, an existing recording, then membership.
     * MyApplication.isCe lets exactly one upload skip the membership check and is reset as it is
     * used.
     */
    private void requestRecord() {
        if (mSelectBean == null) {
            Toast.makeText(this,"请选择一个人物",Toast.LENGTH_SHORT).show();
            return;
        }
        if (recordFile == null || !recordFile.exists()) {
            Toast.makeText(this, "请先录音", Toast.LENGTH_SHORT).show();
            return;
        }
        if (MyApplication.isCe) {
            MyApplication.isCe = false;
        } else {
            if (MyApplication.mUserData == null || MyApplication.mUserData.vip != 1) {
                Toast.makeText(this, "请先充值会员", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, BecomeMemberActivity.class));
                return;
            }
        }
        String key = "12";
        Log.e("hao","key:"+key);
        Log.e("hao","name:"+mSelectBean.getNick());
        dialog.show();
        // Multipart upload of the recording with the selected nick and up_key, adding the access
        // token and timestamp. The loading dialog shown just before stays up until a callback
        // closes it.
        EasyHttp.post("upload")
                .baseUrl(Constants.BASE_URL)
                .params("file", recordFile, null)
                .params("name", mSelectBean.getNick())
                .params("up_key", key)
                .accessToken(true)
                .timeStamp(true)
                .execute(new ProgressDialogCallBack<String>(null, false, false) {
            @Override
            public void onError(ApiException e) {
                super.onError(e);
                dialog.dismiss();
                Log.e("hao","onError:"+e.toString());
            }

            @Override
            public void onSuccess(String response) {
                // The reply is decoded into an audio file, passed to audioFocusHandler and played.
                // Decode or write failures land in the catch, which closes the dialog and shows a
                // toast.
                if (response == null) return;
                try {
                    successFile = convertBase64ToAac(response, MainTabActivity.this);
                    audioFocusHandler.setRecordFile(successFile.getAbsolutePath());
                    dialog.dismiss();
                    playMedia();
                    Log.e("hao","onSuccess");
                } catch (Exception e) {
                    Log.e("hao","onSuccess:"+e.toString());
                    dialog.dismiss();
                    Toast.makeText(MainTabActivity.this, "转换失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Plays the converted file once through a fresh player. The "not me" flag is set before
     * prepare and cleared on completion or on failure.
     */
    private void playMedia() {
        if (successFile != null && successFile.exists()) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(successFile.getAbsolutePath());
                audioFocusHandler.setNotMe(true);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d("hao", "Playback completed");
                        audioFocusHandler.setNotMe(false);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                audioFocusHandler.setNotMe(false);
                Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadData() {
        if (mAudioDir.exists()) {
            File[] files = mAudioDir.listFiles();
            for (File file : files) {
                if (file.getAbsolutePath().endsWith("m4a")) {

                }
            }
        }
    }

    /**
     * Decodes the Base64 reply into bytes and writes them to the files dir under the current
     * millis followed by "output.aac", so each conversion gets a new file. A write failure is
     * rethrown unchecked, and the stream is closed in finally on both paths.
     */
    public File convertBase64ToAac(String base64AudioData, Context context) {
        byte[] audioData = Base64.decode(base64AudioData, Base64.DEFAULT);

        // 指定保存文件的路径和名称
        File outputFile = new File(context.getFilesDir(), System.currentTimeMillis() + "output.aac");

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outputFile);
            fileOutputStream.write(audioData);
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputFile;
    }

    // 开始录音
    public void startRecord() {
        // These wrappers forward to the same AudioRecordManager instance whose listener
        // initRecordListener installs.
        AudioRecordManager.getInstance(this).startRecord();
    }

    // 将要取消录音
    public void willCancelRecord() {
        AudioRecordManager.getInstance(this).willCancelRecord();
    }

    // 继续录音
    public void continueRecord() {
        AudioRecordManager.getInstance(this).continueRecord();
    }

    // 停止录音
    public void stopRecord() {
        AudioRecordManager.getInstance(this).stopRecord();
    }

    // 销毁录音
    public void destroyRecord() {
        AudioRecordManager.getInstance(this).destroyRecord();
    }

    public void setRecordFile(String uri) {
        // Passes a path to audioFocusHandler, the same call made after a successful conversion.
        audioFocusHandler.setRecordFile(uri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases what onCreate and the overlay acquired: the focus handler, the EventBus
        // subscription and the player. The overlay view is removed only if it is still attached.
        audioFocusHandler.stop();
        EventBus.getDefault().unregister(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (floatingView != null && floatingView.isAttachedToWindow()) {
            ((WindowManager) getApplication().getSystemService(WINDOW_SERVICE)).removeView(floatingView);
        }
    }

}
