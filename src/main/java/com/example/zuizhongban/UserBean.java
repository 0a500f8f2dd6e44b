/*
 * Gson target for the account endpoints. The fields are filled by reflection from the JSON keys,
 * which is why the names keep the server's snake_case and the class has no setters. MainActivity
 * treats a missing access_token or user as a failed login.
 */
package com.example.zuizhongban;

import java.io.Serializable;

/**
 * Answer of /api/login and /api/get_info: the bearer token (login only) and the user record.
 */
public class UserBean implements Serializable {

    private String access_token;
    private UserDataBean user;

    public String getAccess_token() {
        return access_token;
    }

    public UserDataBean getUser() {
        return user;
    }

    /**
     * Images travel as Base64 text. msg holds the conversations as JSON (see ChatActivity).
     */
    public static class UserDataBean implements Serializable {
        /**
         * Compared with ChatContentBean ids to tell the user's own messages from the other side's.
         */
        private int uid;
        private String name;
        /**
         * Role 1 goes to PrepareActivity. Any other value goes to ResultActivity, including the 0
         * that Gson leaves when the key is absent.
         */
        private int role;
        private String msg;
        private String image1;
        private String image2;
        private String result_image;
        private String labeled_image;
        private String description;
        private String doctor;
        private String date;

        public int getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public int getRole() {
            return role;
        }

        public String getMsg() {
            return msg;
        }

        public String getImage1() {
            return image1;
        }

        public String getImage2() {
            return image2;
        }

        public String getResult_image() {
            return result_image;
        }

        public String getLabeled_image() {
            return labeled_image;
        }

        public String getDescription() {
            return description;
        }

        public String getDoctor() {
            return doctor;
        }

        public String getDate() {
            return date;
        }
    }
}
