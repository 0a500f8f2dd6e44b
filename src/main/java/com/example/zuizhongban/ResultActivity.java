/*
 * Shows the current user's result record, taken from MyApplication.mUserBean. Up to four image
 * strings go into an auto-playing banner, and the description, doctor and date go into three text
 * views. When a doctor is named, the full user list is fetched so that tapping the doctor's name
 * can open ChatActivity with the user whose name matches. Tapping a banner page shows that image
 * in the zoomable fl_big overlay, and the back key closes the overlay before it leaves the screen.
 * The banner is paused in onPause and restarted in onResume.
 */
package com.example.zuizhongban;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;
import com.example.zuizhongban.util.ImageUtil;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends AppCompatActivity {
    private MZBannerView banner;
    public PhotoView photoView;
    private FrameLayout fl_big;
    /**
     * True until the first onResume has run. This lets onResume skip a second start, because
     * initBanner already started the banner during onCreate.
     */
    private boolean isFirst = true;
    private boolean isShow;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    /**
     * Starts empty and is replaced, not appended to, by a successful users response. Until then, a
     * tap on the doctor's name finds no match and does nothing.
     */
    private List<UserListBean.UsersBean> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ImmersionBar.with(this).init();
        banner = findViewById(R.id.banner);
        photoView = findViewById(R.id.photoView);
        fl_big = findViewById(R.id.fl_big);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        photoView.enable();
        // Allows pinch zoom on the overlay image up to ten times its fitted size.
        photoView.setMaxScale(10);
        // mUserBean must already hold a logged-in UserBean before this screen starts, because
        // getUser() is called on it without a check.
        UserBean userBean = MyApplication.mUserBean;
        UserBean.UserDataBean user = userBean.getUser();
        // Without user data, onCreate stops here. No banner pages, texts or click listener are set
        // up.
        if (user == null) {
            return;
        }
        // Pages are kept in a fixed order (labeled image, image1, image2, result image), and null
        // entries are skipped. For example, a record with only image1 and a result image gives two
        // pages, at indices 0 and 1.
        List<String> list = new ArrayList<>();
        if (user.getLabeled_image() != null) {
            list.add(user.getLabeled_image());
        }
        if (user.getImage1() != null) {
            list.add(user.getImage1());
        }
        if (user.getImage2() != null) {
            list.add(user.getImage2());
        }
        if (user.getResult_image() != null) {
            list.add(user.getResult_image());
        }
        initBanner(list);
        if (user.getDescription() != null) {
            tv1.setText(user.getDescription());
        }
        // The user list is needed only to resolve this name, so it is requested only when a doctor
        // is present.
        if (user.getDoctor() != null) {
            tv2.setText(user.getDoctor());
            initUserList();
        } else {
            tv2.setVisibility(View.GONE);
        }
        if (user.getDate() != null) {
            tv3.setText(user.getDate());
        }

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Linear scan comparing each listed user's name with the doctor name by exact
                // string equality. The first match opens the chat, passing the matched entry plus
                // the current user's uid and name. If nothing matches, the tap has no effect.
                for (UserListBean.UsersBean usersBean : userList) {
                    if (usersBean.getName().equals(user.getDoctor())) {
                        startActivity(new Intent(ResultActivity.this, ChatActivity.class)
                                .putExtra("bean", usersBean)
                                .putExtra("id", MyApplication.mUserBean.getUser().getUid())
                                .putExtra("name", MyApplication.mUserBean.getUser().getName())
                        );
                        break;
                    }

                }

            }
        });

    }


    /**
     * Looks up account info with the given entry's role value as the uid parameter. On success it
     * opens ChatActivity with the parsed UserBean as "bean". A parse failure is only logged, and
     * request errors are ignored.
     */
    private void requestDetail(UserListBean.UsersBean user) {
        EasyHttp.get("/api/get_info")
                .params("uid", user.getRole() + "")
                .headers("Authorization", "Bearer " + MyApplication.mUserBean.getAccess_token())
                .timeStamp(true)
                .execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String o) {
                try {
                    UserBean userBean = new Gson().fromJson(o, UserBean.class);
                    startActivity(new Intent(ResultActivity.this, ChatActivity.class).putExtra("bean", userBean)
                            .putExtra("id", MyApplication.mUserBean.getUser().getUid())
                            .putExtra("name", MyApplication.mUserBean.getUser().getName())
                    );
                } catch (Exception e) {
                    Log.e("http", e.toString());
                }
            }
        });
    }

    /**
     * Fetches all users with the bearer token. On an error it makes exactly one more identical
     * request. Both attempts parse the response the same way and keep the list only when it is
     * non-null. Parse failures are logged, and a second error leaves userList unchanged.
     */
    private void initUserList() {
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
                            UserListBean userListBean = new Gson().fromJson(o, UserListBean.class);
                            List<UserListBean.UsersBean> users = userListBean.getUsers();
                            if (users != null) {
                                userList = users;
                            }
                        } catch (Exception e) {
                            Log.e("http", e.toString());
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String o) {
                try {
                    UserListBean userListBean = new Gson().fromJson(o, UserListBean.class);
                    List<UserListBean.UsersBean> users = userListBean.getUsers();
                    if (users != null) {
                        userList = users;
                    }
                } catch (Exception e) {
                    Log.e("http", e.toString());
                }
            }
        });
    }

    /**
     * The click listener captures this same list, so page index i always maps to the string that
     * page is showing.
     */
    private void initBanner(List<String> list) {
        banner.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        banner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int i) {
                // The image is loaded into photoView before the overlay is made visible, so the
                // overlay opens on the tapped image.
                ImageUtil.setImage(list.get(i), photoView);
                fl_big.setVisibility(View.VISIBLE);
            }
        });
        // The creator builds a fresh BannerViewHolder for each page. Each holder keeps its own
        // ImageView.
        banner.setPages(list, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        banner.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the banner is already running from initBanner. Later resumes restart
        // what onPause stopped.
        if (!isFirst)
            //页面恢复时自动开始播放
            banner.start();
        isFirst = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        //页面暂停时暂停播放
        banner.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is visible, back only hides it. Returning true consumes the key, so
        // the activity stays open; otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && fl_big.getVisibility() == View.VISIBLE) {
            fl_big.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 轮播图的MZViewHolder实现
     *
     */
    public static class BannerViewHolder implements MZViewHolder<String> {
        private ImageView mImageView;
        private Context mContext;

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            mContext = context;
            mImageView = view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            // Called per position with that page's string from the list passed to setPages.
            ImageUtil.setImage(data, mImageView);
        }
    }
}
