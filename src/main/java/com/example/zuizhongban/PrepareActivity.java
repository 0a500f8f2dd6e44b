/*
 * Works on one patient record picked in SelectMemberActivity. The pick arrives as a UserBean over
 * EventBus and fills the two source images, and the other actions depend on it. The fuse button
 * shows a loading dialog until a short Rx timer completes, then shows the record's result image
 * and reveals the signing area. Signing opens PaintActivity over that image with request code 100;
 * the returned PNG is Base64-encoded and posted to /api/update, and a typed diagnosis is posted
 * the same way from a dialog. Both uploads send the logged-in account's bearer token and are
 * retried once on error.
 */
package com.example.zuizhongban;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.king.signature.PaintActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.zuizhongban.util.HaoTimeUtil;
import com.example.zuizhongban.util.ImageUtil;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.raphets.roundimageview.RoundImageView;

public class PrepareActivity extends AppCompatActivity {

    private RoundImageView iv1;
    private RoundImageView iv2;
    private RoundImageView iv3;
    private ImageView iv_chat;
    private TextView tv_chat;
    private ImageView tv_y1;
    private ImageView tv_y2;
    private TextView tv1;
    private FrameLayout fl_sign;
    private TextView tv_sign;
    private TextView tv_result;
    private FrameLayout fl1;
    private FrameLayout fl2;

    /**
     * The patient picked last: null until onUserEvent runs, and replaced by each later pick.
     */
    private UserBean.UserDataBean user;
    /**
     * Holds the latest fuse timer subscription so onDestroy can dispose it before onComplete
     * touches views of a destroyed activity.
     */
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare);
        // Registered in onCreate and unregistered in onDestroy, so the subscription stays alive
        // while SelectMemberActivity is on top and the pick is delivered on return. The
        // isRegistered check avoids registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        ImmersionBar.with(this).init();
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        iv_chat = findViewById(R.id.iv_chat);
        tv1 = findViewById(R.id.tv1);
        fl_sign = findViewById(R.id.fl_sign);
        tv_sign = findViewById(R.id.tv_sign);
        tv_result = findViewById(R.id.tv_result);

        fl1 = findViewById(R.id.fl1);
        fl2 = findViewById(R.id.fl2);
        tv_y1 = findViewById(R.id.tv_y1);
        tv_y2 = findViewById(R.id.tv_y2);
        tv_chat=findViewById(R.id.tv_chat);

        iv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrepareActivity.this,ChatListActivity.class));
            }
        });

        // Both slots open the same picker. The chosen user comes back through onUserEvent.
        fl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrepareActivity.this, SelectMemberActivity.class));
            }
        });
        fl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrepareActivity.this, SelectMemberActivity.class));

            }
        });

        tv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    Toast.makeText(PrepareActivity.this, "请先选择患者", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The sender is the logged-in account from MyApplication.mUserBean, packed as a
                // UsersBean extra. The patient's uid and name travel as separate extras.
                UserListBean.UsersBean usersBean=new UserListBean.UsersBean();
                usersBean.setUid(MyApplication.mUserBean.getUser().getUid());
                usersBean.setName(MyApplication.mUserBean.getUser().getName());
                usersBean.setMsg(MyApplication.mUserBean.getUser().getMsg());
                startActivity(new Intent(PrepareActivity.this,ChatActivity.class).putExtra("bean",usersBean).putExtra("id",user.getUid()).putExtra("name",user.getName()));
            }
        });

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user is set only by onUserEvent, so nothing can run before a pick.
                if (user == null) {
                    Toast.makeText(PrepareActivity.this, "请先选择需要融合的图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                View view1 = LayoutInflater.from(PrepareActivity.this).inflate(R.layout.dialog_load, null);
                Dialog dialog = new Dialog(PrepareActivity.this, R.style.ActionSheetDialogStyle);
                Window window = dialog.getWindow();
                window.setContentView(view1);
                window.setGravity(Gravity.CENTER);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // interval(0, 1 s).take(2) emits at 0 s and at 1 s and then completes, so the
                // dialog stays up for about one second. observeOn is needed because interval ticks
                // on a background scheduler and onComplete touches views.
                Observable.interval(0, 1, TimeUnit.SECONDS).take(2)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposable = d;
                            }

                            @Override
                            public void onNext(Long aLong) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {
                                dialog.dismiss();
                                // The fused image comes from the picked record itself; no request
                                // is made here.
                                ImageUtil.setImage(user.getResult_image(),iv3);
                                fl_sign.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });

        tv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is what onActivityResult matches to upload the signed image.
                Intent intent = new Intent(PrepareActivity.this, PaintActivity.class);
                intent.putExtra("background", 0);
                intent.putExtra("crop", false); //是否需要裁剪
                intent.putExtra("format", "PNG"); //图片格式
                intent.putExtra("image", user.getResult_image()); //背景图路径
                startActivityForResult(intent, 100);
            }
        });

        tv_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View view1 = LayoutInflater.from(PrepareActivity.this).inflate(R.layout.dialog_update, null);
                EditText tv_dialog_ident_name = view1.findViewById(R.id.tv_dialog_ident_name);
                TextView tv_cancel = view1.findViewById(R.id.tv_cancel);
                TextView tv_confirm = view1.findViewById(R.id.tv_confirm);
                Dialog dialog = new Dialog(PrepareActivity.this, R.style.ActionSheetDialogStyle);
                Window window = dialog.getWindow();
                window.setContentView(view1);
                window.setGravity(Gravity.CENTER);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCanceledOnTouchOutside(false);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(tv_dialog_ident_name.getText().toString())){
                            Toast.makeText(PrepareActivity.this, "请输入诊断结果", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The dialog closes with the success toast once the server has the diagnosis.
                        // If the retry fails too, the dialog stays open with the text for another try.
                        Map<String, Object> updateBean = new HashMap<>();

                        // The body carries description (the typed text), doctor (the logged-in
                        // account's name), date (the current time as yyyy-MM-dd HH:mm:ss) and uid.
                        updateBean.put("description", tv_dialog_ident_name.getText().toString());

                        updateBean.put("doctor", MyApplication.mUserBean.getUser().getName());

                        updateBean.put("date", HaoTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

                        // Appending "" sends the uid as a JSON string whatever its type.
                        updateBean.put("uid", user.getUid()+"");


                        EasyHttp.post("/api/update")
                                .upJson(new Gson().toJson(updateBean))
                                .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                                .timeStamp(true)
                                .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                                // On failure the same body is sent once more.
                                EasyHttp.post("/api/update")
                                        .upJson(new Gson().toJson(updateBean))
                                        .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                                        .timeStamp(true)
                                        .execute(new SimpleCallBack<String>() {
                                    @Override
                                    public void onError(ApiException e) {
                                        // The toast reports the retry's failure only; the first
                                        // failure shows nothing.
                                        Toast.makeText(PrepareActivity.this, "诊断提交失败，请重试", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        dialog.dismiss();
                                        Toast.makeText(PrepareActivity.this, "诊断提交成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(String response) {
                                dialog.dismiss();
                                Toast.makeText(PrepareActivity.this, "诊断提交成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                // Listeners are set before show. A new dialog is built on every click, so earlier
                // text is not kept.
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for code 100 uploads; cancelling the signing screen sends
        // nothing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");  // 获取图片路径
            Log.i("king", path);
            // The signed file is decoded fully into memory, then encodeBitmapToBase64 compresses
            // it again as PNG.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            String s = encodeBitmapToBase64(bitmap);

            Map<String, Object> updateBean = new HashMap<>();

            // This body carries only labeled_image and uid.
            updateBean.put("labeled_image", s);

            updateBean.put("uid", user.getUid()+"");


            // Success is silent; only a failure of the retry shows a toast.
            EasyHttp.post("/api/update")
                    .upJson(new Gson().toJson(updateBean))
                    .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                    .timeStamp(true)
                    .execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    EasyHttp.post("/api/update")
                            .upJson(new Gson().toJson(updateBean))
                            .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                            .timeStamp(true)
                            .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            Toast.makeText(PrepareActivity.this, "签名上传失败", Toast.LENGTH_SHORT).show();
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
    }

    /**
     * PNG compression is lossless, so the quality of 100 has no effect. Base64.DEFAULT wraps the
     * output with line breaks every 76 characters.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserBean userBean) {
        // A null bean, or one without a user, is ignored and keeps the earlier pick.
        if (userBean == null || userBean.getUser() == null) {
            return;
        }
        user = userBean.getUser();
        // Hides tv_y1 and tv_y2 once a record is chosen; later picks keep them hidden.
        tv_y1.setVisibility(View.GONE);
        tv_y2.setVisibility(View.GONE);

        // Loads both source images of the picked record. iv3 is filled only by the fuse step.
        ImageUtil.setImage(user.getImage1(), iv1);
        ImageUtil.setImage(user.getImage2(), iv2);
    }
}
