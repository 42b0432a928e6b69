/*
 * Mutable profile of the logged-in user, with plain getters and setters and no validation. Every
 * field is a string, so values that look numeric, such as staff, stay as text.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 登录用户资料
 */
public class UserInfo {
    private String name;
    private String nick;
    private String sex;
    private String tele;
    private String headPicture;
    private String personSign;
    private String userClass;
    /**
     * Compared as text: "0" marks a non-employee, and null or any other string does not match that
     * marker.
     */
    private String staff;       // "0" 非员工

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTele() {
        return tele;
    }

    public void setTele(String tele) {
        this.tele = tele;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getPersonSign() {
        return personSign;
    }

    public void setPersonSign(String personSign) {
        this.personSign = personSign;
    }

    public String getUserClass() {
        return userClass;
    }

    public void setUserClass(String userClass) {
        this.userClass = userClass;
    }

    /**
     * staff is the only field without a setter, so it changes only within this class or through
     * reflection.
     */
    public String getStaff() {
        return staff;
    }
}
