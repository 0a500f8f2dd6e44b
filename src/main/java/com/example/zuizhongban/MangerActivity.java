/*
 * Hosts three fragments in a ViewPager tied to a TabLayout: the voice grid, then tabs titled for
 * detection reports and the user's own page. Each tab gets an icon and a title after
 * setupWithViewPager has created the tabs. setCurrent lets other code switch pages by index.
 */
package com.example.zuizhongban;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.zuizhongban.util.TabViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class MangerActivity extends AppCompatActivity {

    private ViewPager vp_main;
    private TabLayout tab_main;
    private List<Fragment>mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manger);
        vp_main=findViewById(R.id.vp_main);
        tab_main=findViewById(R.id.tab_main);
        mFragments=new ArrayList<>();
        ImmersionBar.with(this).init();
        mFragments.add(new MainFragment());
        mFragments.add(new CeFragment());
        mFragments.add(new MsgFragment());
        TabViewPagerAdapter pagerAdapter=new TabViewPagerAdapter(getSupportFragmentManager(),mFragments);
        vp_main.setAdapter(pagerAdapter);
        // A limit of 3 with three pages keeps every fragment alive while switching, so
        // MainFragment's view and its touch listener are not rebuilt.
        vp_main.setOffscreenPageLimit(3);
        tab_main.setupWithViewPager(vp_main);
        // getTabAt returns tabs only after setupWithViewPager has built them from the adapter. The
        // indices follow the order in which the fragments were added.
        tab_main.getTabAt(0).setIcon(R.drawable.tab_select_main).setText("首页");
        tab_main.getTabAt(1).setIcon(R.drawable.tab_select_ce).setText("检测报告");
        tab_main.getTabAt(2).setIcon(R.drawable.tab_select_moudle).setText("我的");
    }

    /**
     * Valid positions are 0 to 2; ViewPager clamps values outside the page count.
     */
    public void setCurrent(int pos){
        vp_main.setCurrentItem(pos);
    }
}
