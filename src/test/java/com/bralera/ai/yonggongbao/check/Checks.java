/*
 * Provides shared setup and actions for the paid check screens. PaidPayTask intercepts
 * PayTask.payV2: it records every order string and, once paid(true) is set, answers success
 * without calling through. Otherwise it calls PayTask's own method through the Stand reflector.
 * seedAliPay writes a fresh RSA private key into the AliPayInfo table file and returns the key
 * pair, so verifiedOrder can check an order's signature with the public key. home, open, check and
 * result reach a screen, fill it, press 查询, wait for the loading dialog to close, and read the
 * result line.
 */
package com.bralera.ai.yonggongbao.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.MainTabActivity;
import com.bralera.ai.yonggongbao.activity.PersonalCardCheckActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// Test helper for the paid checks: the AliPayInfo key, the billing stand-in answering paid, the home screen's entries.
class Checks {
    // Test-only shadow of the billing stand-in: records each order; answers 9000 when paid, else asks the stand-in.
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * The flag is volatile and the order list is copy-on-write, so a payV2 call on another
         * thread sees the flag and can add orders while the test reads them. Both are static and
         * set through paid().
         */
        static volatile boolean sPaid;
        static final List<String> ORDERS = new CopyOnWriteArrayList<>();
        @RealObject
        private PayTask mReal;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            ORDERS.add(orderInfo);
            // 9000 is the payment SDK's success status; the other fields are left empty.
            return sPaid ? Map.of("resultStatus", "9000", "result", "", "memo", "")
                    : reflector(Stand.class, mReal).payV2(orderInfo, showLoading);
        }
    }

    @ForType(PayTask.class)
    interface Stand {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean showLoading);
    }

    /**
     * Also clears the recorded orders, so later checks on ORDERS see only calls made after this
     * point.
     */
    static void paid(boolean paid) {
        PaidPayTask.sPaid = paid;
        PaidPayTask.ORDERS.clear();
    }

    /**
     * Generates a new 2048-bit RSA pair on each call. The private key's encoded form is stored as
     * Base64 under RSA_PRIVATE, replacing any earlier file.
     */
    static KeyPair seedAliPay() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/AliPayInfo.json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "[{\"objectId\":\"k1\",\"RSA_PRIVATE\":\""
                + Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()) + "\"}]");
        return keys;
    }

    // The order's decoded params if its sign= verifies (SHA256withRSA over the sorted unencoded params), else null.
    static String verifiedOrder(String orderInfo, KeyPair keys) throws Exception {
        // Everything after &sign= is the signature. If the order has no sign, indexOf returns -1
        // and the substring call throws.
        int at = orderInfo.indexOf("&sign=");
        String[] params = orderInfo.substring(0, at).split("&");
        // The pieces are sorted as whole key=value strings, and the plain text is rebuilt in that
        // order before verifying.
        Arrays.sort(params);
        StringBuilder plain = new StringBuilder();
        for (String p : params) {
            // Only the value is URL-decoded; the key and its = are kept as written, so a=x%20y
            // becomes a=x y.
            int eq = p.indexOf('=');
            plain.append(plain.length() > 0 ? "&" : "").append(p, 0, eq + 1)
                    .append(URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(keys.getPublic());
        signature.update(plain.toString().getBytes(StandardCharsets.UTF_8));
        // The sign value is URL-decoded first, because it sits URL-encoded inside the order, and
        // only then Base64-decoded.
        byte[] sign = Base64.getDecoder().decode(URLDecoder.decode(orderInfo.substring(at + 6), StandardCharsets.UTF_8));
        return signature.verify(sign) ? plain.toString() : null;
    }

    // The app's start: MainTabActivity, then its first tab (用工) from the tab spec's intent.
    static Activity home() {
        // Fails unless the current tab's intent targets PersonalCardCheckActivity. It then builds
        // that screen separately, so its entries can start further screens.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Intent intent = shadowOf(shadowOf((TabHost) main.findViewById(R.id.tabHost)).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(PersonalCardCheckActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PersonalCardCheckActivity.class, intent).setup().get();
    }

    /**
     * Clicks the entry, idles so the start is recorded, and builds cls from the intent that was
     * fired; fails if a different activity was started.
     */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
        from.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    // Fills the screen's name / ID number / phone fields (null leaves one as it is), presses 查询 and waits
    // for the loading dialog to close; returns the latest toast.
    static String check(Activity a, String name, String number, String phone) {
        set(a, R.id.name_EditText, name);
        set(a, R.id.id_card_number_EditText, number);
        set(a, R.id.phone_EditText, phone);
        // Cleared so that a toast from an earlier check cannot be returned for this one.
        ShadowToast.reset();
        a.findViewById(R.id.check_button).performClick();
        ShadowLooper.idleMainLooper();
        // If no dialog was ever shown, loading is null and the wait ends at once. Otherwise it
        // waits until the check's dialog is no longer showing, so the result line and toast are
        // final.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestViews.await(() -> loading == null || !loading.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    static void refusesEmpty(Activity a, String toast) {
        assertEquals(toast, check(a, "", "", ""));
        // Empty input must be refused before any payment, so no order is recorded.
        assertTrue(PaidPayTask.ORDERS.isEmpty());
    }

    private static void set(Activity a, int id, String text) {
        // Screens without one of the fields, such as the phone box, simply skip it.
        if (text != null && a.findViewById(id) != null) {
            ((EditText) a.findViewById(id)).setText(text);
        }
    }

    // The result line's text and whether its colour is the given colour resource.
    static String result(Activity a, int colorRes) {
        // A screen uses either match_result_tv or check_result_tv, with match_result_tv preferred
        // when present. A colour mismatch is appended to the text rather than failing, so a single
        // assertEquals checks both text and colour.
        TextView view = a.findViewById(a.findViewById(R.id.match_result_tv) != null ? R.id.match_result_tv : R.id.check_result_tv);
        return view.getText() + (view.getCurrentTextColor() == a.getColor(colorRes) ? "" : " (other colour)");
    }
}
