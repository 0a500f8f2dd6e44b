/*
 * Robolectric tests that drive the voice-changer account screens end to end against the server
 * started by Backend. Each test starts activities through controllers, follows the intents they
 * fire with next(), and polls asynchronous HTTP results with Backend.waitFor. setUp reseeds the
 * server and clears MyApplication's static login state, and tearDown destroys every activity
 * started, so no test depends on another's run order. Server-side state is checked by logging in
 * again through user(), which returns the record as the server now holds it.
 */
package com.example.zuizhongban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.zuizhongban.activity.BecomeMemberActivity;
import com.example.zuizhongban.activity.MainTabActivity;
import com.example.zuizhongban.activity.SmsLoginActivity;
import com.example.zuizhongban.activity.SuggestionActivity;
import com.example.zuizhongban.activity.XyActivity;
import com.example.zuizhongban.adapter.MemberDataAdapter;
import com.example.zuizhongban.bean.PayEvent;
import com.example.zuizhongban.bean.UserDetaiBean;
import com.example.zuizhongban.bean.VipBean;
import com.example.zuizhongban.util.SharePreferenceUtils;
import com.example.zuizhongban.wxapi.AppRegister;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

/** SMS login, the mine tab, suggestion, agreement, membership, WeChat registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The phone the single-user tests log in with; the server creates its user on the first SMS
     * login.
     */
    private static final String PHONE = "13912345678";
    /**
     * Every activity built by start, kept so tearDown can destroy them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.fresh();
        // Every media source reports a 1000 ms duration and zero preparation delay, so the
        // membership video prepares and plays without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Torn down newest first, so screens opened later go away before the screens that opened
        // them.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the screen is ready to
        // click.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private <T extends Activity> T next(Class<T> cls) {
        // Takes the oldest started intent not yet consumed. The class check fails the test if a
        // different screen opened, and a missing intent fails with an exception.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    private MainTabActivity tabs() {
        // The package's launch intent, so the screen starts as it would from the launcher.
        return start(MainTabActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The mine tab (page 3) of the given tabs, opened through ll_3. */
    private View mine(MainTabActivity tabs) {
        tabs.findViewById(R.id.ll_3).performClick();
        // An always-true condition only idles the main looper once, letting the tab switch attach
        // its fragment.
        Backend.waitFor(() -> true);
        // The mine tab is whichever attached fragment is a MsgFragment.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgFragment) return f.getView();
        }
        throw new AssertionError("no MsgFragment");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String toast() {
        // Only the most recent toast is returned; earlier ones cannot be checked.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The voice user as the backend holds it (its first SMS login creates it). */
    private UserDetaiBean user(String phone) throws Exception {
        // Each call repeats the SMS login, so it also reads back changes the app made at the
        // server, such as vip after a payment.
        return new Gson().fromJson(Backend.voiceUser(phone), UserDetaiBean.class);
    }

    private SmsLoginActivity askCode(SmsLoginActivity sms, String phone) {
        type(sms, R.id.et_phone, phone);
        sms.findViewById(R.id.tv_get_code).performClick();
        return sms;
    }

    private static boolean logged(String msg) {
        // Matches a whole message logged under the tag hao. It is used where an outcome shows only
        // in the log.
        return ShadowLog.getLogsForTag("hao").stream().anyMatch(l -> msg.equals(l.msg));
    }

    /** The membership screen of a new non-VIP user, its plans loaded and its video playing. */
    private BecomeMemberActivity memberScreen(boolean throughMineTab) throws Exception {
        BecomeMemberActivity m;
        if (throughMineTab) {
            // Saved under the key user, so the tabs start logged in as this user.
            SharePreferenceUtils.put(app, "user", new Gson().toJson(user(PHONE)));
            mine(tabs()).findViewById(R.id.fl_person).performClick();
            m = next(BecomeMemberActivity.class);
        } else {
            // Direct route: sets only the static field, with no saved preference.
            MyApplication.mUserData = user(PHONE);
            m = start(BecomeMemberActivity.class, null);
        }
        RecyclerView rv = m.findViewById(R.id.rv_member_data);
        // Three laid-out children means the plan list has loaded.
        Backend.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
        assertTrue(((VideoView) m.findViewById(R.id.player)).isPlaying());
        return m;
    }

    @Test
    public void smsLoginFromTheMineTabOpensTheTabsAndSurvivesARestart() throws Exception {
        // While logged out, tapping the name opens MainActivity, whose btn_register leads to the
        // SMS login.
        mine(tabs()).findViewById(R.id.tv_name).performClick();
        next(MainActivity.class).findViewById(R.id.btn_register).performClick();
        SmsLoginActivity sms = askCode(next(SmsLoginActivity.class), PHONE);
        TextView getCode = sms.findViewById(R.id.tv_get_code);
        // The code request has succeeded once the button shows the retry countdown.
        Backend.waitFor(() -> getCode.getText().toString().endsWith("秒后重试"));
        assertFalse(getCode.isEnabled());

        // Reads the code the server generated, as the SMS would deliver it.
        type(sms, R.id.et_code, Backend.sms(PHONE));
        sms.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(sms::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(PHONE, MyApplication.mUserData.name);

        // Cleared so the next MainTabActivity has to restore the user from what the login saved,
        // not from memory.
        MyApplication.mUserData = null;
        MainTabActivity restarted = next(MainTabActivity.class);
        assertEquals(PHONE, MyApplication.mUserData.name);
        assertEquals("用户5678", text(mine(restarted), R.id.tv_name));
    }

    @Test
    public void smsLoginRefusesAShortPhoneAnEmptyCodeAndAWrongCode() throws Exception {
        // Ten digits, one fewer than PHONE, is refused before any request is sent.
        SmsLoginActivity sms = askCode(start(SmsLoginActivity.class, null), "1391234567");
        assertEquals("请输入正确的手机号", toast());

        sms.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", toast());

        askCode(sms, PHONE);
        Backend.waitFor(() -> "验证码发送成功".equals(toast()));
        // Appending a digit makes the code wrong. The screen must stay open and no user may be
        // set.
        type(sms, R.id.et_code, Backend.sms(PHONE) + "1");
        sms.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(() -> "验证码不正确".equals(toast()));
        assertFalse(sms.isFinishing());
        assertNull(MyApplication.mUserData);
    }

    @Test
    public void mineTabShowsTheVipDateAndLogsOut() throws Exception {
        // The server holds this phone as a VIP with a vip_date.
        UserDetaiBean vip = user("13800000001");
        SharePreferenceUtils.put(app, "user", new Gson().toJson(vip));
        View mine = mine(tabs());
        assertEquals("会员用户", text(mine, R.id.tv_name));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_vip).getVisibility());
        assertEquals(vip.vip_date, text(mine, R.id.tv_vip));
        mine.findViewById(R.id.fl_kh).performClick();
        assertEquals("请联系客服QQ100000001", toast());
        mine.findViewById(R.id.fl_zx).performClick();
        assertEquals("请联系QQ:100000001", toast());

        // Logout must clear the in-memory user and the saved preference, reset the labels and open
        // MainActivity.
        mine.findViewById(R.id.tv_out_login).performClick();
        assertNull(MyApplication.mUserData);
        assertFalse(SharePreferenceUtils.contains(app, "user"));
        assertEquals("请登录", text(mine, R.id.tv_name));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_vip).getVisibility());
        next(MainActivity.class);
    }

    @Test
    public void aPastVipDateDowngradesToNonVipAndHidesTheDate() throws Exception {
        UserDetaiBean u = user("13800000001");
        // A past expiry. The tab is expected to set vip to 0 on this same object, which the
        // assertion reads through u.
        u.vip_date = "2020-01-01 00:00";
        MyApplication.mUserData = u;
        View mine = mine(tabs());
        assertEquals(0, u.vip);
        assertEquals(View.GONE, mine.findViewById(R.id.tv_vip).getVisibility());
    }

    @Test
    public void suggestionNeedsTextThenThanksAndCloses() {
        mine(tabs()).findViewById(R.id.fl_sug).performClick();
        SuggestionActivity sug = next(SuggestionActivity.class);
        // An empty suggestion is refused and the screen stays open.
        sug.findViewById(R.id.btn).performClick();
        assertEquals("请输入", toast());
        assertFalse(sug.isFinishing());
        type(sug, R.id.et, "变声很好玩");
        sug.findViewById(R.id.btn).performClick();
        assertEquals("我们已收到，感谢您的反馈", toast());
        assertTrue(sug.isFinishing());
    }

    @Test
    public void agreementLoadsTheAgreementPage() {
        mine(tabs()).findViewById(R.id.fl_xy).performClick();
        XyActivity xy = next(XyActivity.class);
        assertEquals("http://203.0.113.10:9082/ysxy.html", shadowOf((WebView) xy.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void membershipPlansAlipayUnpaidThenAConfirmedPaymentMakesVip() throws Exception {
        BecomeMemberActivity m = memberScreen(true);
        RecyclerView rv = m.findViewById(R.id.rv_member_data);
        // The plans are the adapter's own list, so selection changes show up in it.
        List<VipBean> plans = ((MemberDataAdapter) rv.getAdapter()).getData();
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertTrue(plans.get(0).select);
        // Tapping the second plan moves the single selection to it.
        rv.getChildAt(1).performClick();
        assertFalse(plans.get(0).select);
        assertTrue(plans.get(1).select);

        // The test expects this pay attempt to fail and log 支付失败, with vip still 0 in memory and
        // at the server.
        m.findViewById(R.id.tv_login).performClick();
        Backend.waitFor(() -> logged("支付失败"));
        assertEquals(0, MyApplication.mUserData.vip);
        assertEquals(0, user(PHONE).vip);

        // A PayEvent carrying 1 counts as a confirmed payment and must grant VIP.
        EventBus.getDefault().post(new PayEvent(1));
        Backend.waitFor(() -> MyApplication.mUserData.vip == 1);
        LocalDateTime until = LocalDateTime.parse(MyApplication.mUserData.vip_date, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        // The expiry must be three months from now to within two minutes. Example: a payment at
        // 10:00 must give an expiry at about 10:00 three months later. The app's date must also
        // equal the server's.
        assertTrue(Duration.between(LocalDateTime.now().plusMonths(3), until).abs().toMinutes() < 2);
        assertEquals(MyApplication.mUserData.vip_date, user(PHONE).vip_date);

        m.findViewById(R.id.tv_xy).performClick();
        // tv_xy shows the membership terms in a dialog.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv).startsWith("1. 会员服务"));
    }

    @Test
    public void weChatPayFailsAndNoPaymentSucceedsByItself() throws Exception {
        BecomeMemberActivity m = memberScreen(false);
        // rb2 selects WeChat pay.
        m.findViewById(R.id.rb2).performClick();
        // Set to a marker first. The assertion below then proves APP_ID was overwritten by the
        // order's appid, which equals the value Constants starts with.
        Constants.APP_ID = "wx1";
        m.findViewById(R.id.tv_login).performClick();
        // Without WeChat installed, the failure is only logged: nothing is paid and no vip_date
        // appears at the server.
        Backend.waitFor(() -> logged("BecomeMemberActivity failed():未安装微信"));
        assertEquals("wx0000000000000000", Constants.APP_ID);
        assertEquals(0, MyApplication.mUserData.vip);
        assertEquals(0, user(PHONE).vip);
        assertNull(user(PHONE).vip_date);
    }

    @Test
    public void refreshBroadcastRegistersTheAppWithWeChat() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The manifest must register AppRegister for this action.
        assertEquals(AppRegister.class.getName(), app.getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
        app.sendBroadcast(refresh);
        Backend.waitFor(() -> true);
        // Index 0 is the refresh broadcast this test sent; index 1 is the registration broadcast
        // AppRegister sent in reply.
        Intent reg = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", reg.getAction());
        // The registration message must carry the current APP_ID.
        assertEquals("weixin://registerapp?appid=" + Constants.APP_ID, reg.getStringExtra("_mmessage_content"));
    }
}
