/*
 * Shows one conversation and sends messages in it. All conversations are stored as a JSON string
 * in the msg field of ysBean's user record: a list of ChatBean entries keyed by user_id, each
 * holding its messages as a second JSON list of ChatContentBean. The entry whose user_id equals
 * yhid is this conversation. The string is parsed once from the intent and reloaded every five
 * seconds, and a send shows the message locally, merges it into a fresh server copy and uploads
 * the whole list. Parsing, polling and sending all overwrite the shared list, chatBean, hasData
 * and clickPos.
 */
package com.example.zuizhongban;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ChatActivity extends AppCompatActivity {
    private RecyclerView rv_chat;
    private EditText bar_edit_text;
    private TextView text_send;
    private TextView tv_title;
    private Disposable mDisposable;
    /**
     * Every conversation parsed from the stored msg. The whole list is uploaded on send, so
     * entries for other users must be kept exactly as read.
     */
    private List<ChatBean> list;
    private ChatAdapter adapter;
    /**
     * user_id of this conversation's entry in list, taken from the intent extra "id" with 0 as
     * default.
     */
    private int yhid;
    /**
     * True once list holds an entry for yhid. It decides whether a send appends a new entry or
     * replaces the one at clickPos.
     */
    private boolean hasData;
    /**
     * Index of the yhid entry in list, set by the initial parse, by each poll and by mergeAndSend.
     */
    private int clickPos;
    /**
     * The yhid entry itself; its content field is the JSON text of the messages shown.
     */
    private ChatBean chatBean;
    private UserListBean.UsersBean bean;
    /**
     * Record whose msg holds the conversations. Its uid is used for both reading and updating, so
     * the conversation is stored only under that user.
     */
    private UserListBean.UsersBean ysBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        //初始化沉浸式
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        initView();
    }

    private void initView() {
        rv_chat = findViewById(R.id.rv_chat);
        bar_edit_text = findViewById(R.id.bar_edit_text);
        text_send = findViewById(R.id.text_send);
        tv_title = findViewById(R.id.tv_title);
        rv_chat.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter(new ArrayList<ChatContentBean>());
        rv_chat.setAdapter(adapter);
        String name = getIntent().getStringExtra("name");
        yhid = getIntent().getIntExtra("id", 0);
        // ysBean is dereferenced right below and in every request, so the starting intent must
        // carry "bean".
        ysBean = (UserListBean.UsersBean) getIntent().getSerializableExtra("bean");
        if (ysBean!=null){
            tv_title.setText(ysBean.getName());
        }
        String msg = ysBean.getMsg();
            //解析
            if (msg != null && !msg.equals("")) {
                try {
                    Type type = new TypeToken<List<ChatBean>>() {
                    }.getType();
                    list = new Gson().fromJson(msg, type);
                    // There is no break, so each match overwrites chatBean and clickPos and
                    // reloads the adapter, and the last entry for yhid wins. Example: with yhid 7
                    // at indexes 0 and 2, clickPos ends at 2.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getUser_id() == yhid) {
                            chatBean = list.get(i);
                            //如果有相关数据
                            hasData = true;
                            clickPos = i;

                            String content = chatBean.getContent();
                            if (content != null && !content.equals("")) {
                                Type type1 = new TypeToken<List<ChatContentBean>>() {
                                }.getType();
                                List<ChatContentBean> contentList = new Gson().fromJson(content, type1);
                                adapter.setNewData(contentList);
                                //滚动到底部
                                rv_chat.scrollToPosition(contentList.size()-1);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("hao", e.toString());
                }
            }

        //启动轮询
        initTimer();

        text_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = bar_edit_text.getText().toString().trim();
                // The text is trimmed first, so input of only spaces is rejected as well.
                if (s == null || s.equals("")) {
                    Toast.makeText(ChatActivity.this, "发送消息不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new message is appended to the adapter's data list and shown at once; the
                // next poll reloads it from the server copy.
                List<ChatContentBean> chatContentBeans = adapter.getData();
                // When no messages are shown, a new list is installed first. The add and
                // notifyItemInserted below then act on the adapter's own backing list.
                if (chatContentBeans == null || chatContentBeans.size() == 0) {
                    chatContentBeans = new ArrayList<>();
                    adapter.setNewData(chatContentBeans);
                }
                ChatContentBean chatContentBean = new ChatContentBean();
                chatContentBean.setContent(s);
                // Sender id and name come from the logged-in user, so MyApplication.mUserBean must
                // be set before a send.
                chatContentBean.setId(MyApplication.mUserBean.getUser().getUid());
                chatContentBean.setName(MyApplication.mUserBean.getUser().getName());
                chatContentBeans.add(chatContentBean);
                adapter.notifyItemInserted(chatContentBeans.size() - 1);


                    // With no stored entry for yhid, a new one is created from the partner id and
                    // the "name" extra.
                    if (chatBean == null) {
                        chatBean = new ChatBean();
                        chatBean.setUser_id(yhid);
                        chatBean.setUser_nick(name);
                    }

                // content is rebuilt as JSON from every message now shown, including the new one.
                chatBean.setContent(new Gson().toJson(chatContentBeans));

                if (list == null) {
                    list = new ArrayList<>();
                }

                // hasData decides append versus replace: a new conversation is appended once, and
                // later sends replace it at clickPos. clickPos must still index the yhid entry in
                // the current list, because a poll may have replaced list since.
                if (!hasData) {
                    list.add(chatBean);
                    hasData = true;
                    clickPos = list.size() - 1;

                } else {
                    list.set(clickPos,chatBean);
                }

                // Adds the message to the server's latest copy and uploads that list, overwriting the
                // stored msg for ysBean's uid.
                mergeAndSend(chatContentBean);

                bar_edit_text.setText("");
            }
        });
    }

    /**
     * Ticks at once and then every five seconds, and observeOn runs each tick and its adapter
     * update on the main thread. The subscription is kept in mDisposable so onDestroy can stop it.
     */
    private void initTimer() {
        //轮询
        Observable.interval(0, 5, TimeUnit.SECONDS)
                //设置总的循环次数，不设置的话默认不停发射
                .take(1000000000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {

                        //网络请求 得到医生信息
                        EasyHttp.get("/api/get_info")
                                .params("uid", ysBean.getUid() + "")
                                .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                                .timeStamp(true)
                                .execute(new SimpleCallBack<String>() {
                                    @Override
                                    public void onError(ApiException e) {
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        //得到json数据 拿出传过来的String
                                        try {
                                            // Each successful poll overwrites list, chatBean and
                                            // clickPos with the server copy. Any local change not
                                            // yet uploaded is replaced.
                                            UserBean userBean = new Gson().fromJson(response, UserBean.class);
                                            String msg = userBean.getUser().getMsg();
                                            ysBean.setMsg(msg);
                                                //解析
                                                Type type = new TypeToken<List<ChatBean>>() {
                                                }.getType();
                                                // Gson returns null for a null or empty msg, so
                                                // list.size() then throws and the catch only logs
                                                // it. list stays null until a send creates one.
                                                list = new Gson().fromJson(msg, type);
                                                for (int i = 0; i < list.size(); i++) {
                                                    if (list.get(i).getUser_id() == yhid) {
                                                        chatBean = list.get(i);
                                                        //如果有相关数据
                                                        hasData = true;
                                                        clickPos = i;

                                                        String content = chatBean.getContent();
                                                        if (content != null && !content.equals("")) {
                                                            Type type1 = new TypeToken<List<ChatContentBean>>() {
                                                            }.getType();
                                                            List<ChatContentBean> contentList = new Gson().fromJson(content, type1);
                                                            adapter.setNewData(contentList);
                                                            //滚动到底部
                                                            rv_chat.scrollToPosition(contentList.size() - 1);
                                                        }
                                                    }
                                                }
                                        } catch (Exception e) {
                                            Log.e("http", e.toString());
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // take caps the number of ticks; when the cap is reached, polling starts
                        // again with a fresh subscription.
                        initTimer();
                    }
                });
    }

    /**
     * Reads the stored conversations again and adds the new message to this conversation there,
     * so messages the other side sent since the last poll are kept, then uploads that list. If the
     * read fails, the local list is uploaded as it is.
     */
    private void mergeAndSend(ChatContentBean chatContentBean) {
        EasyHttp.get("/api/get_info")
                .params("uid", ysBean.getUid() + "")
                .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                .timeStamp(true)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        requestSend();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            String msg = new Gson().fromJson(response, UserBean.class).getUser().getMsg();
                            List<ChatBean> latest = new ArrayList<>();
                            if (msg != null && !msg.equals("")) {
                                latest = new Gson().fromJson(msg, new TypeToken<List<ChatBean>>() {
                                }.getType());
                            }
                            // As when parsing, the last entry for yhid is this conversation.
                            ChatBean latestBean = null;
                            for (ChatBean bean : latest) {
                                if (bean.getUser_id() == yhid) {
                                    latestBean = bean;
                                }
                            }
                            List<ChatContentBean> chatContentBeans = new ArrayList<>();
                            // With no server entry for yhid, the local chatBean is appended.
                            // Because chatContentBeans starts empty here, its content is rewritten
                            // below to hold only the new message.
                            if (latestBean == null) {
                                latestBean = chatBean;
                                latest.add(latestBean);
                            } else if (latestBean.getContent() != null && !latestBean.getContent().equals("")) {
                                chatContentBeans = new Gson().fromJson(latestBean.getContent(), new TypeToken<List<ChatContentBean>>() {
                                }.getType());
                            }
                            // The message is added after the server's messages, so messages from
                            // the other side that arrived since the last poll stay before it.
                            chatContentBeans.add(chatContentBean);
                            latestBean.setContent(new Gson().toJson(chatContentBeans));
                            // The merged list becomes the local state, and clickPos points at its
                            // yhid entry so that later sends replace that entry.
                            list = latest;
                            chatBean = latestBean;
                            hasData = true;
                            clickPos = latest.lastIndexOf(latestBean);
                            // The screen now shows the merged messages in place of the list the
                            // send handler appended to.
                            adapter.setNewData(chatContentBeans);
                            rv_chat.scrollToPosition(chatContentBeans.size() - 1);
                        } catch (Exception e) {
                            Log.e("http", e.toString());
                        }
                        // Runs after both a parsed response and a parse failure. After a failure,
                        // list is still the local list the send handler built.
                        requestSend();
                    }
                });
    }

    /**
     * Uploads list as a JSON string inside a JSON body with keys msg and uid. msg is therefore
     * escaped JSON text rather than a nested array. Example: for uid 12, uid is sent as the string
     * "12".
     */
    private void requestSend() {
        //发送
        Map map = new HashMap();
        map.put("msg", new Gson().toJson(list));
        map.put("uid", ysBean.getUid()+"");
        EasyHttp.post("/api/update")
                .upJson(new Gson().toJson(map))
                .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                .timeStamp(true)
                .execute(new SimpleCallBack<String>() {
                    // First failure retries once. A second failure is reported, and nothing more is
                    // sent.
                    @Override
                    public void onError(ApiException e) {
                        //发送失败 再重试一次
                        //发送
                        EasyHttp.post("/api/update")
                                .upJson(new Gson().toJson(map))
                                .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                                .timeStamp(true)
                                .execute(new SimpleCallBack<String>() {
                                    @Override
                                    public void onError(ApiException e) {
                                        Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(String response) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling when the screen closes. Only the latest subscription is held, which covers
        // it because a new one starts only after the previous one completes.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
