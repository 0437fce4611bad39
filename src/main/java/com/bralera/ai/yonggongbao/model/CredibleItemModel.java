/*
 * Carries one record from the dishonest-judgment-debtor query as sixteen string properties, each
 * with a plain getter and setter and no validation. Every value, including age, the filing and
 * publish dates and sex, is stored as text exactly as set, so callers must parse numbers or dates
 * themselves, and unset fields read back as null. The class keeps no shared state and no setter
 * depends on another, so properties can be filled in any order.
 */
package com.bralera.ai.yonggongbao.model;

/**
 * 失信被执行人查询结果的一条记录
 */
public class CredibleItemModel {
    /**
     * Held as a string rather than a number, so a value such as "35" needs Integer.parseInt before
     * any arithmetic, and non-numeric text is accepted unchanged.
     */
    private String age;
    private String baseonno;
    private String baseonorg;
    private String caseid;
    private String caseno;
    private String court;
    private String description;
    private String duty;
    /**
     * Both filingdate and pubdate are plain strings; nothing here checks or normalises their
     * format, so comparing or sorting them as dates needs parsing by the caller.
     */
    private String filingdate;
    /**
     * idcard and legalpersonidcard are separate fields with no link enforced between them; neither
     * is masked or checked for length or format by this class.
     */
    private String idcard;
    private String legalperson;
    private String legalpersonidcard;
    private String performance;
    private String province;
    private String pubdate;
    private String sex;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBaseonno() {
        return baseonno;
    }

    public void setBaseonno(String baseonno) {
        this.baseonno = baseonno;
    }

    public String getBaseonorg() {
        return baseonorg;
    }

    public void setBaseonorg(String baseonorg) {
        this.baseonorg = baseonorg;
    }

    public String getCaseid() {
        return caseid;
    }

    public void setCaseid(String caseid) {
        this.caseid = caseid;
    }

    public String getCaseno() {
        return caseno;
    }

    public void setCaseno(String caseno) {
        this.caseno = caseno;
    }

    public String getCourt() {
        return court;
    }

    public void setCourt(String court) {
        this.court = court;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getFilingdate() {
        return filingdate;
    }

    public void setFilingdate(String filingdate) {
        this.filingdate = filingdate;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getLegalperson() {
        return legalperson;
    }

    public void setLegalperson(String legalperson) {
        this.legalperson = legalperson;
    }

    public String getLegalpersonidcard() {
        return legalpersonidcard;
    }

    public void setLegalpersonidcard(String legalpersonidcard) {
        this.legalpersonidcard = legalpersonidcard;
    }

    public String getPerformance() {
        return performance;
    }

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
