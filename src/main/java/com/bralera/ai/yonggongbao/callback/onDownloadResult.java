package com.bralera.ai.yonggongbao.callback;

/**
 * 文件下载结果回调：code 为 "00" 表示下载成功，"01" 表示下载失败，text 为提示文字
 */
public interface onDownloadResult {
    void OnResultListener(String code, String text);
}
