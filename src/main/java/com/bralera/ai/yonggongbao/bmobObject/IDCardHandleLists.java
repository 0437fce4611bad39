/*
 * Bmob row type used for real list entries and also, with adView set, for placeholders created in
 * memory to mark ad slots.
 */
package com.bralera.ai.yonggongbao.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * 用工信息表：提问或官方信息的标题、内容、提问人手机号；adView 标记列表中的广告位
 */
public class IDCardHandleLists extends BmobObject {
    private String userPhone;
    private String title;
    private String content;
    private Boolean authority;
    private Boolean adView;

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Boolean wrapper fields stay null when a column is absent, so these getters treat null as
     * false instead of failing on unboxing.
     */
    public boolean isAuthority() {
        return authority != null && authority;
    }

    public void setAuthority(Boolean authority) {
        this.authority = authority;
    }

    public boolean isAdView() {
        return adView != null && adView;
    }

    public void setAdView(Boolean adView) {
        this.adView = adView;
    }

    //显示的时间即发布时间
    public String getTime() {
        // Returns the createdAt string that Bmob keeps for the row.
        return getCreatedAt();
    }
}
