/*
 * Holds fixed paths and addresses. The three storage paths are computed once, from the external
 * storage root, when the class loads.
 */
package com.bralera.ai.yonggongbao.constants;

import android.os.Environment;

/**
 * 全局常量：文件保存目录、网页地址、外部服务地址
 */
public class Constants {
    //身份证识别结果Excel文件的保存目录（Android 10 以下）
    public static final String ID_CARD_RESULT_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IDCardResultN";
    //劳务合同原始文档的下载目录（Android 10 以下）
    public static final String WORD_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nativeWord";
    //生成的劳务合同的保存目录（Android 10 以下）
    public static final String WORD_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SFZDLAPPWords";
    //个人信用报告网页
    public static final String HTML_CREDIT_REPORT_URL = "http://credit-report.example";

    //外部核验服务的基础地址，由系统属性 yonggongbao.service.url 指定
    public static String getAuthServiceBaseUrl() {
        // Returns the default address when the property is unset; setting the property at runtime
        // changes what later calls return.
        return System.getProperty("yonggongbao.service.url", "http://auth-service.example");
    }
}
