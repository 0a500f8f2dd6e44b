/*
 * Immutable except for select, which a list screen flips to mark the chosen voice. All other
 * fields are set once through the constructor.
 */
package com.example.zuizhongban.bean;

/**
 * One voice character of /getVoiceList: nick is the name the upload sends, pic a Base64 image,
 * select marks the chosen one.
 */
public class MainBean {

    /**
     * Stored but without a getter, so nothing outside the class reads it.
     */
    private int id;
    private String name;
    private String pic;
    private String nick;
    private boolean select;

    public MainBean(int id, String name, String pic, String nick, boolean select) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.nick = nick;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getNick() {
        return nick;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
