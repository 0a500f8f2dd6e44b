/*
 * A personal page that mirrors the global login state held in MyApplication.mUserData. On each
 * resume it shows the nickname, the logout entry and the VIP expiry text, or hides them when no
 * user is set. Expiry is checked on each resume by parsing vip_date; a past date resets vip to 0
 * in the shared user data, which MainFragment also reads. The name label doubles as a login flag:
 * when its text equals the logged-out prompt, taps on it and on the member row lead to
 * MainActivity. Logout clears the shared user and the preference stored under "user", then opens
 * MainActivity.
 */
package com.example.zuizhongban;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.zuizhongban.activity.BecomeMemberActivity;
import com.example.zuizhongban.activity.SuggestionActivity;
import com.example.zuizhongban.activity.XyActivity;
import com.example.zuizhongban.util.SharePreferenceUtils;
import com.example.zuizhongban.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgFragment extends Fragment {

    private TextView tv_name;
    private FrameLayout fl_person;
    private FrameLayout fl_zx;
    private FrameLayout fl_xy;

    private TextView tv_out_login;
    private TextView tv_vip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the login or membership screens refreshes this
        // page.
        if (MyApplication.mUserData != null) {
            tv_name.setText(MyApplication.mUserData.nick);
            tv_out_login.setVisibility(View.VISIBLE);
            fl_zx.setVisibility(View.VISIBLE);
            //已经是会员
            if(MyApplication.mUserData.vip==1) {
                //判断会员是否到期
                if (!StringUtil.isEmpty(MyApplication.mUserData.vip_date)) {
                    // Expects minute precision in yyyy-MM-dd HH:mm form. Text in any other form
                    // fails to parse and leaves parseDate null, so the user stays a member and the
                    // raw text is shown.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date parseDate = null;
                    try {
                        parseDate = dateFormat.parse(MyApplication.mUserData.vip_date);
                    } catch (ParseException e) {

                    }
                    //如果解析的会员日期早于当前时间,即会员已到期,则变成非会员
                    if (parseDate != null && parseDate.before(new Date())) {
                        // Changes only the in-memory user. The return skips showing the date.
                        MyApplication.mUserData.vip = 0;
                        tv_vip.setVisibility(View.GONE);
                        return;
                    }
                }
                tv_vip.setVisibility(View.VISIBLE);
                // Also reached when vip_date is empty; a null value is shown as empty text.
                tv_vip.setText(MyApplication.mUserData.vip_date == null ? "" : MyApplication.mUserData.vip_date);
            }else {
                tv_vip.setVisibility(View.GONE);
            }
        } else {
            tv_out_login.setVisibility(View.GONE);
            fl_zx.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        tv_name = view.findViewById(R.id.tv_name);
        fl_person = view.findViewById(R.id.fl_person);
        tv_out_login = view.findViewById(R.id.tv_out_login);
        tv_vip = view.findViewById(R.id.tv_vip);
        fl_zx = view.findViewById(R.id.fl_zx);
        fl_xy = view.findViewById(R.id.fl_xy);
        view.findViewById(R.id.fl_kh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "请联系客服QQ100000001", Toast.LENGTH_SHORT).show();
            }
        });

        view.findViewById(R.id.fl_sug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SuggestionActivity.class));
            }
        });

        tv_name.setOnClickListener(v -> {
            // Only the logged-out text, which the logout handler sets, opens the login screen.
            if ("请登录".equals(tv_name.getText().toString())) {
                startActivity(new Intent(getContext(), MainActivity.class));
            }
        });

        fl_zx.setOnClickListener(v -> {
            Toast.makeText(getContext(), "请联系QQ:100000001", Toast.LENGTH_SHORT).show();
        });
        fl_xy.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), XyActivity.class));
        });
        tv_out_login.setOnClickListener(v -> {
            // Clearing the shared user makes the next onResume of any page treat the user as
            // logged out. Removing the "user" preference deletes the saved copy as well.
            MyApplication.mUserData = null;
            tv_name.setText("请登录");
            tv_vip.setVisibility(View.GONE);
            SharePreferenceUtils.remove(getContext(), "user");
            startActivity(new Intent(getContext(), MainActivity.class));
        });

        fl_person.setOnClickListener(v -> {
            // Logged-out users are sent to login instead of the membership page.
            if ("请登录".equals(tv_name.getText().toString())) {
                Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getContext(), MainActivity.class));
                return;
            }
            startActivity(new Intent(getContext(), BecomeMemberActivity.class));
        });
    }
}
