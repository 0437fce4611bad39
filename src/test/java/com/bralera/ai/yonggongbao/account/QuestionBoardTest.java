/*
 * Tests the question board tab and its ask screen, with questions read from the seeded
 * IDCardHandleLists table. rows renders every adapter row and prefixes 徽章| when the row's
 * authority badge is visible, then joins the row's texts with |. ask goes from the board to the
 * ask screen, checks the empty-content refusal, submits, and expects the screen to finish. The
 * board's list is reloaded by pausing and resuming its controller.
 */
package com.bralera.ai.yonggongbao.account;

import static com.bralera.ai.yonggongbao.account.Flow.click;
import static com.bralera.ai.yonggongbao.account.Flow.next;
import static com.bralera.ai.yonggongbao.account.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.HandleListsActivity;
import com.bralera.ai.yonggongbao.activity.LoginActivity;
import com.bralera.ai.yonggongbao.activity.UserAskActivity;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The question board (用工信息 tab) and the ask screen.
@RunWith(RobolectricTestRunner.class)
public class QuestionBoardTest {
    /**
     * One official post (authority true) with a fixed time, so its row reads as badge, title,
     * masked phone and that time, and it stays last as newer questions arrive.
     */
    private static final String OFFICIAL = "[{\"objectId\":\"o1\",\"createdAt\":\"2024-01-01 08:00:00\",\"updatedAt\":\"2024-01-01 08:00:00\","
            + "\"userPhone\":\"13800000000\",\"title\":\"官方通知\",\"content\":\"正文\",\"authority\":true}]";

    private static List<String> rows(HandleListsActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The marker lets a single string comparison cover both the badge visibility and the
            // row texts.
            String badge = row.findViewById(R.id.is_authority_civ).getVisibility() == View.VISIBLE ? "徽章|" : "";
            rows.add(badge + String.join("|", TestViews.texts(row)));
        }
        return rows;
    }

    private static void ask(HandleListsActivity board, String text) {
        click(board, R.id.ask_imageView);
        UserAskActivity ask = next(board, UserAskActivity.class);
        // Pressing submit while the content is still empty must give the empty-content toast
        // before any text is typed.
        assertEquals("内容不能为空", click(ask, R.id.ask_Button));
        type(ask, R.id.ask_content_EditText, text);
        assertEquals("提交成功", click(ask, R.id.ask_Button));
        assertTrue(ask.isFinishing());
    }

    // A logged-out user is sent to login; two new users each ask, and both questions show on return, newest first.
    @Test
    public void twoUsersAskFromTheBoardTab() throws Exception {
        // Seeded before the tab is built so that the first load already includes the official
        // post.
        Flow.seed("IDCardHandleLists", OFFICIAL);
        ActivityController<HandleListsActivity> tab = Flow.tab("YONG_GONG_INFO", HandleListsActivity.class);
        HandleListsActivity board = tab.get();
        assertEquals(Collections.singletonList("徽章|官方通知|138****0000|2024-01-01 08:00:00"), rows(board));
        // While logged out, the ask button shows the login prompt and starts LoginActivity instead
        // of the ask screen.
        assertEquals("请您先登录", click(board, R.id.ask_imageView));
        LoginActivity login = next(board, LoginActivity.class);
        assertEquals("注册成功，请登录", Flow.register(login, "13811112222", "a1", ""));
        // Registering from that login screen starts another LoginActivity. Logging in there makes
        // the user current for the board the test still holds.
        assertEquals("登录成功", Flow.login(next(login, LoginActivity.class), "13811112222", "a1"));
        ask(board, "明天需要十个工人");
        // Pausing and resuming reloads the list. The new question is the newest, so it tops the
        // list with the asker's masked phone.
        tab.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows(board).size());
        assertTrue(rows(board).get(0), rows(board).get(0).startsWith("明天需要十个工人|138****2222|"));
        // newUser also logs the second user in, so the next question is expected under
        // 139****4444.
        Flow.newUser("13933334444", "b1", "");
        ask(board, "哪里招电工？");
        tab.pause().resume();
        ShadowLooper.idleMainLooper();
        List<String> rows = rows(board);
        assertTrue(rows.get(0), rows.get(0).matches("哪里招电工？\\|139\\*\\*\\*\\*4444\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(rows.get(1).startsWith("明天需要十个工人|138****2222|"));
        assertEquals("徽章|官方通知|138****0000|2024-01-01 08:00:00", rows.get(2));
    }

    // Ads: none from the stand-in; when the network gives some, an ad row follows every fifth entry.
    @Test
    public void nativeAdsGoBetweenRows() throws Exception {
        // Six questions q0 to q5 at seconds 0 to 5, so q5 is the newest and rows run from 问题5 down
        // to 问题0.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 6; i++) {
            json.append(i == 0 ? "" : ",").append(String.format("{\"objectId\":\"q%d\",\"createdAt\":\"2024-01-01 08:00:0%d\",\"content\":\"问题%d\",\"userPhone\":\"1380000000%d\"}", i, i, i, i));
        }
        Flow.seed("IDCardHandleLists", json.append("]").toString());
        ActivityController<HandleListsActivity> controller = Flow.tab("YONG_GONG_INFO", HandleListsActivity.class);
        HandleListsActivity board = controller.get();
        assertEquals(6, rows(board).size());
        // The ad list is static and outlives the activity, so it is checked again after destroy.
        assertNull(HandleListsActivity.mNativeExpressADViewLists);
        NativeExpressADView ad = new NativeExpressADView(board);
        // One ad view is delivered directly. The five question rows 问题5 to 问题1 sit at positions
        // 0–4, the ad at 5 and 问题0 at 6, giving 7 items. assertSame shows the ad view itself is
        // returned as the row.
        board.onADLoaded(Collections.singletonList(ad));
        ListView list = board.findViewById(R.id.listView);
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(TestViews.texts(list.getAdapter().getView(0, null, list)).contains("问题5"));
        assertTrue(TestViews.texts(list.getAdapter().getView(4, null, list)).contains("问题1"));
        assertSame(ad, list.getAdapter().getView(5, null, list));
        assertTrue(TestViews.texts(list.getAdapter().getView(6, null, list)).contains("问题0"));
        controller.destroy();
        assertNull(HandleListsActivity.mNativeExpressADViewLists);
    }

    // The phone mask keeps the first three and last four digits of an 11-digit number and leaves others alone.
    @Test
    public void phoneMask() {
        // 13812345678 becomes 138 + **** + 5678. A 10-digit input comes back unchanged, and null
        // stays null.
        assertEquals("138****5678", Tools.mobileEncrypt("13812345678"));
        assertEquals("1381234567", Tools.mobileEncrypt("1381234567"));
        assertNull(Tools.mobileEncrypt(null));
    }
}
