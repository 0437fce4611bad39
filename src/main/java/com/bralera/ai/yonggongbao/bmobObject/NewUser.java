/*
 * Bmob row type for an account. RegisterActivity fills it with the phone, an MD5 password digest,
 * member set to false, and the typed invite code.
 */
package com.bralera.ai.yonggongbao.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * 用户表：手机号、密码、是否会员、邀请人的邀请码
 */
public class NewUser extends BmobObject {
    private String user_phone_number;
    private String password;
    private Boolean member;
    private String invite_person;

    public String getUser_phone_number() {
        return user_phone_number;
    }

    public void setUser_phone_number(String user_phone_number) {
        this.user_phone_number = user_phone_number;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A null member column reads as false, so rows without the flag count as non-members.
     */
    public boolean isMember() {
        return member != null && member;
    }

    public void setMember(Boolean member) {
        this.member = member;
    }

    public String getInvite_person() {
        return invite_person;
    }

    public void setInvite_person(String invite_person) {
        this.invite_person = invite_person;
    }
}
