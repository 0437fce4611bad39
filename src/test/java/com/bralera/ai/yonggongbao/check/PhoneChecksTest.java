/*
 * Exercises the two phone checks opened from the home screen: the three-elements check of name, ID
 * number and phone, and the phone status check. Each test sets the payment outcome with
 * Checks.paid and opens the screen from Checks.home through Checks.open. It then fills the form
 * with Checks.check and reads the shown verdict and its colour with Checks.result. The paid tests
 * call StubServer.start first so the queries get replies. The unpaid test verifies the order
 * recorded in ORDERS against the key pair returned by Checks.seedAliPay.
 */
package com.bralera.ai.yonggongbao.check;

import static com.bralera.ai.yonggongbao.check.Checks.PaidPayTask.ORDERS;
import static com.bralera.ai.yonggongbao.check.Checks.check;
import static com.bralera.ai.yonggongbao.check.Checks.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.StubServer;
import com.bralera.ai.yonggongbao.activity.PhoneStatusCheckActivity;
import com.bralera.ai.yonggongbao.activity.ThreeElementsCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;

// The phone checks (three elements, phone status), and the unpaid path with its signed order.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Checks.PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
public class PhoneChecksTest {
    // Unpaid, as a new user from the home screen: field toasts, no key row, then the stand-in's unpaid answer.
    @Test
    public void threeElementsUnpaidEndsInPaymentFailedWithASignedOrder() throws Exception {
        Checks.paid(false);
        Activity a = Checks.open(Checks.home(), R.id.three_elements_layout, ThreeElementsCheckActivity.class);
        // Null arguments are used for fields already filled, so each call changes one field and
        // the next failing rule shows its toast: the 17-digit ID and the 10-digit phone fail the
        // length rules.
        assertEquals("姓名不能为空", check(a, "", "", ""));
        assertEquals("身份证号码不能为空", check(a, "张三", null, null));
        assertEquals("身份证号码位数不正确", check(a, null, "11010119900101123", null));
        assertEquals("手机号码不能为空", check(a, null, "110101199001011237", null));
        assertEquals("手机号码位数不正确", check(a, null, null, "1380013800"));
        // While validation fails, no dialog has been shown.
        assertNull(ShadowDialog.getLatestDialog());
        // With every field valid but no Alipay key seeded yet, a dialog is shown and closed, no
        // toast is returned and no order is recorded.
        assertNull(check(a, null, null, "13800138000"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ORDERS.isEmpty());

        // Once keys are seeded, the same valid form reaches payment, and the unpaid result gives
        // the failure toast plus a black result line.
        KeyPair keys = Checks.seedAliPay();
        assertEquals("支付失败", check(a, null, null, null));
        assertEquals("用户支付失败！", result(a, R.color.color_black));
        assertEquals(1, ORDERS.size());
        // verifiedOrder returns the order text only when its signature checks out under the seeded
        // keys. The text carries the 2.00 amount, the subject, the app-pay method and RSA2
        // signing. Editing the amount to 0.01 breaks the signature, so verifiedOrder then returns
        // null.
        String order = Checks.verifiedOrder(ORDERS.get(0), keys);
        assertTrue(order, order.contains("\"total_amount\":\"2.00\",\"subject\":\"三要素核验\"")
                && order.contains("method=alipay.trade.app.pay") && order.contains("sign_type=RSA2"));
        assertNull(Checks.verifiedOrder(ORDERS.get(0).replace("2.00", "0.01"), keys));
    }

    // Paid: match, a phone of someone else, a malformed number.
    @Test
    public void threeElementsPaidShowsThePersonsMatch() throws Exception {
        StubServer.start();
        Checks.seedAliPay();
        Checks.paid(true);
        Activity a = Checks.open(Checks.home(), R.id.three_elements_layout, ThreeElementsCheckActivity.class);
        // A valid set gives green. Changing only the phone gives red, and changing only the ID's
        // last character gives the format message in the unknown colour.
        check(a, "张三", "110101199001011237", "13800138000");
        assertEquals("三要素校验一致！", result(a, R.color.color_match_green));
        check(a, null, null, "18621001234");
        assertEquals("手机号与身份信息不一致", result(a, R.color.color_match_red));
        check(a, null, "110101199001011230", null);
        assertEquals("身份证号码格式不正确", result(a, R.color.color_match_unknow));
    }

    // Paid: a phone in service, one cut off, one unknown; a reply that is not JSON shows no earlier number's status.
    @Test
    public void phoneStatusPaidShowsCarrierAndStatus() throws Exception {
        StubServer.start();
        Checks.seedAliPay();
        Checks.paid(true);
        Activity a = Checks.open(Checks.home(), R.id.phone_status_layout, PhoneStatusCheckActivity.class);
        // An empty number is refused with this toast before any query.
        Checks.refusesEmpty(a, "手机号码不能为空");
        check(a, null, null, "13800138000");
        assertEquals("13800138000当前在网！ 中国移动, 正常在用", result(a, R.color.color_match_green));
        check(a, null, null, "17701234567");
        assertEquals("17701234567当前不在网！ 中国电信, 停机", result(a, R.color.color_match_red));
        check(a, null, null, "13900000000");
        assertEquals("查无此号码", result(a, R.color.color_match_unknow));
        // The in-service number is checked again so its green status is on screen just before the
        // server switches to non-JSON replies. The next query must then replace that status with
        // the black no-result message.
        check(a, null, null, "13800138000");
        StubServer.notJson();
        check(a, null, null, "17701234567");
        assertEquals("查询无结果返回，请联系开发商！", result(a, R.color.color_black));
    }
}
