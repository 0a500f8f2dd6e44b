/*
 * Login screen for doctor and patient accounts. It reads two fields, posts them as JSON to
 * /api/login through EasyHttp and, on a usable answer, stores the UserBean in
 * MyApplication.mUserBean, routes by role and finishes itself. Later screens learn who is logged
 * in from that shared static field. Every failure path ends in the same toast and leaves the
 * screen open: empty fields, a network or HTTP error, or an answer that cannot be parsed or lacks
 * fields.
 */
package com.example.zuizhongban;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.zuizhongban.activity.SmsLoginActivity;
import com.example.zuizhongban.util.StringUtil;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.HashMap;
import java.util.Map;

/**
 * Account login. A doctor (role 1) goes on to PrepareActivity, any other role to ResultActivity.
 * btn_register opens the SMS login of the voice changer.
 */
public class MainActivity extends AppCompatActivity {

    private EditText et_account;
    private EditText et_password;
    private Button btn_Login;
    private Button btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImmersionBar.with(this).init();

        initView();
        initListener();
    }

    /**
     * Must run after setContentView. Before it, findViewById returns null and the
     * setOnClickListener calls in initListener would throw.
     */
    private void initView() {
        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);
        btn_Login = findViewById(R.id.btn_Login);
        btn_register = findViewById(R.id.btn_register);
    }

    private void initListener() {
        // 手机号登录
        btn_register.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, SmsLoginActivity.class));
        });

        // 账号登录
        btn_Login.setOnClickListener(v -> {
            // Only the account is trimmed. The password is sent exactly as typed, so leading and
            // trailing spaces count.
            String account = et_account.getText().toString().trim();
            String password = et_password.getText().toString();
            // Checked before any request, so blank input never reaches the server. An account of
            // only spaces is empty after the trim and is caught here too.
            if (StringUtil.isEmpty(account) || StringUtil.isEmpty(password)) {
                Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("name", account);
            map.put("password", password);
            EasyHttp.post("/api/login")
                    .upJson(new Gson().toJson(map))
                    .timeStamp(true)
                    .execute(new SimpleCallBack<String>() {
                        // A wrong password is answered with 401, which arrives here.
                        @Override
                        public void onError(ApiException e) {
                            Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                UserBean userBean = new Gson().fromJson(s, UserBean.class);
                                // A successful HTTP answer is still refused without a token or a
                                // user record. The null check on getUser() also guards the
                                // getRole() call below.
                                if (userBean == null || StringUtil.isEmpty(userBean.getAccess_token()) || userBean.getUser() == null) {
                                    Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Other code, such as ChatContentBean.getItemType, reads the
                                // logged-in account from this static field.
                                MyApplication.mUserBean = userBean;
                                if (userBean.getUser().getRole() == 1) {
                                    startActivity(new Intent(MainActivity.this, PrepareActivity.class));
                                } else {
                                    startActivity(new Intent(MainActivity.this, ResultActivity.class));
                                }
                                // Finishing removes the login screen, so Back from the next screen
                                // does not return to it.
                                finish();
                            } catch (Exception e) {
                                Log.e("http", e.toString());
                                Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        });
    }
}
