/*
 * Pairs a name with an ID number for one ID card record, both as strings with no format check;
 * either may be null until its setter is called.
 */
package com.bralera.ai.yonggongbao.model;

/**
 * Excel 文件中的一条身份证记录
 */
public class IDCardRecord {
    private String idName;
    private String idNumber;

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
}
