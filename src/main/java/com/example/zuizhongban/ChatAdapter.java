/*
 * Renders chat messages with two row layouts chosen by each ChatContentBean's item type: 0 for the
 * other side's messages, 1 for the user's own. Both layouts fill the same name and text views.
 */
package com.example.zuizhongban;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChatAdapter extends BaseMultiItemQuickAdapter <ChatContentBean, BaseViewHolder> {
    public ChatAdapter(List<ChatContentBean> data) {
        super(data);
        addItemType(0, R.layout.item_chat_other_msg);
        addItemType(1, R.layout.item_chat_msg);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatContentBean item) {
        helper.setText(R.id.txt_pation_name, item.getName())
                .setText(R.id.txt_chat, item.getContent());
    }
}
