/*
 * Stores one reply as three strings with plain getters and setters. reply_time is text rather than
 * a parsed date, so ordering replies needs parsing by the caller, and any display masking of
 * reply_userphone, such as Tools.mobileEncrypt, is up to the caller.
 */
package com.bralera.ai.yonggongbao.model;

/**
 * 一条回复：回复人手机号、回复内容、回复时间
 */
public class ReplyItemModel {
    private String reply_userphone;
    private String reply_message;
    private String reply_time;

    public String getReply_userphone() {
        return reply_userphone;
    }

    public void setReply_userphone(String reply_userphone) {
        this.reply_userphone = reply_userphone;
    }

    public String getReply_message() {
        return reply_message;
    }

    public void setReply_message(String reply_message) {
        this.reply_message = reply_message;
    }

    public String getReply_time() {
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }
}
