/*
 * Drives one membership purchase that fails and then one that succeeds, and checks what each
 * leaves behind. The failed purchase starts from the MINE tab's personal center, and the paid one
 * starts from the ID-card result screen's remove-ads button. Both reach ToBeMemberActivity through
 * Checks.open and press pay through the shared pay helper. After each purchase the test reads the
 * member flag from GlobalInfo and the user row in the local bmob/NewUser.json file. The failed
 * step must come first, because it asserts that neither the flag nor the file has membership yet.
 */
package com.bralera.ai.yonggongbao.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.IDCardResultActivity;
import com.bralera.ai.yonggongbao.activity.MainTabActivity;
import com.bralera.ai.yonggongbao.activity.PersonalCenterActivity;
import com.bralera.ai.yonggongbao.activity.ToBeMemberActivity;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

// Membership bought from the 我的 tab (unpaid) and from the ID-card result screen's remove-ads button (paid).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Checks.PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
public class MembershipTest {
    /**
     * Clicks pay, waits until the member screen is finishing, and returns the latest toast so the
     * caller can compare the outcome message; it relies on the screen finishing after either
     * payment result.
     */
    private static String pay(Activity member) {
        member.findViewById(R.id.pay_button).performClick();
        TestViews.await(member::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void unpaidLeavesTheFlagThenPaidSetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user table goes under the app's files directory before any screen starts, with one
        // row whose objectId and phone match the values given to GlobalInfo below, so the later
        // file checks look at this user's row.
        File users = new File(app.getFilesDir(), "bmob/NewUser.json");
        users.getParentFile().mkdirs();
        Files.writeString(users.toPath(), "[{\"objectId\":\"u1\",\"createdAt\":\"2024-01-31 08:00:00\","
                + "\"updatedAt\":\"2024-01-31 08:00:00\",\"user_phone_number\":\"13812345678\",\"password\":\"p\"}]");
        GlobalInfo.setUserPhone(app, "13812345678");
        GlobalInfo.setUserObjectId(app, "u1");
        Checks.seedAliPay();
        Checks.paid(false);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The content intent is taken from the real TabHost's MINE spec, so PersonalCenterActivity
        // starts with the same intent the tab would give it.
        Intent mine = shadowOf(shadowOf((TabHost) main.findViewById(R.id.tabHost)).getSpecByTag("MINE")).getContentAsIntent();
        Activity center = Robolectric.buildActivity(PersonalCenterActivity.class, mine).setup().get();
        assertEquals("支付失败", pay(Checks.open(center, R.id.member_layout, ToBeMemberActivity.class)));
        assertFalse(GlobalInfo.getIsMember(app));
        // The raw file text has no member key at all after the failed payment.
        assertFalse(Files.readString(users.toPath()).contains("\"member\""));

        // The payment result is flipped and the second purchase starts from a different screen,
        // showing both entries lead to the same member screen.
        Checks.paid(true);
        Activity card = Robolectric.buildActivity(IDCardResultActivity.class).setup().get();
        assertEquals("支付成功，重启APP后生效", pay(Checks.open(card, R.id.delete_ad_Button, ToBeMemberActivity.class)));
        assertTrue(GlobalInfo.getIsMember(app));
        // The paid purchase both sets the GlobalInfo flag and writes "member":true into the stored
        // user row.
        assertTrue(Files.readString(users.toPath()).contains("\"member\":true"));
        // The first order string recorded by Checks.PaidPayTask must contain the 9.90 amount.
        assertTrue(Checks.PaidPayTask.ORDERS.get(0).contains("9.90"));
    }
}
