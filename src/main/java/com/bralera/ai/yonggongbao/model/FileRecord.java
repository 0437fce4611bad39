/*
 * Wraps only a file name string for one file list entry, with no path or size; it is null until
 * set.
 */
package com.bralera.ai.yonggongbao.model;

/**
 * 文件列表中的一条文件记录
 */
public class FileRecord {
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
