/*
 * Drives the in-app web page screen (HtmlCreditReportActivity) from three entries of one home
 * screen and checks the address its WebView loaded each time. The steps run in order on the same
 * home activity: the credit report, then the ad page before and after its address is stored, then
 * the region lookup that fails and falls through to the web page.
 */
package com.bralera.ai.yonggongbao.contract;

import static com.bralera.ai.yonggongbao.contract.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.StubServer;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.*;
import com.bralera.ai.yonggongbao.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The web page screen loads the address it is given and its back arrow closes it.
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * Reads the WebView's last loaded address through Robolectric's shadow, so each check sees
     * what the page loaded, not just what an intent carried.
     */
    private static String shown(HtmlCreditReportActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    // The credit report from the home screen, the ad page once its address is set, the lookup page after a failed lookup.
    @Test
    public void creditReportAdAndLookupPages() throws Exception {
        StubServer.start();
        PersonalCardCheckActivity home = tab("YONG_GONG", PersonalCardCheckActivity.class);
        HtmlCreditReportActivity report = open(home, R.id.credit_report_layout, HtmlCreditReportActivity.class);
        assertEquals(Constants.HTML_CREDIT_REPORT_URL, shown(report));
        click(report, R.id.go_back_imageView);
        assertTrue(report.isFinishing());

        HaveCarNumActivity car = open(home, R.id.have_car_num_layout, HaveCarNumActivity.class);
        click(car, R.id.tuia_iv);
        // Before any ad address is stored, the tap starts no screen at all.
        assertNull(shadowOf(car).getNextStartedActivity());
        // commit() writes the preference synchronously, so it is in place before the next screen
        // is opened.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_GLOBAL", Context.MODE_PRIVATE).edit()
                .putString("PREFERENCES_GLOBAL_HTML_TUIA_AD", "http://ad.example/page").commit();
        // A new screen is opened after the write, and its tap must load exactly the stored
        // address.
        car = open(home, R.id.have_car_num_layout, HaveCarNumActivity.class);
        assertEquals("http://ad.example/page", shown(open(car, R.id.tuia_iv, HtmlCreditReportActivity.class)));

        BelongIdCardCheckActivity belong = open(home, R.id.belong_idcard_layout, BelongIdCardCheckActivity.class);
        ((EditText) belong.findViewById(R.id.id_card_number_EditText)).setText("999999900101123");
        BelongIdCardResultActivity result = open(belong, R.id.check_button, BelongIdCardResultActivity.class);
        // This number's region is not found, so the wait ends when the result screen finishes; the
        // toast and the started web page are its failure path.
        TestViews.await(result::isFinishing);
        assertEquals("未找到该地区, 请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals("http://idcard-lookup.example", shown(next(result, HtmlCreditReportActivity.class)));
    }
}
