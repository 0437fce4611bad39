/*
 * Bmob row type linking a phone number to a contract template file name and its download address,
 * with plain getters and setters for the three columns.
 */
package com.bralera.ai.yonggongbao.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * 用户的劳务合同模板表：手机号、模板文件名、下载地址
 */
public class UserContracts extends BmobObject {
    /**
     * Field names use underscores to match the table columns, so renaming a field changes the
     * column it maps to.
     */
    private String user_phone_number;
    private String contracts_name;
    private String download_url;

    public String getUser_phone_number() {
        return user_phone_number;
    }

    public void setUser_phone_number(String user_phone_number) {
        this.user_phone_number = user_phone_number;
    }

    public String getContracts_name() {
        return contracts_name;
    }

    public void setContracts_name(String contracts_name) {
        this.contracts_name = contracts_name;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
