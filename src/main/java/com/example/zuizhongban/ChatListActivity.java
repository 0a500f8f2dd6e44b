/*
 * Lists the logged-in user's conversations and opens one on tap. Every five seconds it fetches the
 * user's record from /api/get_info, parses its msg field as a JSON list of ChatBean and replaces
 * the adapter data with it. A tap starts ChatActivity with the user's own record as "bean" and the
 * tapped entry's user_id and user_nick as "id" and "name". Polling stops in onDestroy.
 */
package com.example.zuizhongban;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.zuizhongban.util.StringUtil;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatListActivity extends AppCompatActivity {
    /**
     * Current polling subscription, kept so onDestroy can stop it.
     */
    private Disposable mDisposable;
    private DocChatAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        //初始化沉浸式
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        RecyclerView rv_chat = findViewById(R.id.rv_chat);
        rv_chat.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DocChatAdapter(R.layout.item_chat_list,new ArrayList<>());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ChatBean> data = adapter.getData();
                // position indexes the adapter's current data, which the next poll may replace
                // with a new list.
                ChatBean chatBean = data.get(position);

                //跳转聊天页面
                // "bean" is the user's own record (the conversation lives in its msg), built as
                // PrepareActivity.tv_chat builds it; "id" and "name" are the partner's.
                UserListBean.UsersBean usersBean=new UserListBean.UsersBean();
                usersBean.setUid(MyApplication.mUserBean.getUser().getUid());
                usersBean.setName(MyApplication.mUserBean.getUser().getName());
                // msg comes from MyApplication's stored copy, which this screen's polling does not
                // update. ChatActivity parses it first and then replaces it with its own poll
                // results.
                usersBean.setMsg(MyApplication.mUserBean.getUser().getMsg());
                Intent intent = new Intent(ChatListActivity.this,ChatActivity.class);
                intent.putExtra("bean",usersBean).putExtra("id",chatBean.getUser_id()).putExtra("name",chatBean.getUser_nick());
                startActivity(intent);

            }
        });
        rv_chat.setAdapter(adapter);

        initTimer();
    }
    /**
     * Ticks at once and then every five seconds. Each tick is observed on the main thread, so
     * setNewData runs there.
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

                        //网络请求 得到当前用户信息
                        EasyHttp.get("/api/get_info")
                                .params("uid",MyApplication.mUserBean.getUser().getUid()+"")
                                .headers("Authorization","Bearer "+MyApplication.mUserBean.getAccess_token())
                                .timeStamp(true)
                                .execute(new SimpleCallBack<String>(){
                                    @Override
                                    public void onError(ApiException e) {
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        //得到json数据 拿出传过来的String
                                        try {
                                            UserBean userBean = new Gson().fromJson(response, UserBean.class);
                                            String msg = userBean.getUser().getMsg();
                                            // An empty msg returns early, so the previously shown
                                            // list stays in place rather than being cleared.
                                            if (StringUtil.isEmpty(msg)) {
                                                return;
                                            }
                                            Type type = new TypeToken<List<ChatBean>>() {}.getType();
                                            List<ChatBean> list = new Gson().fromJson(msg, type);
                                            // Replaces the whole list on each poll, so rows follow
                                            // the order of the stored JSON.
                                            adapter.setNewData(list);
                                        }
                                        catch (Exception e){
                                            // Unparseable JSON is only logged, and the list shown
                                            // before stays.
                                            Log.e("http",e.toString());
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Starts polling again with a new subscription once take's cap of ticks is
                        // reached.
                        initTimer();
                    }
                });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling when the screen closes. Only the latest subscription is held, which is
        // enough because a new one starts only after the previous one completes.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
