/*
 * Tests the screen that lists users who registered with the logged-in user's invite code. The
 * screen is reached from the 我的 tab or built directly. rows turns each adapter position into one
 * masked-phone|time string, and count reads the header showing the number of people. The first
 * test creates every user through the real register and login screens. The second seeds 25
 * invitees with fixed times to check paging.
 */
package com.bralera.ai.yonggongbao.account;

import static com.bralera.ai.yonggongbao.account.Flow.click;
import static com.bralera.ai.yonggongbao.account.Flow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.AwardRuleActivity;
import com.bralera.ai.yonggongbao.activity.LoginActivity;
import com.bralera.ai.yonggongbao.activity.MyInvitorListActivity;
import com.bralera.ai.yonggongbao.activity.PersonalCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

// The list of users registered with my invite code, its refresh and load more.
@RunWith(RobolectricTestRunner.class)
public class InviteListTest {
    /**
     * getView with a null convertView inflates a fresh row each time, so the list never needs a
     * layout pass; rows reflects the adapter's contents, not what is on screen.
     */
    private static List<String> rows(MyInvitorListActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("|", TestViews.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static String count(MyInvitorListActivity activity) {
        return ((TextView) activity.findViewById(R.id.number_invitor_tv)).getText().toString();
    }

    // From the 我的 tab a user sees the two users who registered with the code, newest first; refresh adds a third.
    @Test
    public void invitedUsersListedFromMineTab() {
        // The first user registers with an empty invite code, and its own code is then given to
        // two later users. The last user registers without it and must not be counted.
        String code = Flow.newUser("13800000001", "a1", "");
        Flow.newUser("13811112222", "b1", code);
        Flow.newUser("13833334444", "c1", code);
        Flow.newUser("13855556666", "d1", "");
        // newUser leaves the last user it created logged in, so the inviter logs in again before
        // opening the tab.
        Flow.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "a1");
        PersonalCenterActivity center = Flow.tab("MINE", PersonalCenterActivity.class).get();
        click(center, R.id.my_invitor_list_layout);
        MyInvitorListActivity invites = next(center, MyInvitorListActivity.class);
        // Idles again so the query started by the new screen can deliver its rows before the count
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2 人", count(invites));
        List<String> rows = rows(invites);
        // The newest registration (…4444) comes first. Its phone is masked to the first three and
        // last four digits and followed by a yyyy-MM-dd HH:mm:ss time.
        assertTrue(rows.get(0), rows.get(0).matches("138\\*\\*\\*\\*4444\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(rows.get(1), rows.get(1).startsWith("138****2222|"));

        // Registers a third invitee on a fresh login screen without logging in. onRefresh must
        // then reload from the start: the count goes from 2 to 3 and the new user becomes the
        // first row.
        Flow.register(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13877778888", "e1", code);
        invites.onRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals("3 人", count(invites));
        assertTrue(rows(invites).get(0).startsWith("138****8888|"));
        click(invites, R.id.rule_btn);
        next(invites, AwardRuleActivity.class);
    }

    // Load more: the first page holds 20, scrolling to the end asks for the next 20 (skip 20) and adds the rest once.
    @Test
    public void loadMoreAddsTheNextPage() throws Exception {
        // The first record is the inviter, whose objectId inviter001 is what each invitee's
        // invite_person points to. Invitee i gets phone 138000000 plus i as two digits and time
        // 08:00:i, so u24 is the newest. The final record invites someone else and must stay out
        // of the list.
        StringBuilder json = new StringBuilder("[{\"objectId\":\"inviter001\",\"user_phone_number\":\"13900000000\",\"password\":\"pw\"}");
        for (int i = 0; i < 25; i++) {
            String time = String.format("2024-01-01 08:00:%02d", i);
            json.append(String.format(",{\"objectId\":\"u%d\",\"createdAt\":\"%s\",\"updatedAt\":\"%s\",\"user_phone_number\":\"138000000%02d\",\"invite_person\":\"inviter001\"}", i, time, time, i));
        }
        Flow.seed("NewUser", json.append(",{\"objectId\":\"x\",\"user_phone_number\":\"13911111111\",\"invite_person\":\"other\"}]").toString());
        Flow.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900000000", "pw");
        MyInvitorListActivity invites = Robolectric.buildActivity(MyInvitorListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> rows = rows(invites);
        // The first page is 20 rows, newest first, covering seconds 24 down to 05, so the header
        // reads 20 until more rows load.
        assertEquals(20, rows.size());
        assertEquals("138****0024|2024-01-01 08:00:24", rows.get(0));
        assertEquals("138****0005|2024-01-01 08:00:05", rows.get(19));
        assertEquals("20 人", count(invites));
        ListView list = invites.findViewById(R.id.listView);
        // Scrolling to the last row twice must leave exactly 25 rows both times. The five older
        // invitees (seconds 04 to 00) are appended once, and a repeated end-of-list scroll adds no
        // duplicates.
        for (int round = 0; round < 2; round++) {
            list.setSelection(list.getCount() - 1);
            ShadowLooper.idleMainLooper();
            rows = rows(invites);
            assertEquals(25, rows.size());
            assertEquals("138****0004|2024-01-01 08:00:04", rows.get(20));
            assertEquals("138****0000|2024-01-01 08:00:00", rows.get(24));
            assertEquals("25 人", count(invites));
        }
    }
}
