/*
 * Provides a single hold-to-record button that drives voice recording in the hosting
 * MainTabActivity, for a logged-in user and at most three completed recordings. On creation it
 * sets the activity's selected MainBean and loads the recording count stored under "sy". Each
 * touch passes the login check, then the count check, then the RECORD_AUDIO permission check. Only
 * then are press, drag and release mapped to the activity's start, cancel-or-continue and stop
 * calls.
 */
package com.example.zuizhongban;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.zuizhongban.activity.MainTabActivity;
import com.example.zuizhongban.bean.MainBean;
import com.example.zuizhongban.util.SharePreferenceUtils;

public class CeFragment extends Fragment {
    private Button fl_voice;
    /**
     * Number of completed recordings, loaded from preference key "sy" with 0 as default and raised
     * by one on each release.
     */
    private int i;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_ce, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View view) {
        fl_voice = view.findViewById(R.id.fl_voice);

        // The cast requires the host to be MainTabActivity, because the touch listener calls its
        // recording methods.
        MainTabActivity activity = (MainTabActivity) getActivity();

        activity.mSelectBean=new MainBean(1,"西西","","kiki",true);

        i= (int) SharePreferenceUtils.get(getContext(),"sy",0);
        fl_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MyApplication.mUserData == null){
                    startActivity(new Intent(getContext(),MainActivity.class));
                    return true;
                }
                // Once three recordings are done, every touch is consumed and the count is written
                // back. This is the only place it is saved, so a count below three is not stored
                // between fragment instances.
                if (i>=3){
                    SharePreferenceUtils.put(getContext(),"sy",i);
                    return true;
                }

                MyApplication.isCe=true;

                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            activity.setRecordFile(null);
                            activity.startRecord();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (isCancelled(v, event)) {
                                activity.willCancelRecord();
                            } else {
                                activity.continueRecord();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            activity.isHere=true;
                            activity.stopRecord();
                            i++;
                            activity.destroyRecord();
                            break;
                    }

                    // Returning false leaves the touch unconsumed, so the button's own touch
                    // handling still runs after the recording calls.
                    return false;
                }else{
                    activity.requestPermission();
                    return true;
                }
            }
        });
    }

    /**
     * Treats a drag as a cancel when the finger leaves the button sideways or rises more than 40
     * px above its top; a drag below it is not checked. Example: a button at screen x=100 with
     * width 200 cancels at rawX 320 but not at 250.
     */
    private boolean isCancelled(View view, MotionEvent event) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth() || event.getRawY() < location[1]-40) {
            return true;
        }

        return false;
    }
}
