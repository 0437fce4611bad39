/*
 * Holds one certificate entry from a professional qualification query as four string properties,
 * each with a getter and setter; nothing is validated, so level and certificateNum are kept as
 * text, and unset fields return null.
 */
package com.bralera.ai.yonggongbao.model;

/**
 * 职业资格查询结果的一条证书记录
 */
public class ProfessonalQuaItemModel {
    private String professional;
    private String certificateNum;
    private String report;
    private String level;

    public String getProfessional() {
        return professional;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public String getCertificateNum() {
        return certificateNum;
    }

    public void setCertificateNum(String certificateNum) {
        this.certificateNum = certificateNum;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
