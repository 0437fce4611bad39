/*
 * Checks ReplyListAdapter's row binding directly, with no screen around it. Rows are built from
 * ReplyItemModel objects made by reply and read back through TestViews.texts. The expected texts
 * are the masked phone, the message and the time, in that order.
 */
package com.bralera.ai.yonggongbao.contract;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.adapter.ReplyListAdapter;
import com.bralera.ai.yonggongbao.model.ReplyItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// Reply rows show the replier's masked phone, the message and the time.
@RunWith(RobolectricTestRunner.class)
public class ReplyRowsTest {
    /**
     * Sets only the three fields a row shows.
     */
    private static ReplyItemModel reply(String phone, String message, String time) {
        ReplyItemModel reply = new ReplyItemModel();
        reply.setReply_userphone(phone);
        reply.setReply_message(message);
        reply.setReply_time(time);
        return reply;
    }

    // A row binds its reply, a recycled row is bound again, a position past the end gives no row.
    @Test
    public void rowsShowMaskedPhoneMessageAndTime() {
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        ReplyListAdapter adapter = new ReplyListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(
                reply("13800138000", "可以，明天来上班", "2024-01-02 09:30:00"), reply("110", "好的", "2024-01-03 10:00:00"))));
        parent.setAdapter(adapter);
        View row = adapter.getView(0, null, parent);
        assertEquals(List.of("138****8000", "可以，明天来上班", "2024-01-02 09:30:00"), TestViews.texts(row));
        // Passing the first row as convertView returns that same view, rebound to the second
        // reply.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(List.of("110", "好的", "2024-01-03 10:00:00"), TestViews.texts(row));
        // Position 2 is past the two replies and gives null.
        assertNull(adapter.getView(2, null, parent));
    }
}
