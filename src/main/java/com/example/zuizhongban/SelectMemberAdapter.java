/*
 * Binds each user entry to a grid tile by writing its name into tv_item_name; item taps are
 * handled by SelectMemberActivity.
 */
package com.example.zuizhongban;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SelectMemberAdapter extends BaseQuickAdapter<ListBean.UsersBean, BaseViewHolder> {

    public SelectMemberAdapter(int layoutResId, List<ListBean.UsersBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ListBean.UsersBean item) {
        helper.setText(R.id.tv_item_name,item.getName());
    }
}
