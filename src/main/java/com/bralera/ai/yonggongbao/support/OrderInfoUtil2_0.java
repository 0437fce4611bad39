/*
 * Builds and signs Alipay app-payment order strings. Each public buildOrder method fixes a subject
 * and amount and delegates to buildOrderParamMap, which fills seven top-level parameters with a
 * fresh trade number and timestamp. getSign signs the unencoded form of the same sorted pairs that
 * buildOrderParam encodes, so both must be given the same map.
 */
package com.bralera.ai.yonggongbao.support;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 支付宝 App 支付订单参数的构造与签名（RSA2 为 SHA256withRSA，RSA 为 SHA1withRSA，私钥为 PKCS#8）
 */
public class OrderInfoUtil2_0 {

    //会员（去广告）
    public static Map<String, String> buildOrderParamMapAD(String appId, boolean rsa2) {
        // Amounts are literal decimal strings placed directly into total_amount, so changing a
        // price means editing this string, e.g. "9.90".
        return buildOrderParamMap(appId, rsa2, "会员去广告", "9.90");
    }

    //身份证与姓名核验
    public static Map<String, String> buildOrderIDCardName(String appId, boolean rsa2) {
        return buildOrderParamMap(appId, rsa2, "身份证姓名核验", "1.00");
    }

    //人像与公安照片比对
    public static Map<String, String> buildOrderIDPoliceCheck(String appId, boolean rsa2) {
        return buildOrderParamMap(appId, rsa2, "人像公安比对", "2.00");
    }

    //手机号三要素核验
    public static Map<String, String> buildOrderThreeElementsCheck(String appId, boolean rsa2) {
        return buildOrderParamMap(appId, rsa2, "三要素核验", "2.00");
    }

    //手机在网状态
    public static Map<String, String> buildOrderPhoneStatusCheck(String appId, boolean rsa2) {
        return buildOrderParamMap(appId, rsa2, "手机在网状态查询", "1.00");
    }

    //多头借贷
    public static Map<String, String> buildOrderMultiApply(String appId, boolean rsa2) {
        return buildOrderParamMap(appId, rsa2, "多头借贷查询", "3.00");
    }

    //网贷黑名单
    public static Map<String, String> buildOrderNetLoadCheck(String appId, boolean rsa2) {
        return buildOrderParamMap(appId, rsa2, "网贷黑名单查询", "3.00");
    }

    //职业资格
    public static Map<String, String> buildOrderProfessonalQua(String appId, boolean rsa2) {
        return buildOrderParamMap(appId, rsa2, "职业资格查询", "2.00");
    }

    //失信被执行人
    public static Map<String, String> buildOrderCrediblePerson(String appId, boolean rsa2) {
        return buildOrderParamMap(appId, rsa2, "失信被执行人查询", "2.00");
    }

    //名下车辆
    public static Map<String, String> buildOrderCarNumber(String appId, boolean rsa2) {
        return buildOrderParamMap(appId, rsa2, "名下车辆查询", "3.00");
    }

    private static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String subject, String amount) {
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("app_id", appId);
        // biz_content is assembled by string concatenation, not a JSON library, so a subject
        // containing a quote or backslash would break the JSON.
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                + amount + "\",\"subject\":\"" + subject + "\",\"body\":\"" + subject + "\",\"out_trade_no\":\"" + getOutTradeNo() + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // The timestamp and out_trade_no are taken at call time, so each call yields a new order
        // even with identical arguments.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * 订单参数：按键排序，值经 URL 编码，以 & 连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        return joinSorted(map, true);
    }

    /**
     * 对按键排序、未编码的参数串签名，返回 "sign=" 加 URL 编码后的 Base64 签名
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        try {
            // rsaKey must be a Base64 PKCS#8 private key; any decoding, key or signing failure is
            // caught below and yields "sign=" with an empty value.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(privateKey);
            // Signing uses encode=false, so the signature covers raw values such as the timestamp
            // with its space, not the "+" URLEncoder would produce.
            signature.update(joinSorted(map, false).getBytes("UTF-8"));
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            // The Base64 signature can contain +, / and =, which are URL-encoded here so they
            // survive inside the query string.
            return "sign=" + URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "sign=";
        }
    }

    private static String joinSorted(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Natural String order gives app_id, biz_content, charset, method, sign_type, timestamp,
        // version.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = map.get(key);
            try {
                sb.append(key).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            } catch (UnsupportedEncodingException e) {
                sb.append(key).append('=').append(value);
            }
        }
        return sb.toString();
    }

    //商户订单号：时间加随机数
    private static String getOutTradeNo() {
        // MMddHHmmss gives 10 digits, then nextInt(100000) adds 1 to 5 digits without zero
        // padding, so the number is 11 to 15 characters long.
        return new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date()) + new Random().nextInt(100000);
    }
}
