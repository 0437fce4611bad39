/*
 * Sends each verification or credit query as a URL-encoded form POST to the auth base URL plus a
 * fixed path and hands back the response body. Every public method funnels into post, which builds
 * the form from alternating key and value strings, opens an HttpURLConnection, writes the body,
 * then reads the input stream, or the error stream for status 400 and above. Image-based calls
 * first run encodeImage, which reads the whole file through readAll and Base64-encodes it; methods
 * returning JSONObject pass the body through toJson. Every I/O or JSON failure is logged and
 * becomes null, so each result must be null-checked.
 */
package com.bralera.ai.yonggongbao.service;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.bralera.ai.yonggongbao.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 外部核验服务的 HTTP 调用：身份证识别、身份证姓名核验、人像比对、归属地查询、三要素、在网状态、
 * 多头借贷、网贷黑名单、职业资格、失信被执行人、名下车辆。地址为 Constants.getAuthServiceBaseUrl() 加接口路径，
 * 参数以表单提交，图片为 Base64；请求失败时返回 null
 */
public class AuthService {
    private static final String TAG = "AuthService";

    //身份证正面识别，返回 words_result 中的 姓名/性别/民族/出生/住址/公民身份号码
    public static JSONObject getIdcardIdentificateResult(Context context, String imagePath) {
        // When the image file cannot be read the request is skipped and null is returned, which
        // the caller cannot tell apart from a network or JSON failure.
        String image = encodeImage(imagePath);
        return image == null ? null : toJson(post("/ocr/idcard", "image", image, "id_card_side", "front"));
    }

    //身份证号与姓名是否一致，返回 error_code / error_msg
    public static JSONObject getIdcardNameCheckResult(Context context, String idCardNumber, String name) {
        return toJson(post("/verify/idcard_name", "id_card_number", idCardNumber, "name", name));
    }

    //人像与公安照片比对，返回 error_code / error_msg 和 result.score
    public static JSONObject getIdPoliceCheckResult(Context context, String imagePath, String idCardNumber, String name) {
        String image = encodeImage(imagePath);
        return image == null ? null : toJson(post("/verify/face", "image", image, "id_card_number", idCardNumber, "name", name));
    }

    //失信被执行人，返回 status / msg 和 result.list
    public static JSONObject getCrediblePersonCheckResult(Context context, String idCardNumber, String name) {
        return toJson(post("/credit/dishonest", "idcard", idCardNumber, "realname", name));
    }

    //名下车辆，返回 code / msg 和 data.num / data.result_msg
    public static String CarNumber(String idCardNumber, String name) {
        // Unlike the JSONObject methods, this and the other String methods return the raw body, so
        // an error body from a 4xx or 5xx response reaches the caller as text instead of null.
        return post("/credit/car", "idcard", idCardNumber, "name", name);
    }

    //职业资格，返回 code / msg 和 data.list
    public static String getProfessonalQuaResult(String idCardNumber, String name) {
        return post("/credit/qualification", "idcard", idCardNumber, "name", name);
    }

    //多头借贷，返回 code / msg 和 data.result
    public static String multiApply(String idCardNumber, String phone, String name) {
        return post("/credit/multi_apply", "idcard", idCardNumber, "mobile", phone, "name", name);
    }

    //手机号三要素，返回 code / message 和 result.res / result.description
    public static String ThreeElementsCheck(String phone, String idCardNumber, String name) {
        return post("/verify/three_elements", "mobile", phone, "idcard", idCardNumber, "name", name);
    }

    //网贷黑名单，返回 code / msg 和 data.result / data.level
    public static String netLoadApply(String idCardNumber, String phone, String name) {
        return post("/credit/net_loan", "idcard", idCardNumber, "mobile", phone, "name", name);
    }

    //手机在网状态，返回 code / msg 和 data.channel / data.desc / data.status
    public static String PhoneStatusCheck(String phone) {
        return post("/verify/phone_status", "mobile", phone);
    }

    //身份证归属地，返回 resultcode / reason 和 result.area / result.sex / result.birthday
    public static String getIdCardRequest(String idCardNumber) {
        return post("/idcard/query", "cardno", idCardNumber);
    }

    //身份证归属地（备用接口），返回 msg（"ok" 为成功）和 result.area / result.sex / result.birth
    public static JSONObject getIdCardInfoByJS(String idCardNumber) {
        return toJson(post("/idcard/lookup", "idcard", idCardNumber));
    }

    private static String encodeImage(String imagePath) {
        try (InputStream in = new FileInputStream(new File(imagePath))) {
            // The whole image is held in memory, and Base64 output is about four thirds of the
            // file size; NO_WRAP keeps newlines out of the string, which would otherwise be
            // URL-encoded into the form.
            return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(TAG, "encodeImage " + e.getMessage());
            return null;
        }
    }

    /**
     * A null body short-circuits so a failed request and an unparsable body both surface as null;
     * a body that is a JSON array rather than an object also ends up null.
     */
    private static JSONObject toJson(String body) {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            Log.e(TAG, "toJson " + e.getMessage());
            return null;
        }
    }

    //以表单方式 POST，keyValues 为 键, 值, 键, 值 ...
    private static String post(String path, String... keyValues) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Steps by two so keyValues[i] is a key and keyValues[i + 1] its value; an odd
            // trailing key is dropped because i + 1 must stay in range, e.g. ("a", "1", "b") gives
            // "a=1".
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Only values are URL-encoded while keys are appended raw, and a null value
                // becomes an empty string, so ("name", null) sends "name=".
                form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(Constants.getAuthServiceBaseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            // With 15 s to connect and 60 s to read, a call can block its thread for over a
            // minute; Android rejects network I/O on the main thread, so callers must run this in
            // the background.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Reading the error stream for status 400 and above lets the server's error body be
            // returned; getErrorStream can give null, which is handled just below.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            try (InputStream body = in) {
                return new String(readAll(body), "UTF-8");
            }
        } catch (IOException e) {
            Log.e(TAG, path + " " + e.getMessage());
            return null;
        } finally {
            // Runs on success, on exception and on the early null return, so the connection is
            // released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies with an 8 KB buffer until read returns -1; the caller owns the stream and closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
