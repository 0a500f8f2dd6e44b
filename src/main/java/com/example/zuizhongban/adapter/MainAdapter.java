/*
 * Binds each MainBean to one grid row: the name goes into a text view, the picture value goes to
 * ImageUtil for the icon, and a background view shows only while the bean is selected. Selection
 * lives on the bean, so callers change it and then notify the adapter.
 */
package com.example.zuizhongban.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.zuizhongban.R;
import com.example.zuizhongban.bean.MainBean;
import com.example.zuizhongban.util.ImageUtil;

import java.util.List;

public class MainAdapter extends BaseQuickAdapter<MainBean, BaseViewHolder> {


    public MainAdapter(int layoutResId, @Nullable List<MainBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MainBean chatBean) {
        helper.setText(R.id.tv_item_name, chatBean.getName());
        ImageView imageView = helper.getView(R.id.iv);
        ImageView ivBg = helper.getView(R.id.iv_bg);
        ImageUtil.setImage(chatBean.getPic(), imageView);
        // Both branches set visibility because RecyclerView reuses holders, and a reused row would
        // otherwise keep the previous row's highlight.
        if (chatBean.isSelect()) {
            ivBg.setVisibility(View.VISIBLE);
        } else {
            ivBg.setVisibility(View.GONE);
        }
    }
}
