/*
 * Exercises the ID-number region lookup: the input screen's empty check, the area, sex and birth
 * date shown for 18- and 15-digit numbers, and the failure path that toasts, finishes and opens
 * the web page. Screens are reached through IdCardReadingTest's tab and open, or built straight
 * from an intent. Every result is read only after lookup has waited for an answer, so the
 * assertions see a finished screen.
 */
package com.bralera.ai.yonggongbao.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.StubServer;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.BelongIdCardCheckActivity;
import com.bralera.ai.yonggongbao.activity.BelongIdCardResultActivity;
import com.bralera.ai.yonggongbao.activity.HtmlCreditReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

// The ID-number region lookup from the home screen: first service, fallback service (also after a reply that is not JSON), web page; the number's rules.
@RunWith(RobolectricTestRunner.class)
public class BelongIdCardTest {
    @Before
    public void server() throws Exception {
        StubServer.start();
    }

    // The result screen after its answer (fields filled, or closed after a failure).
    static BelongIdCardResultActivity lookup(Intent intent) {
        BelongIdCardResultActivity result = Robolectric.buildActivity(BelongIdCardResultActivity.class, intent).setup().get();
        TextView area = result.findViewById(R.id.belong_area_textView);
        // Either outcome ends the wait: a filled area field on success, or a finishing screen when
        // the region is not found or the number is rejected.
        TestViews.await(() -> area.length() > 0 || result.isFinishing());
        return result;
    }

    // What the result screen shows: [area, sex, birth date].
    static List<String> shown(Activity result) {
        return List.of(((TextView) result.findViewById(R.id.belong_area_textView)).getText().toString(),
                ((TextView) result.findViewById(R.id.belong_sex_textView)).getText().toString(),
                ((TextView) result.findViewById(R.id.belong_birthday_textView)).getText().toString());
    }

    static BelongIdCardCheckActivity input() throws Exception {
        Activity home = IdCardReadingTest.tab("YONG_GONG");
        // open has already asserted that the intent names BelongIdCardCheckActivity, so building
        // from it gives the screen the tap started.
        return Robolectric.buildActivity(BelongIdCardCheckActivity.class,
                IdCardReadingTest.open(home, R.id.belong_idcard_layout, BelongIdCardCheckActivity.class)).setup().get();
    }

    // From the home screen: types the number into the input screen and presses 查询; the result screen after its answer.
    static BelongIdCardResultActivity fromHome(String number) throws Exception {
        BelongIdCardCheckActivity input = input();
        ((EditText) input.findViewById(R.id.id_card_number_EditText)).setText(number);
        // Pressing check_button must start BelongIdCardResultActivity; lookup builds it from that
        // intent and waits for its answer.
        return lookup(IdCardReadingTest.open(input, R.id.check_button, BelongIdCardResultActivity.class));
    }

    static BelongIdCardResultActivity lookup(String number) {
        // Skips the input screen and puts the number straight into the extra the result screen is
        // built with.
        return lookup(new Intent().putExtra("PREFERENCES_GLOBAL_IDCARD_NUMBER_BELONG", number));
    }

    @Test
    public void regionLookupFromHomeFirstServiceFallbackAndWebPage() throws Exception {
        // An empty input is refused on the spot: a toast and no started screen.
        BelongIdCardCheckActivity empty = input();
        empty.findViewById(R.id.check_button).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
        // In these samples the sex follows the parity of the sequence digit (3 gives 男, 4 gives
        // 女); 18-digit numbers show the date as 年月日, the 15-digit one as yyyy-MM-dd with 85 read
        // as 1985.
        assertEquals(List.of("北京市东城区", "男", "1990年01月01日"), shown(fromHome("110101199001011237")));
        assertEquals(List.of("上海市徐汇区", "女", "1985年07月15日"), shown(fromHome("31010419850715224X")));
        assertEquals(List.of("上海市徐汇区", "女", "1985-07-15"), shown(fromHome("310104850715224")));
        // An unknown region finishes the screen with a toast and starts the web page, passing an
        // http address in PREFERENCES_GLOBAL_HTML_TUIA_AD.
        BelongIdCardResultActivity failed = fromHome("999999199001011238");
        assertTrue(failed.isFinishing());
        assertEquals("未找到该地区, 请重试！", ShadowToast.getTextOfLatestToast());
        Intent web = shadowOf(failed).getNextStartedActivity();
        assertEquals(HtmlCreditReportActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("PREFERENCES_GLOBAL_HTML_TUIA_AD").startsWith("http"));
        // With replies that are not JSON, the wait is on the progress dialog closing rather than
        // on the area, and all three fields must stay empty.
        StubServer.notJson();
        BelongIdCardResultActivity busy = Robolectric.buildActivity(BelongIdCardResultActivity.class,
                new Intent().putExtra("PREFERENCES_GLOBAL_IDCARD_NUMBER_BELONG", "110101199001011237")).setup().get();
        TestViews.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("", "", ""), shown(busy));
    }

    @Test
    public void areaSexAndBirthDateComeFromTheNumberAndItsCheckDigit() {
        // The weighted sum of the first 17 digits is 184, and 184 mod 11 = 8 maps to check
        // character 4, so the number is valid; 2000 is a leap year, so 29 February is accepted.
        assertEquals(List.of("广东省广州市天河区", "女", "2000年02月29日"), shown(lookup("440106200002290024")));
        assertEquals(List.of("江苏省南京市玄武区", "男", "1978-03-21"), shown(lookup("320102780321443")));
        // Only the check character differs from the valid number above, and it is rejected with
        // the incorrect-number toast.
        assertTrue(lookup("440106200002290025").isFinishing());
        assertEquals("身份证号码不正确, 请重试！", ShadowToast.getTextOfLatestToast());
        // The check character 1 is right for these digits (sum 187, mod 11 = 0), but 2001 is not a
        // leap year, so the date 2001-02-29 alone causes the rejection.
        assertTrue(lookup("440106200102290021").isFinishing());
        assertEquals("身份证号码不正确, 请重试！", ShadowToast.getTextOfLatestToast());
    }
}
