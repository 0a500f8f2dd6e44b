/*
 * Serves a fixed list of fragments, owned by the caller, to a ViewPager by index.
 */
package com.example.zuizhongban.util;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list. BEHAVIOR_SET_USER_VISIBLE_HINT resumes the offscreen pages as
 * well; MsgFragment refreshes itself in onResume.
 */
public class TabViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public TabViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // FragmentPagerAdapter keeps fragments it has created and asks getItem only for positions
        // it has none for. Changing the list afterwards therefore does not replace existing pages.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // position must lie within the list, or get throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
