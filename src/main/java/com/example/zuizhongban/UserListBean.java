/*
 * Gson target for the user list answer. The nested UsersBean repeats part of UserDataBean (uid,
 * name, role, msg) and is Serializable, unlike the outer list. ListBean reuses both under another
 * name.
 */
package com.example.zuizhongban;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of /api/get_all_users.
 */
public class UserListBean {

    /**
     * Null when the answer has no users key, so callers must check it before iterating.
     */
    private List<UsersBean> users;

    public List<UsersBean> getUsers() {
        return users;
    }

    public static class UsersBean implements Serializable {
        private int uid;
        private String name;
        private int role;
        private String msg;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getRole() {
            return role;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
