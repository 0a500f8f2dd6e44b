/*
 * Drives the doctor and patient screens end to end under Robolectric against a backend made fresh
 * for each test. Each test logs in through MainActivity, follows every started intent with next(),
 * and checks both the views and what the backend stores. build() records every controller so
 * tearDown can take each activity down. Asynchronous work is awaited with Backend.waitFor, often
 * combined with httpIdle, which reads the app's shared OkHttp dispatcher and the main looper.
 * Stored state is read out of band through call(), token() and field(), which log in afresh as the
 * doctor and fetch a user's record by uid.
 */
package com.example.zuizhongban;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.king.signature.PaintActivity;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhouyou.http.request.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

/** The doctor / patient part, started from the account login as the seed users. */
@RunWith(RobolectricTestRunner.class)
public class DoctorTest {
    /**
     * A client of its own with its own dispatcher, so the test's synchronous reads and writes
     * never count as the app's calls in httpIdle.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Every controller built in a test, in build order; tearDown walks it so no activity outlives
     * its test.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() {
        // A new server per test, so stored fields such as msg, description and labeled_image start
        // from the seed. The handle is kept for the tests that synchronize on it.
        server = Backend.fresh();
        // Cleared so getTextOfLatestToast only ever reads toasts raised in this test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) {
            // The lifecycle is walked back in the order Android allows: pause, then stop, then
            // destroy.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void loginOpensPrepareForTheDoctorAndResultForAPatient() {
        loginTo("doctor", PrepareActivity.class);
        UserBean doctor = MyApplication.mUserBean;
        assertEquals("doctor", doctor.getUser().getName());
        assertEquals(1, doctor.getUser().getRole());
        // The token the app stored must work against the backend, and the seed doctor's record has
        // uid 1.
        assertEquals(1, user(1, doctor.getAccess_token()).get("uid").getAsInt());
        // A second login in the same test replaces MyApplication.mUserBean. patient1 is uid 2 with
        // role 0 and lands on ResultActivity instead.
        loginTo("patient1", ResultActivity.class);
        assertEquals(2, MyApplication.mUserBean.getUser().getUid());
        assertEquals(0, MyApplication.mUserBean.getUser().getRole());
    }

    @Test
    public void pickedPatientsImagesReachPrepare() {
        PrepareActivity prepare = loginTo("doctor", PrepareActivity.class);
        // fl1 opens the member list. The patients arrive asynchronously, so the test waits until
        // both rows are laid out before reading their names.
        prepare.findViewById(R.id.fl1).performClick();
        SelectMemberActivity members = next(prepare, SelectMemberActivity.class);
        RecyclerView rv = members.findViewById(R.id.rv);
        Backend.waitFor(() -> rv.getChildCount() == 2);
        assertEquals("patient1", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals("patient2", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_item_name)).getText().toString());
        rv.getChildAt(0).performClick();
        SelectPicActivity pics = next(members, SelectPicActivity.class);
        RecyclerView grid = pics.findViewById(R.id.rv);
        Backend.waitFor(() -> grid.getChildCount() == 2);
        // Each image is compared by the top-left pixel that pixel() reads against its expected
        // colour, which also checks their order.
        assertEquals(0xFFFF0000, pixel(grid.getChildAt(0).findViewById(R.id.iv)));
        assertEquals(0xFF00AA00, pixel(grid.getChildAt(1).findViewById(R.id.iv)));
        // Confirming with tv1 finishes both pickers and hands the two images back to
        // PrepareActivity. There tv_y1 and tv_y2 become GONE, and the images fill iv1 and iv2 in
        // the same order.
        pics.findViewById(R.id.tv1).performClick();
        assertTrue(pics.isFinishing() && members.isFinishing());
        assertEquals(View.GONE, prepare.findViewById(R.id.tv_y1).getVisibility());
        assertEquals(View.GONE, prepare.findViewById(R.id.tv_y2).getVisibility());
        assertEquals(0xFFFF0000, pixel(prepare.findViewById(R.id.iv1)));
        assertEquals(0xFF00AA00, pixel(prepare.findViewById(R.id.iv2)));
    }

    @Test
    public void fusedResultIsSignedAndStoredAsLabeledImage() throws IOException {
        PrepareActivity prepare = loginTo("doctor", PrepareActivity.class);
        // Fusing before any pick only toasts. After pick(), the same tv1 click starts the fusion,
        // and fl_sign becomes visible once its answer has arrived.
        prepare.findViewById(R.id.tv1).performClick();
        assertEquals("请先选择需要融合的图片", ShadowToast.getTextOfLatestToast());
        pick(prepare);
        prepare.findViewById(R.id.tv1).performClick();
        View sign = prepare.findViewById(R.id.fl_sign);
        Backend.waitFor(() -> sign.getVisibility() == View.VISIBLE);
        assertEquals(0xFF0000FF, pixel(prepare.findViewById(R.id.iv3)));
        prepare.findViewById(R.id.tv_sign).performClick();
        PaintActivity paint = next(prepare, PaintActivity.class);
        // PaintActivity gets the patient's stored result_image as its image extra, so the fusion
        // result was already saved on uid 2 before signing.
        assertEquals(field(2, "result_image"), paint.getIntent().getStringExtra("image"));
        // The paint screen is reached through its layout: the second child of the content root is
        // a Button, and clicking it leaves a result intent carrying the saved file's path.
        ViewGroup root = (ViewGroup) ((ViewGroup) paint.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(1)).performClick();
        Intent data = shadowOf(paint).getResultIntent();
        // The two activities were built separately, so the RESULT_OK and PaintActivity's intent
        // are handed to PrepareActivity by hand, which starts its upload.
        shadowOf(prepare).receiveResult(paint.getIntent(), Activity.RESULT_OK, data);
        Backend.waitFor(() -> field(2, "labeled_image") != null);
        // The stored labeled_image must decode from Base64 to exactly the bytes of the file
        // PaintActivity saved.
        assertArrayEquals(Files.readAllBytes(Paths.get(data.getStringExtra("path"))),
                Base64.decode(field(2, "labeled_image"), Base64.DEFAULT));
    }

    @Test
    public void diagnosisIsStoredForThePatient() {
        PrepareActivity prepare = pick(loginTo("doctor", PrepareActivity.class));
        // An empty diagnosis is refused with a toast.
        diagnose(prepare, "");
        assertEquals("请输入诊断结果", ShadowToast.getTextOfLatestToast());
        diagnose(prepare, "双肺未见异常");
        Backend.waitFor(() -> "诊断提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The diagnosis lands on the patient's record together with the doctor's name and a
        // timestamp in yyyy-MM-dd HH:mm:ss form.
        assertEquals("双肺未见异常", field(2, "description"));
        assertEquals("doctor", field(2, "doctor"));
        assertTrue(field(2, "date").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void doctorsMessageReachesThePatientsChat() {
        PrepareActivity prepare = pick(loginTo("doctor", PrepareActivity.class));
        diagnose(prepare, "双肺未见异常");
        // write() has already waited until the doctor's stored msg holds this line.
        ChatActivity chat = write(prepare, "请按时复诊");
        // A line of spaces only counts as empty and just toasts.
        send(chat, "  ");
        assertEquals("发送消息不能为空", ShadowToast.getTextOfLatestToast());
        // The patient's report must name the doctor before patientChat() can open the chat from
        // it, so the diagnosis is awaited first.
        Backend.waitFor(() -> "doctor".equals(field(2, "doctor")));

        ChatActivity patientChat = patientChat();
        RecyclerView rv = patientChat.findViewById(R.id.rv_chat);
        Backend.waitFor(() -> rv.getChildCount() == 1);
        // On the patient's side the doctor's line belongs to the other party (view type 0) and
        // shows the sender's name.
        assertEquals(0, rv.getChildViewHolder(rv.getChildAt(0)).getItemViewType());
        assertEquals("请按时复诊", text(rv.getChildAt(0).findViewById(R.id.txt_chat)));
        assertEquals("doctor", text(rv.getChildAt(0).findViewById(R.id.txt_pation_name)));
    }

    @Test
    public void twoLinesSentBackToBackInANewConversationStayOneEntry() {
        // No diagnosis is made here, so this is the doctor's first stored conversation.
        PrepareActivity prepare = pick(loginTo("doctor", PrepareActivity.class));
        prepare.findViewById(R.id.tv_chat).performClick();
        ChatActivity chat = next(prepare, ChatActivity.class);
        // Each send waits for the app's calls and main-thread callbacks to settle, so the first
        // line is stored before the second is sent. The test checks that the second line is
        // appended to the same entry rather than starting another.
        Backend.waitFor(DoctorTest::httpIdle);
        send(chat, "周三下午三点复诊");
        Backend.waitFor(() -> field(1, "msg") != null && httpIdle());
        send(chat, "记得空腹");
        Backend.waitFor(() -> field(1, "msg").contains("记得空腹") && httpIdle());
        // storedLines() insists on exactly one conversation entry, and its content must hold both
        // lines in send order.
        ChatContentBean[] lines = storedLines();
        assertEquals(2, lines.length);
        assertEquals("周三下午三点复诊", lines[0].getContent());
        assertEquals("记得空腹", lines[1].getContent());
        prepare.findViewById(R.id.iv_chat).performClick();
        RecyclerView rv = next(prepare, ChatListActivity.class).findViewById(R.id.rv_chat);
        // The chat list, which is built from the stored conversations, must show the single entry
        // once.
        Backend.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void linesBothSidesSendBetweenTwoPollsAreAllKept() {
        PrepareActivity prepare = pick(loginTo("doctor", PrepareActivity.class));
        // The doctor's bean is kept because patientChat() logs in as patient1 and replaces
        // MyApplication.mUserBean.
        UserBean doctor = MyApplication.mUserBean;
        diagnose(prepare, "双肺未见异常");
        Backend.waitFor(() -> "诊断提交成功".equals(ShadowToast.getTextOfLatestToast()));
        prepare.findViewById(R.id.tv_chat).performClick();
        ChatActivity doctorChat = next(prepare, ChatActivity.class);
        ChatActivity patientChat = patientChat();
        UserBean patient = MyApplication.mUserBean;
        Backend.waitFor(DoctorTest::httpIdle);
        // Both chat screens run in one process with one MyApplication.mUserBean, so it is set to
        // the sender before each send.
        MyApplication.mUserBean = doctor;
        send(doctorChat, "今天感觉怎么样");
        Backend.waitFor(() -> field(1, "msg") != null && httpIdle());
        MyApplication.mUserBean = patient;
        send(patientChat, "好多了");
        Backend.waitFor(() -> field(1, "msg").contains("好多了") && httpIdle());
        // Both lines end up in the one conversation entry in send order, so the patient's send
        // kept the doctor's line.
        ChatContentBean[] lines = storedLines();
        assertEquals(2, lines.length);
        assertEquals("今天感觉怎么样", lines[0].getContent());
        assertEquals("好多了", lines[1].getContent());
    }

    @Test
    public void chatListOpensTheChatWithTheWrittenPatient() {
        PrepareActivity prepare = pick(loginTo("doctor", PrepareActivity.class));
        // The written line creates the conversation that the chat list then shows under the
        // patient's name.
        write(prepare, "你好");
        prepare.findViewById(R.id.iv_chat).performClick();
        ChatListActivity list = next(prepare, ChatListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_chat);
        Backend.waitFor(() -> rv.getChildCount() == 1);
        assertEquals("patient1", text(rv.getChildAt(0).findViewById(R.id.tv_name)));
        rv.getChildAt(0).performClick();
        ChatActivity chat = next(list, ChatActivity.class);
        // The list opens the chat with the patient's uid, 2, as the id extra.
        assertEquals(2, chat.getIntent().getIntExtra("id", 0));
        RecyclerView msgs = chat.findViewById(R.id.rv_chat);
        Backend.waitFor(() -> msgs.getChildCount() == 1);
        // Seen from the doctor's side, his own line has view type 1.
        assertEquals(1, msgs.getChildViewHolder(msgs.getChildAt(0)).getItemViewType());
        assertEquals("你好", text(msgs.getChildAt(0).findViewById(R.id.txt_chat)));
    }

    @Test
    public void patientSeesTheReportBannerAndZoomsAPage() {
        // The report is written straight to the backend with the doctor's token. labeled_image
        // reuses uid 3's image1 and image2 is JSON null. The banner is then expected to show three
        // pages in the colour order checked below.
        JsonObject report = new JsonObject();
        report.addProperty("uid", "2");
        report.addProperty("labeled_image", field(3, "image1"));
        report.add("image2", null);
        report.addProperty("description", "双肺未见异常");
        report.addProperty("doctor", "doctor");
        report.addProperty("date", "2024-05-06 10:00:00");
        call("api/update", report.toString(), token());

        ResultActivity result = loginTo("patient1", ResultActivity.class);
        assertEquals("双肺未见异常", text(result.findViewById(R.id.tv1)));
        assertEquals("doctor", text(result.findViewById(R.id.tv2)));
        assertEquals("2024-05-06 10:00:00", text(result.findViewById(R.id.tv3)));
        // The banner's first child is its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) result.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        int[] colours = {0xFFFFFF00, 0xFFFF0000, 0xFF0000FF};
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], pixel(page(pager, i).findViewById(R.id.banner_image)));
        }
        View fl_big = result.findViewById(R.id.fl_big);
        // Clicking page 1 opens fl_big with that page's image in photoView. Back then only closes
        // the zoom and is consumed, leaving the activity running.
        page(pager, 1).performClick();
        assertEquals(View.VISIBLE, fl_big.getVisibility());
        assertEquals(0xFFFF0000, pixel(result.findViewById(R.id.photoView)));
        assertTrue(result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, fl_big.getVisibility());
        assertFalse(result.isFinishing());
        // The last built controller is this ResultActivity, and it goes through pause and resume
        // before the timed check. Three idle seconds must advance the pager by one page, wrapping
        // after the last: shown 1 becomes 2, and shown 2 becomes 0.
        built.get(built.size() - 1).pause().resume();
        int shown = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals((shown + 1) % 3, pager.getCurrentItem());
    }

    @Test
    public void emptyFieldsWrongPasswordAndMissingOrWrongTokenAreRefused() {
        // An empty account, a blank account and an empty password each get the same toast. Toasts
        // are reset between rounds so each check reads its own round.
        MainActivity main = build(MainActivity.class, null);
        for (String[] fields : new String[][]{{"", ""}, {" ", "123456"}, {"doctor", ""}}) {
            ShadowToast.reset();
            type(main, fields[0], fields[1]);
            assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        }
        // A wrong password reaches the backend. The failure leaves no user, keeps MainActivity
        // open and starts nothing.
        type(main, "doctor", "654321");
        Backend.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MyApplication.mUserBean);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // bean() gives a doctor with no token, then one with an unknown token. The member list and
        // the picture list built under them stay empty, and the picker's tv1 stays visible.
        MyApplication.mUserBean = bean(null);
        RecyclerView members = build(SelectMemberActivity.class, null).findViewById(R.id.rv);
        MyApplication.mUserBean = bean("wrong");
        UserListBean.UsersBean patient = new UserListBean.UsersBean();
        patient.setUid(2);
        SelectPicActivity pics = build(SelectPicActivity.class, new Intent().putExtra("bean", patient));
        Backend.waitFor(DoctorTest::httpIdle);
        assertEquals(0, members.getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) pics.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pics.findViewById(R.id.tv1).getVisibility());
    }

    @Test
    public void chatBeforeAPickAndConfirmBeforeTheImagesArriveOnlySaySo() {
        PrepareActivity prepare = loginTo("doctor", PrepareActivity.class);
        // Opening the chat before a patient is picked only toasts and starts no activity.
        prepare.findViewById(R.id.tv_chat).performClick();
        assertEquals("请先选择患者", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(prepare).getNextStartedActivity());
        UserListBean.UsersBean patient = new UserListBean.UsersBean();
        patient.setUid(2);
        SelectPicActivity pics;
        // Inside the lock the picture request cannot be answered, so the confirm click meets an
        // empty list, toasts and leaves the picker open.
        synchronized (server) {
            pics = build(SelectPicActivity.class, new Intent().putExtra("bean", patient));
            pics.findViewById(R.id.tv1).performClick();
        }
        assertEquals("未获取到图片信息", ShadowToast.getTextOfLatestToast());
        assertFalse(pics.isFinishing());
    }

    @Test
    public void aDiagnosisOrMessageThatFailsTwiceIsReportedAndNotSentAgain() {
        PrepareActivity prepare = pick(loginTo("doctor", PrepareActivity.class));
        // The working bean is kept so it can be restored after the expired token has made both
        // requests fail.
        UserBean good = MyApplication.mUserBean;
        prepare.findViewById(R.id.tv_chat).performClick();
        ChatActivity chat = next(prepare, ChatActivity.class);
        // With an expired token the diagnosis fails. The test expects the failure toast with the
        // dialog still showing its text.
        MyApplication.mUserBean = bean("expired");
        diagnose(prepare, "复查");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> "诊断提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // A message sent with the bad token also fails and toasts, and the doctor's msg stays
        // unset.
        send(chat, "明天见");
        Backend.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()) && httpIdle());
        assertNull(field(1, "msg"));
        MyApplication.mUserBean = good;
        // Confirming the still-open dialog with the good token submits the same text again, closes
        // the dialog and stores the diagnosis.
        dialog.findViewById(R.id.tv_confirm).performClick();
        Backend.waitFor(() -> "诊断提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("复查", field(2, "description"));
    }

    @Test
    public void aFailedRequestIsSentOnceMoreAndItsAnswerUsed() {
        PrepareActivity prepare = pick(loginTo("doctor", PrepareActivity.class));
        UserBean good = MyApplication.mUserBean;
        RecyclerView rv;
        // The backend answers nothing while its lock is held, so the token is back before the 401.
        synchronized (server) {
            MyApplication.mUserBean = bean("expired");
            diagnose(prepare, "复查");
            prepare.findViewById(R.id.fl1).performClick();
            rv = next(prepare, SelectMemberActivity.class).findViewById(R.id.rv);
            MyApplication.mUserBean = good;
        }
        // Both requests were made with the expired token, yet their answers are still used once
        // the good bean is back: the diagnosis is stored and the member list fills.
        Backend.waitFor(() -> "复查".equals(field(2, "description")));
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 2);
    }

    /**
     * setup() creates, starts, resumes and shows the activity. The controller is recorded for
     * tearDown.
     */
    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        built.add(c);
        return c.get();
    }

    /**
     * Takes the next intent that from started off its queue and fails unless it targets cls. The
     * activity is then built from that intent so its extras carry over.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return build(cls, intent);
    }

    /**
     * Fills both fields and clicks login; the toast or navigation that follows is left to the
     * caller.
     */
    private void type(MainActivity main, String account, String password) {
        ((EditText) main.findViewById(R.id.et_account)).setText(account);
        ((EditText) main.findViewById(R.id.et_password)).setText(password);
        main.findViewById(R.id.btn_Login).performClick();
    }

    /**
     * Uses the seed password. MainActivity only finishes on a successful login, so waiting for
     * isFinishing marks the end of the login before the next screen is built.
     */
    private <T extends Activity> T loginTo(String name, Class<T> cls) {
        MainActivity main = build(MainActivity.class, null);
        type(main, name, "123456");
        Backend.waitFor(main::isFinishing);
        return next(main, cls);
    }

    /**
     * Picks the first patient through fl2 and confirms once the grid has any image. It returns
     * prepare so calls can be chained.
     */
    private PrepareActivity pick(PrepareActivity prepare) {
        prepare.findViewById(R.id.fl2).performClick();
        SelectMemberActivity members = next(prepare, SelectMemberActivity.class);
        RecyclerView rv = members.findViewById(R.id.rv);
        Backend.waitFor(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        SelectPicActivity pics = next(members, SelectPicActivity.class);
        RecyclerView grid = pics.findViewById(R.id.rv);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        pics.findViewById(R.id.tv1).performClick();
        return prepare;
    }

    /** patient1's chat with the doctor, opened from the report once the doctor is fetched. */
    private ChatActivity patientChat() {
        // Clicking tv2 before the report has loaded may start nothing, so the click is repeated
        // inside the wait until an activity is queued. peek leaves that intent for next().
        ResultActivity result = loginTo("patient1", ResultActivity.class);
        Backend.waitFor(() -> {
            result.findViewById(R.id.tv2).performClick();
            return shadowOf(result).peekNextStartedActivity() != null;
        });
        return next(result, ChatActivity.class);
    }

    /**
     * The dialog tv_result opens is found as the latest shown; the text is typed and confirmed.
     */
    private void diagnose(PrepareActivity prepare, String text) {
        prepare.findViewById(R.id.tv_result).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_dialog_ident_name)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private ChatActivity write(PrepareActivity prepare, String text) {
        prepare.findViewById(R.id.tv_chat).performClick();
        ChatActivity chat = next(prepare, ChatActivity.class);
        send(chat, text);
        // The null check comes first because msg is unset until the first line is stored.
        Backend.waitFor(() -> field(1, "msg") != null && field(1, "msg").contains(text));
        return chat;
    }

    private void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.bar_edit_text)).setText(text);
        chat.findViewById(R.id.text_send).performClick();
    }

    /**
     * Selects the page without animation and lets layout run. The child is then found by its left
     * edge, position times the pager width, since child index need not match page index. For
     * example, page 2 of a 1080-wide pager sits at left 2160.
     */
    private View page(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads pixel (0, 0); anything but a BitmapDrawable throws ClassCastException.
     */
    private static int pixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Builds a doctor (uid 1, role 1) with the given token. A null token is written as JSON null
     * rather than the string "null".
     */
    private static UserBean bean(String token) {
        return new Gson().fromJson("{\"access_token\":" + (token == null ? "null" : "\"" + token + "\"")
                + ",\"user\":{\"uid\":1,\"name\":\"doctor\",\"role\":1}}", UserBean.class);
    }

    /** No request of the app is on its way and no answer is waiting for the main thread. */
    private static boolean httpIdle() {
        try {
            // BaseRequest's private static CLIENT holds the app's client. Its dispatcher counts
            // both running and queued calls, synchronous ones included.
            Field f = BaseRequest.class.getDeclaredField("CLIENT");
            f.setAccessible(true);
            Dispatcher d = ((OkHttpClient) f.get(null)).dispatcher();
            return d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of reading as idle.
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a GET, or a POST when json is given, with a bearer header only when a token is given.
     * The body is parsed as a JSON object, and a body that is not an object throws.
     */
    private static JsonObject call(String path, String json, String token) {
        Request.Builder b = new Request.Builder().url(Constants.BASE_URL + path);
        if (token != null) {
            b.header("Authorization", "Bearer " + token);
        }
        if (json != null) {
            b.post(RequestBody.create(json, MediaType.get("application/json")));
        }
        // try-with-resources closes the response, and with it the body.
        try (Response r = HTTP.newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Logs in as the doctor on every call, so each field() read costs a login plus a get_info
     * request.
     */
    private static String token() {
        return call("api/login", "{\"name\":\"doctor\",\"password\":\"123456\"}", null).get("access_token").getAsString();
    }

    /**
     * Returns the answer's user object, or null when the answer has none.
     */
    private static JsonObject user(int uid, String token) {
        return call("api/get_info?uid=" + uid, null, token).getAsJsonObject("user");
    }

    /** The lines of the doctor's one conversation as the backend holds them. */
    private static ChatContentBean[] storedLines() {
        // msg is a JSON array of conversation entries, and each entry's content is itself a JSON
        // string of lines, so it is parsed twice.
        ChatBean[] entries = new Gson().fromJson(field(1, "msg"), ChatBean[].class);
        assertEquals(1, entries.length);
        return new Gson().fromJson(entries[0].getContent(), ChatContentBean[].class);
    }

    private static String field(int uid, String name) {
        JsonElement e = user(uid, token()).get(name);
        // A missing field and a JSON null both read as null, so waits can test for a field's
        // arrival.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
