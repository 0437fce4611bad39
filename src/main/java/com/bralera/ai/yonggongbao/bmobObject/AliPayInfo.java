/*
 * Plain Bmob data class with one column, RSA_PRIVATE, read and written through its getter and
 * setter.
 */
package com.bralera.ai.yonggongbao.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * 支付宝支付配置表，保存签名用的应用私钥（PKCS#8）
 */
public class AliPayInfo extends BmobObject {
    private String RSA_PRIVATE;

    public String getRSA_PRIVATE() {
        return RSA_PRIVATE;
    }

    public void setRSA_PRIVATE(String RSA_PRIVATE) {
        this.RSA_PRIVATE = RSA_PRIVATE;
    }
}
