/*
 * Binds ChatBean items into rows of the layout passed to the constructor. That layout must contain
 * the TextView tv_name, the only view convert sets.
 */
package com.example.zuizhongban;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Chat list: one row per conversation, showing the partner's nick.
 */
public class DocChatAdapter extends BaseQuickAdapter<ChatBean, BaseViewHolder> {

    public DocChatAdapter(int layoutResId, List<ChatBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatBean item) {
        helper.setText(R.id.tv_name, item.getUser_nick());
    }
}
