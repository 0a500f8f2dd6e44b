/*
 * Exercises the voice changer under Robolectric against a fresh backend per test: the tab
 * activity, the record buttons in MainFragment and CeFragment, the floating panel and
 * SoundService. A hold is simulated by dispatching touch events at the button and writing MIC into
 * the file the recorder just created, so the converted answer can be compared byte for byte. The
 * logged-in user is planted in shared preferences before launch. Created players and posted sounds
 * are gathered through the players list and the onPlay subscriber. Time moves only when the main
 * looper is idled, which is how hold lengths and delays are measured.
 */
package com.example.zuizhongban;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.zuizhongban.activity.BecomeMemberActivity;
import com.example.zuizhongban.activity.MainTabActivity;
import com.example.zuizhongban.adapter.MainAdapter;
import com.example.zuizhongban.bean.MainBean;
import com.example.zuizhongban.flow.FloatingWindowService;
import com.example.zuizhongban.flow.PlaySoundEvent;
import com.example.zuizhongban.flow.SoundService;
import com.example.zuizhongban.util.SharePreferenceUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The voice changer from the launcher against the stand-in backend, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * Phone numbers of two seed users for Backend.voiceUser. VIP is the one the tests treat as a
     * member; PLAIN converts only through the trial.
     */
    private static final String VIP = "13800000001";
    private static final String PLAIN = "13900000002";
    /**
     * Written into each new recording so the recorded content is known. convert() expects the
     * converted answer to be exactly these bytes.
     */
    private static final byte[] MIC = "microphone bytes".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainTabActivity>> controllers = new ArrayList<>();
    /**
     * Urls of the PlaySoundEvents onPlay receives, which happens only while this test is
     * registered on EventBus.
     */
    private final List<String> posted = new ArrayList<>();
    /**
     * Every MediaPlayer created during the test, newest last, gathered by the create listener
     * installed in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ServiceController<SoundService> service;
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.fresh();
        ShadowToast.reset();
        ShadowDialog.reset();
        // Every data source reports a 1000 ms duration and no preparation delay, so players start
        // without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // Only one test registers this object, so the check avoids unregistering an object the bus
        // does not hold.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (service != null) {
            service.destroy();
        }
        for (ActivityController<MainTabActivity> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onPlay(PlaySoundEvent event) {
        posted.add(event.getUrl());
    }

    @Test
    public void homeSwitchesPagesStartsTheServiceAndAsksAgreementOnce() {
        // The three tabs hold MainFragment, CeFragment and MsgFragment in order. Clicking ll_2 and
        // ll_3 moves the pager and recolours the tab labels.
        MainTabActivity a = launch();
        ViewPager vp = a.findViewById(R.id.vp_main);
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            pages.add(f.getClass());
        }
        assertEquals(Arrays.asList(MainFragment.class, CeFragment.class, MsgFragment.class), pages);
        a.findViewById(R.id.ll_2).performClick();
        assertEquals(1, vp.getCurrentItem());
        assertTabs(a, R.id.tv2, R.id.tv1, R.id.tv3);
        a.findViewById(R.id.ll_3).performClick();
        assertEquals(2, vp.getCurrentItem());
        assertTabs(a, R.id.tv3, R.id.tv1, R.id.tv2);
        // Launching also asked for SoundService to be started.
        assertEquals(SoundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Back sends the task to the home screen (a HOME-category intent) instead of finishing.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The agreement dialog shows on first launch. Confirming stores fi as true, and after the
        // reset a second launch shows no dialog.
        Dialog xy = ShadowDialog.getLatestDialog();
        assertTrue(xy.isShowing());
        xy.findViewById(R.id.tv_confirm).performClick();
        assertFalse(xy.isShowing());
        assertEquals(true, SharePreferenceUtils.get(app, "fi", false));
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void gridHoldsTheServedCharactersAndATapFollowsTheUser() throws Exception {
        login(VIP);
        MainTabActivity a = launch();
        RecyclerView rv = a.findViewById(R.id.rv);
        List<MainBean> data = ((MainAdapter) rv.getAdapter()).getData();
        List<String> served = new ArrayList<>();
        // The grid must list the nicks getVoiceList serves, in the served order.
        for (JsonElement e : JsonParser.parseString(Backend.get("getVoiceList")).getAsJsonArray()) {
            served.add(e.getAsJsonObject().get("nick").getAsString());
        }
        List<String> shown = new ArrayList<>();
        for (MainBean bean : data) {
            shown.add(bean.getNick());
        }
        assertEquals(served, shown);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());

        // Tapping 1 and then 2 leaves only 2 selected and makes it mSelectBean. With vip cleared a
        // tap toasts and opens BecomeMemberActivity; with no user it asks for a login.
        tap(rv, 1);
        tap(rv, 2);
        for (int i = 0; i < data.size(); i++) {
            assertEquals(i == 2, data.get(i).isSelect());
        }
        assertSame(data.get(2), a.mSelectBean);
        MyApplication.mUserData.vip = 0;
        tap(rv, 3);
        assertEquals("请先充值会员", ShadowToast.getTextOfLatestToast());
        assertEquals(BecomeMemberActivity.class.getName(), nextActivity());
        MyApplication.mUserData = null;
        tap(rv, 4);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void holdingUploadsTheRecordingAsTheCharacterAndPlaysTheAnswer() throws Exception {
        login(VIP);
        grant();
        MainTabActivity a = launch();
        tap(a.findViewById(R.id.rv), 2);
        onlyVoice(a.mSelectBean.getNick());
        View b = button(a, MainFragment.class);
        // A full hold converts: the answer is an .aac file, the waiting dialog closes and the
        // answer starts playing.
        convert(a, b);
        assertTrue(a.successFile.getName().endsWith(".aac"));
        assertFalse(a.dialog.isShowing());
        assertTrue(a.mediaPlayer.isPlaying());

        // A second press slid out before release is cancelled: its recording file is deleted and
        // no upload dialog shows.
        File cancelled = press(b);
        touch(b, MotionEvent.ACTION_MOVE, -1);
        release(b, 1500, -1);
        assertFalse(cancelled.exists());
        assertFalse(a.dialog.isShowing());
    }

    @Test
    public void trialConvertsThreeTimesWithKikiThenRecordsNothing() throws Exception {
        login(PLAIN);
        grant();
        MainTabActivity a = launch();
        // The trial lives on the second tab and converts with the kiki voice, so only that voice
        // is left on the server.
        a.findViewById(R.id.ll_2).performClick();
        onlyVoice("kiki");
        View b = button(a, CeFragment.class);
        // Three trial conversions use up the count stored under sy. The fourth press records
        // nothing, and its release shows no dialog.
        for (int n = 0; n < 3; n++) {
            convert(a, b);
        }
        assertNull(press(b));
        release(b, 1500, 0);
        assertFalse(a.dialog.isShowing());
        assertEquals(3, SharePreferenceUtils.get(app, "sy", 0));
    }

    @Test
    public void floatingPanelRecordsThroughTheServiceAndPlaysTheAnswer() throws Exception {
        login(VIP);
        grant();
        // launch(true) also builds SoundService; the newest window that holds tv_record is taken
        // as the panel.
        MainTabActivity a = launch(true);
        View panel = panels().get(panels().size() - 1);
        // fl_old opens fl_new, whose list holds 8 characters. Tapping one makes the activity's
        // matching entry current.
        panel.findViewById(R.id.fl_old).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.fl_new).getVisibility());
        RecyclerView list = panel.findViewById(R.id.rv);
        assertEquals(8, list.getAdapter().getItemCount());
        tap(list, 1);
        assertSame(a.mVoiceList.get(1), a.mSelectBean);
        onlyVoice(a.mSelectBean.getNick());

        TextView record = panel.findViewById(R.id.tv_record);
        File before = a.successFile;
        // The panel records by two clicks instead of a hold. The first click starts recording and
        // relabels tv_record, and speak() fills the new file in mAudioDir. The second click, 1.5 s
        // later, stops and uploads.
        record.performClick();
        assertEquals("正在录音中", record.getText().toString());
        speak(a.mAudioDir, List.of());
        idle(1500);
        record.performClick();
        Backend.waitFor(() -> a.successFile != before);
        assertArrayEquals(MIC, Files.readAllBytes(a.successFile.toPath()));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_already).getVisibility());

        // tv_player plays the answer on a new MediaPlayer fed successFile. tv_reset brings back
        // the record button and hides ll_already.
        MediaPlayer auto = a.mediaPlayer;
        panel.findViewById(R.id.tv_player).performClick();
        assertNotSame(auto, a.mediaPlayer);
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(a.successFile.getAbsolutePath()), shadowOf(a.mediaPlayer).getDataSource());
        panel.findViewById(R.id.tv_reset).performClick();
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.ll_already).getVisibility());
    }

    @Test
    public void servicePlaysPostedSoundsAndFocusLossReplaysTheConversion() throws Exception {
        login(VIP);
        grant();
        MainTabActivity a = launch(true);
        // The file need not exist, because the media info provider lets any path play.
        File sound = new File(app.getFilesDir(), "sound.aac");
        // The service plays a posted path on a new player, and a posted null puts that player in
        // END.
        EventBus.getDefault().post(new PlaySoundEvent(sound.getAbsolutePath()));
        MediaPlayer p = players.get(players.size() - 1);
        assertTrue(p.isPlaying());
        assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), shadowOf(p).getDataSource());
        EventBus.getDefault().post(new PlaySoundEvent(null));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());

        // After a conversion, losing audio focus makes the service replay successFile on another
        // player, and regaining focus releases it.
        convert(a, button(a, MainFragment.class));
        idle(1500);
        focus(AudioManager.AUDIOFOCUS_LOSS);
        MediaPlayer q = players.get(players.size() - 1);
        assertTrue(q.isPlaying());
        assertEquals(DataSource.toDataSource(a.successFile.getAbsolutePath()), shadowOf(q).getDataSource());
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(q).getState());
    }

    @Test
    public void floatingServiceShowsItsPanelWithTheCharactersConvertsAndRemovesIt() throws Exception {
        // The floating service alone, without the activity, fills its panel with all 9 characters
        // and converts. The recording directory is read directly because no activity holds
        // mAudioDir.
        ServiceController<FloatingWindowService> floating = Robolectric.buildService(FloatingWindowService.class).create();
        View panel = panels().get(panels().size() - 1);
        RecyclerView list = panel.findViewById(R.id.rv);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 9);
        panel.findViewById(R.id.fl_old).performClick();
        tap(list, 2);
        TextView record = panel.findViewById(R.id.tv_record);
        File dir = new File(app.getFilesDir(), "LQR_AUDIO");
        // Files already there are remembered so that speak() picks the one the new recording
        // created.
        List<File> old = Arrays.asList(dir.listFiles());
        record.performClick();
        speak(dir, old);
        idle(1500);
        record.performClick();
        Backend.waitFor(() -> "转换完成".equals(ShadowToast.getTextOfLatestToast()));
        // Destroying the service removes its panel from the window manager.
        floating.destroy();
        assertFalse(panels().contains(panel));
    }

    @Test
    public void floatButtonAsksForTheOverlayRightAgainAfterARefusalAndShowsThePanelOnceGiven() {
        MainTabActivity a = launch();
        int shown = panels().size();
        // Without the overlay permission the float button opens the overlay settings screen. A
        // cancel toasts, the next click asks again, and a grant followed by RESULT_OK adds one
        // panel.
        ShadowSettings.setCanDrawOverlays(false);
        a.findViewById(R.id.tv_float).performClick();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("需要授予悬浮窗权限", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_float).performClick();
        ask = shadowOf(a).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(shown + 1, panels().size());
    }

    @Test
    public void theServiceReleasesAReplacedPlayerAndOneThatFailed() {
        launch(true);
        File bad = new File(app.getFilesDir(), "unreadable.aac");
        // The player whose data source throws, and the first player once a second path replaces
        // it, must both be released to END.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("unreadable"));
        EventBus.getDefault().post(new PlaySoundEvent(new File(app.getFilesDir(), "sound.aac").getAbsolutePath()));
        MediaPlayer first = players.get(players.size() - 1);
        EventBus.getDefault().post(new PlaySoundEvent(bad.getAbsolutePath()));
        MediaPlayer failed = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(failed).getState());
        EventBus.getDefault().post(new PlaySoundEvent(null));
    }

    @Test
    public void uploadNeedsACharacterAndAVipUserAndTheTrialALogin() throws Exception {
        login(VIP);
        grant();
        MainTabActivity a = launch();
        View b = button(a, MainFragment.class);
        // With no character selected, the release only toasts.
        a.mSelectBean = null;
        press(b);
        release(b, 1500, 0);
        assertEquals("请选择一个人物", ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.rv), 0);
        MyApplication.mUserData.vip = 0;
        for (int n = 0; n < 2; n++) { // not VIP, then logged out
            ShadowToast.reset();
            press(b);
            release(b, 1500, 0);
            assertEquals("请先充值会员", ShadowToast.getTextOfLatestToast());
            assertEquals(BecomeMemberActivity.class.getName(), nextActivity());
            assertFalse(a.dialog.isShowing());
            // Cleared for the second round. With no user, a hold still gets the recharge toast and
            // BecomeMemberActivity, unlike a grid tap, which asks for a login.
            MyApplication.mUserData = null;
        }
        // With no user the trial button records nothing and opens MainActivity instead.
        assertNull(press(button(a, CeFragment.class)));
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void trialCountIsReadFromTheStoredCount() throws Exception {
        // A stored count of 2 leaves one trial, so one conversion brings it to 3 and the next
        // press records nothing.
        SharePreferenceUtils.put(app, "sy", 2);
        login(PLAIN);
        grant();
        MainTabActivity a = launch();
        View b = button(a, CeFragment.class);
        convert(a, b);
        assertNull(press(b));
        release(b, 1500, 0);
        assertEquals(3, SharePreferenceUtils.get(app, "sy", 0));
    }

    @Test
    public void slidingOutShowsTheCancelTipAndATooShortHoldUploadsNothing() throws Exception {
        login(VIP);
        grant();
        MainTabActivity a = launch();
        View b = button(a, MainFragment.class);
        File before = a.successFile;
        // While the button is held, sliding left of it turns the popup tip to the cancel text, and
        // coming back to the middle restores the recording text. Releasing in the middle after 1.5
        // s still uploads.
        press(b);
        TextView tip = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rc_audio_state_text);
        touch(b, MotionEvent.ACTION_MOVE, -1);
        assertEquals(a.getString(R.string.voice_cancel), tip.getText().toString());
        touch(b, MotionEvent.ACTION_MOVE, 0);
        assertEquals(a.getString(R.string.voice_rec), tip.getText().toString());
        release(b, 1500, 0);
        assertTrue(a.dialog.isShowing());
        Backend.waitFor(() -> a.successFile != before);

        // A 500 ms hold is too short: the tip says so, the file is deleted and no upload starts.
        // The popup has closed after another second.
        File shortOne = press(b);
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        release(b, 500, 0);
        assertEquals(a.getString(R.string.voice_short),
                ((TextView) window.getContentView().findViewById(R.id.rc_audio_state_text)).getText().toString());
        assertFalse(shortOne.exists());
        assertFalse(a.dialog.isShowing());
        idle(1000);
        assertFalse(window.isShowing());
    }

    @Test
    public void withoutTheMicrophonePermissionAHoldExplainsAndAsksForIt() throws Exception {
        login(VIP);
        MainTabActivity a = launch();
        // Without RECORD_AUDIO a press records nothing and a dialog about recording appears.
        // Confirming swaps it for a top-aligned explanation while the permission is requested with
        // code 123. The zeroed result array means every permission was granted (PERMISSION_GRANTED
        // is 0), and that answer closes the explanation.
        assertNull(press(button(a, MainFragment.class)));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.tv)).getText().toString().contains("录音"));
        ask.findViewById(R.id.tv_confirm).performClick();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertFalse(ask.isShowing());
        assertTrue(explanation.isShowing());
        assertEquals(Gravity.TOP, explanation.getWindow().getAttributes().gravity);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        a.onRequestPermissionsResult(123, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertFalse(explanation.isShowing());
    }

    @Test
    public void focusLossWhileTheAppPlaysPostsNothingAndTheFileOnlyOnceAfter() throws Exception {
        login(VIP);
        grant();
        MainTabActivity a = launch();
        // Registered here so onPlay records what the app posts.
        EventBus.getDefault().register(this);
        convert(a, button(a, MainFragment.class));
        assertTrue(a.mediaPlayer.isPlaying());
        // While the app's own player is playing, a transient loss posts nothing. After 1.5 s the
        // 1000 ms answer has ended, and the duck and the full loss together post successFile
        // exactly once.
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(List.of(), posted);
        idle(1500);
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(List.of(a.successFile.getAbsolutePath()), posted);
    }

    private MainTabActivity launch() {
        return launch(false);
    }

    /** The service, if wanted, is built from the start the activity requested, after the voice list arrived. */
    private MainTabActivity launch(boolean withService) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class, launch).setup();
        controllers.add(c);
        MainTabActivity a = c.get();
        // Waiting for mAudioDir keeps press() and speak() from reading a null directory.
        Backend.waitFor(() -> a.mAudioDir != null);
        if (withService) {
            // The start intent is taken from the application's queue, so it is the one this launch
            // requested. startCommand(0, 1) passes flags 0 and start id 1.
            service = Robolectric.buildService(SoundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        }
        return a;
    }

    private void login(String phone) {
        try {
            // The app reads the logged-in user from the user preference, so it is written before
            // launch.
            SharePreferenceUtils.put(app, "user", Backend.voiceUser(phone));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The backend refuses unknown nicks: keeping only this one proves the upload's name is it. */
    private void onlyVoice(String nick) throws Exception {
        Field field = StubServer.class.getDeclaredField("voices");
        field.setAccessible(true);
        List<?> voices = (List<?>) field.get(server);
        // The nick field is looked up on the first element's class, so the list must not be empty.
        // Iterating a copy allows removal from the live list.
        Field nickField = voices.get(0).getClass().getDeclaredField("nick");
        nickField.setAccessible(true);
        for (Object voice : new ArrayList<>(voices)) {
            if (!nick.equals(nickField.get(voice))) {
                voices.remove(voice);
            }
        }
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private String nextActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private void assertTabs(MainTabActivity a, int selected, int... others) {
        // The chosen tab must use the tv_select colour and every other tab tv_unselect.
        assertEquals(a.getColor(R.color.tv_select), ((TextView) a.findViewById(selected)).getCurrentTextColor());
        for (int id : others) {
            assertEquals(a.getColor(R.color.tv_unselect), ((TextView) a.findViewById(id)).getCurrentTextColor());
        }
    }

    private static View button(MainTabActivity a, Class<? extends Fragment> page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                // fl_voice is the hold-to-record button inside that fragment's view.
                return f.getView().findViewById(R.id.fl_voice);
            }
        }
        throw new AssertionError(page);
    }

    private static void tap(RecyclerView rv, int position) {
        // Scrolling plus 50 ms of idle lays the row out, so its view holder exists; a row not laid
        // out would give null.
        rv.scrollToPosition(position);
        idle(50);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void focus(int change) {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener of the latest focus request directly, as the system would on a focus
        // change.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
    }

    /** Holds the button over 1 s with the microphone speaking, then waits for the converted answer. */
    private void convert(MainTabActivity a, View b) throws Exception {
        File before = a.successFile;
        press(b);
        release(b, 1500, 0);
        assertTrue(a.dialog.isShowing());
        // successFile is replaced when the answer arrives, so a change of identity marks
        // completion.
        Backend.waitFor(() -> a.successFile != before);
        assertArrayEquals(MIC, Files.readAllBytes(a.successFile.toPath()));
    }

    /** Puts the finger down; returns the file the recorder began, the microphone's bytes in it, or null. */
    private static File press(View b) throws Exception {
        MainTabActivity a = (MainTabActivity) b.getContext();
        // Files present before the press are excluded, and a missing directory counts as empty.
        List<File> old = a.mAudioDir.exists() ? Arrays.asList(a.mAudioDir.listFiles()) : List.of();
        touch(b, MotionEvent.ACTION_DOWN, 0);
        return speak(a.mAudioDir, old);
    }

    private static File speak(File dir, List<File> old) throws Exception {
        // The new file that is still empty is the recording, and MIC is written into it; null
        // means no recording was started.
        for (File f : dir.listFiles()) {
            if (!old.contains(f) && f.length() == 0) {
                Files.write(f.toPath(), MIC);
                return f;
            }
        }
        return null;
    }

    private static void release(View b, long ms, int dx) {
        // The looper is idled first, so the hold the code measures is ms long.
        idle(ms);
        touch(b, MotionEvent.ACTION_UP, dx);
    }

    /** dx 0 is the button's middle, -1 is left of it (slid out). */
    private static void touch(View b, int action, int dx) {
        int[] at = new int[2];
        b.getLocationOnScreen(at);
        // For example, a button at x 100 that is 200 wide is touched at 200 when dx is 0 and at 90
        // when dx is negative. y is always 10 px below its top.
        float x = dx < 0 ? at[0] - 10 : at[0] + b.getWidth() / 2f;
        // Down time 0 and meta state 0; the event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, at[1] + 10, 0);
        b.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The floating panels the window manager shows. */
    private List<View> panels() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> panels = new ArrayList<>();
        for (View v : wm.getViews()) {
            // A window counts as a panel when it contains tv_record.
            if (v.findViewById(R.id.tv_record) != null) {
                panels.add(v);
            }
        }
        return panels;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
