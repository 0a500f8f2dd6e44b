/*
 * Shows a three-column grid of voices fetched from /getVoiceList and a press-and-hold button that
 * drives recording in the host activity. initView casts the host to MainTabActivity, and the
 * listeners call that activity's selection and recording members. A tap on an item first clears
 * every selection. It then marks the item and stores it as the activity's mSelectBean if the
 * user's vip field is 1, or prompts for login or membership otherwise. The fetched list is also
 * handed to the activity, which is then told to show its floating window.
 */
package com.example.zuizhongban;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.zuizhongban.activity.BecomeMemberActivity;
import com.example.zuizhongban.activity.MainTabActivity;
import com.example.zuizhongban.adapter.MainAdapter;
import com.example.zuizhongban.bean.MainBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {

    private RecyclerView rv;
    private Button fl_voice;
    private FrameLayout fl_root;
    private MainAdapter adapter;
    private MediaPlayer mediaPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        MainTabActivity activity = (MainTabActivity) getActivity();
        rv = view.findViewById(R.id.rv);
        fl_voice = view.findViewById(R.id.fl_voice);
        fl_root = view.findViewById(R.id.fl_root);
        // Created with each view and released in onDestroyView, so its lifetime matches the
        // view's.
        mediaPlayer=new MediaPlayer();
        rv.setLayoutManager(new GridLayoutManager(getContext(),3));
        // Starts empty; the grid fills only when the voice list request succeeds.
        List<MainBean>list=new ArrayList<>();
        adapter = new MainAdapter(R.layout.item_main, list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing first keeps at most one item selected. It runs even when the tap ends
                // in a login or membership prompt, so a refused tap also drops the previous
                // highlight.
                setAllUnselect();
                if(MyApplication.mUserData==null){
                    Toast.makeText(getContext(),"请先登录",Toast.LENGTH_SHORT).show();
                }else {
                    if (MyApplication.mUserData.vip == 1) {
                        MainFragment.this.adapter.getData().get(position).setSelect(true);
                        MainFragment.this.adapter.notifyItemChanged(position);
                        // The activity gets the same bean object the adapter holds, not a copy
                        // made here.
                        activity.mSelectBean=MainFragment.this.adapter.getData().get(position);
                    } else {
                        Toast.makeText(getContext(), "请先充值会员", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getContext(), BecomeMemberActivity.class));
                    }
                }
            }
        });
        rv.setAdapter(adapter);

        EasyHttp.get("/getVoiceList")
                .timeStamp(true)
                .execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                Toast.makeText(activity, "获取声音列表失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Type type = new TypeToken<List<MainBean>>() {
                    }.getType();
                    List<MainBean> mainBeans = new Gson().fromJson(response, type);
                    // A non-empty list is needed before the activity is told anything, so an empty
                    // reply leaves the floating window hidden. A reply that Gson parses to null
                    // throws here and ends in the catch below, like malformed JSON.
                    if(mainBeans.isEmpty()){
                        return;
                    }
                    adapter.setNewData(mainBeans);
                    activity.mVoiceList=mainBeans;
                    // Runs after mVoiceList is assigned, so the window is shown with the list
                    // already in place.
                    activity.showFloatingWindow();
                }catch (Exception e){
                    Log.e("http",e.toString());
                }
            }
        });

        fl_voice.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checked on every touch event. Without the permission the event is consumed and
                // the activity is asked to request it, so no recording starts.
                int recordAudioPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
                if (recordAudioPermission == PackageManager.PERMISSION_GRANTED) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Clearing the file before startRecord makes each press begin a fresh
                            // recording.
                            activity.setRecordFile(null);
                            activity.startRecord();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Moving off the button switches the activity to its will-cancel
                            // state, and moving back resumes it; see isCancelled for the bounds.
                            if (isCancelled(v, event)) {
                                activity.willCancelRecord();
                            } else {
                                activity.continueRecord();
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // isHere is set before stopRecord and destroyRecord, which always run
                            // in that order on release.
                            activity.isHere=true;
                            activity.stopRecord();
                            activity.destroyRecord();
                            break;
                    }
                    // Returning false lets the Button's own touch handling run. Because a Button
                    // is clickable it still claims the gesture, so MOVE and UP keep arriving here.
                    return false;
                }else {
                    activity.requestPermission();
                    return true;
                }
            }
        });
    }


    /**
     * Compares raw screen coordinates with the view's on-screen box, allowing 40 px above the top.
     * Example: a button spanning x 100 to 300 with its top at y 800 cancels when rawY is below
     * 760, so a touch at (200, 750) cancels and one at (200, 770) does not. Dragging below the
     * bottom edge never cancels.
     */
    private boolean isCancelled(View view, MotionEvent event) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] - 40) {
            return true;
        }

        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mediaPlayer.release();
    }

    /**
     * 清除所有条目的选中状态
     */
    private void setAllUnselect() {
        List<MainBean> mainBeans = adapter.getData();
        // The list is empty until the voice request succeeds, so there is nothing to reset.
        if(mainBeans.isEmpty()){
            return;
        }
        for (MainBean mainBean : mainBeans) {
            mainBean.setSelect(false);
        }
        // Passing the same list back refreshes every row, which redraws the previously selected
        // one as unselected.
        adapter.setNewData(mainBeans);
    }
}
