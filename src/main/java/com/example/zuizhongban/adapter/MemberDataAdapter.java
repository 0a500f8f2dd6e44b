/*
 * Binds each VipBean to a row showing its name, date and price. The bean's select flag picks one
 * of two background drawables for the row image.
 */
package com.example.zuizhongban.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.zuizhongban.R;
import com.example.zuizhongban.bean.VipBean;

import java.util.List;

public class MemberDataAdapter extends BaseQuickAdapter<VipBean, BaseViewHolder> {
    public MemberDataAdapter(int layoutResId, @Nullable List<VipBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipBean item) {
        helper.setText(R.id.tv, item.name);
        helper.setText(R.id.tv_data, item.date);
        // Price is a double, so concatenation prints a whole value with one decimal, for example
        // 30 becomes "￥ 30.0".
        helper.setText(R.id.tv_price, "￥ " + item.price);
        ImageView imageView = helper.getView(R.id.iv_item_member_data);
        // Both cases set a drawable, so a reused holder never keeps another row's selection look.
        if (item.select) {
            imageView.setBackgroundResource(R.drawable.select_bg);
        } else {
            imageView.setBackgroundResource(R.drawable.unselect_bg);
        }

    }
}
