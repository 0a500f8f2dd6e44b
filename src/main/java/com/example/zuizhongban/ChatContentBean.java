/*
 * Message record for a BaseQuickAdapter multi-type list. getItemType picks the row layout by
 * comparing id with the uid of the account in MyApplication.mUserBean, so the answer depends on
 * who is logged in.
 */
package com.example.zuizhongban;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One chat message: the sender's uid and name, and the text.
 */
public class ChatContentBean implements MultiItemEntity {

    /**
     * Sender uid. It has a setter but no getter, so it is read only through getItemType.
     */
    private int id;
    private String name;
    private String content;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 1 for the logged-in user's own message (item_chat_msg), 0 for the other side's
     * (item_chat_other_msg).
     */
    @Override
    public int getItemType() {
        // With no account logged in, every message counts as the other side's. Example: if
        // mUserBean's uid is 7, id 7 gives 1 and id 8 gives 0.
        if (MyApplication.mUserBean != null && id == MyApplication.mUserBean.getUser().getUid()) {
            return 1;
        }
        return 0;
    }
}
