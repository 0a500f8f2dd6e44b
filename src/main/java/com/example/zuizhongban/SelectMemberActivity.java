/*
 * Lists the users whose role is 0 in a two-column grid, and tapping one opens SelectPicActivity
 * with that entry as "bean". The screen is registered on EventBus from onCreate to onDestroy. Any
 * posted UserBean, such as the one SelectPicActivity posts on confirm, finishes it, so confirming
 * a picture closes both screens. The user list is requested once, with one retry on error.
 */
package com.example.zuizhongban;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectMemberActivity extends AppCompatActivity {
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_member);
        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first. onDestroy undoes it the same way.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        ImmersionBar.with(this).init();
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        // The grid starts with an empty list and is filled by setNewData once a response arrives.
        SelectMemberAdapter adapter = new SelectMemberAdapter(R.layout.item_slelect_member, new ArrayList<ListBean.UsersBean>());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the adapter's current data, so position indexes the filtered role-0
                // list rather than the raw response.
                ListBean.UsersBean users = (ListBean.UsersBean) adapter.getData().get(position);
                startActivity(new Intent(SelectMemberActivity.this, SelectPicActivity.class).putExtra("bean", users));
            }
        });
        rv.setAdapter(adapter);

        // First attempt. Its error handler issues one identical retry, and an error on the retry
        // leaves the grid empty.
        EasyHttp.get("/api/get_all_users")
                .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                .timeStamp(true)
                .execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // 失败时重试一次
                EasyHttp.get("/api/get_all_users")
                        .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                        .timeStamp(true)
                        .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String o) {
                        try {
                            ListBean listBean = new Gson().fromJson(o, ListBean.class);
                            // As on the first attempt, only users with role 0 are listed.
                            List<ListBean.UsersBean> list = new ArrayList<>();
                            for (ListBean.UsersBean usersBean : listBean.getUsers()) {
                                if (usersBean.getRole() == 0) {
                                    list.add(usersBean);
                                }
                            }
                            // Replaces the adapter data with the filtered list. Any exception in
                            // parsing is caught, and the grid keeps its previous contents.
                            adapter.setNewData(list);
                        } catch (Exception e) {

                        }

                    }
                });
            }

            @Override
            public void onSuccess(String o) {
                try {
                    ListBean listBean = new Gson().fromJson(o, ListBean.class);
                    List<ListBean.UsersBean> users = listBean.getUsers();
                    // A response without a users array leaves the grid empty.
                    if (users == null) {
                        return;
                    }
                    List<ListBean.UsersBean> list = new ArrayList<>();
                    for (ListBean.UsersBean usersBean : users) {
                        // Only role 0 is kept. For example, users with roles 0, 1, 0 give a grid
                        // of two tiles.
                        if (usersBean.getRole() == 0) {
                            list.add(usersBean);
                        }
                    }
                    adapter.setNewData(list);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread. The payload is not read; its arrival alone ends this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserBean userBean) {
        finish();
    }
}
