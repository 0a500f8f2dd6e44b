/*
 * Fetches info for the user passed as "bean" and shows that user's image1 and image2 in a
 * two-column grid. The tv1 confirm button posts the fetched UserBean on EventBus and closes the
 * screen. The button is hidden when image1 is missing or empty, when the result image is missing,
 * or when handling the response throws. The info request is retried once on error, and both
 * attempts handle success the same way.
 */
package com.example.zuizhongban;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectPicActivity extends AppCompatActivity {
    private RecyclerView rv;
    /**
     * The same list instance backs the adapter and is appended to by the response handler before
     * setNewData is called.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Null until an info response parses successfully. Once set, it is what the confirm tap posts.
     */
    private UserBean userBean;
    private TextView tv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);
        ImmersionBar.with(this).init();
        rv = findViewById(R.id.rv);
        tv1 = findViewById(R.id.tv1);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        SelectPicAdapter adapter = new SelectPicAdapter(R.layout.item_slelect_pic, list);
        rv.setAdapter(adapter);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts what userBean holds at tap time. Only a successful info response sets it,
                // so before that there is nothing to confirm.
                if (userBean == null) {
                    Toast.makeText(SelectPicActivity.this, "未获取到图片信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                EventBus.getDefault().post(userBean);
                finish();
            }
        });
        // The "bean" extra is required; getUid() is called on it without a null check.
        ListBean.UsersBean bean = (ListBean.UsersBean) getIntent().getSerializableExtra("bean");
        EasyHttp.get("/api/get_info")
                .params("uid", bean.getUid() + "")
                .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                .timeStamp(true)
                .execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {

                // 失败时重试一次
                // Second and last attempt; a further failure leaves the grid empty and tv1
                // visible.
                EasyHttp.get("/api/get_info")
                        .params("uid", bean.getUid() + "")
                        .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                        .timeStamp(true)
                        .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String o) {
                        try {
                            // userBean is assigned before the user and image checks, so it stays
                            // set even if a later step throws.
                            userBean = new Gson().fromJson(o, UserBean.class);
                            UserBean.UserDataBean user = userBean.getUser();
                            String image1 = user.getImage1();
                            String image2 = user.getImage2();
                            Log.e("hao", image1 + "---" + image2);
                            if (image1 != null && !"".equals(image1)) {
                                list.add(image1);
                                // image2 is added even when it is null or empty. The adapter skips
                                // null entries when binding.
                                list.add(image2);
                                adapter.setNewData(list);
                                // Confirm is hidden while the result image is missing or empty,
                                // with a wait message shown.
                                if (user.getResult_image() == null || "".equals(user.getResult_image())) {
                                    Toast.makeText(SelectPicActivity.this, "图片在上传处理中，请稍等几分钟再选择", Toast.LENGTH_SHORT).show();
                                    tv1.setVisibility(View.GONE);
                                }
                            } else {
                                // Without image1 there is nothing to choose from, so confirm is
                                // hidden.
                                tv1.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Log.e("hao", e.toString());
                            // Any exception here, for example a response without user data, hides
                            // confirm.
                            tv1.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String o) {
                try {
                    userBean = new Gson().fromJson(o, UserBean.class);
                    UserBean.UserDataBean user = userBean.getUser();
                    String image1 = user.getImage1();
                    String image2 = user.getImage2();
                    Log.e("hao", image1 + "---" + image2);
                    // Image1 must be non-null and non-empty; only then are both images shown. For
                    // example, image1 "abc" with image2 null gives two grid entries, the second
                    // left unbound.
                    if (image1 != null && !"".equals(image1)) {
                        list.add(image1);
                        list.add(image2);
                        adapter.setNewData(list);
                        // A missing or empty result image hides confirm and shows the wait
                        // message.
                        if (user.getResult_image() == null || "".equals(user.getResult_image())) {
                            Toast.makeText(SelectPicActivity.this, "图片在上传处理中，请稍等几分钟再选择", Toast.LENGTH_SHORT).show();
                            tv1.setVisibility(View.GONE);
                        }
                    } else {
                        tv1.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    tv1.setVisibility(View.GONE);
                }
            }
        });
    }
}
