/*
 * Holds one row of the labour contract template list as four plain string properties, each with a
 * getter and setter; fields stay null until set, and the snake_case names are used as they stand.
 */
package com.bralera.ai.yonggongbao.model;

/**
 * 劳务合同模板列表的一行
 */
public class ContractItemModel {
    private String user_phone_number;
    private String contracts_name;
    private String download_url;
    /**
     * Kept as text: nothing here parses or checks the format of the time value.
     */
    private String time;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
