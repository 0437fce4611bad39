/*
 * Builds MainTabActivity under Robolectric and checks its TabHost: which tab is current, which
 * activity each tab's intent starts, that no ID_CHECK tab exists, and that the home tab's activity
 * shows the 身份证识别 label.
 */
package com.bralera.ai.yonggongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;

import com.bralera.ai.yonggongbao.activity.HandleListsActivity;
import com.bralera.ai.yonggongbao.activity.MainTabActivity;
import com.bralera.ai.yonggongbao.activity.PersonalCenterActivity;
import com.bralera.ai.yonggongbao.activity.PersonalCardCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTabHost;

// The app starts from its manifest with its three tabs, the home tab showing.
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    @Test
    public void startsWithThreeTabsAndHomeShowing() {
        // Fails early unless the manifest names YongGongBaoApplication as the application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof YongGongBaoApplication);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Reads the tabs through Robolectric's ShadowTabHost, which looks them up by tag below.
        ShadowTabHost tabHost = Shadows.shadowOf((TabHost) activity.findViewById(R.id.tabHost));
        assertEquals("YONG_GONG", tabHost.getCurrentTabSpec().getTag());
        assertEquals(HandleListsActivity.class.getName(),
                Shadows.shadowOf(tabHost.getSpecByTag("YONG_GONG_INFO")).getContentAsIntent().getComponent().getClassName());
        assertEquals(PersonalCenterActivity.class.getName(),
                Shadows.shadowOf(tabHost.getSpecByTag("MINE")).getContentAsIntent().getComponent().getClassName());
        // getSpecByTag gives null for a tag no tab was added with, so this checks that the
        // ID_CHECK tab is absent.
        assertNull(tabHost.getSpecByTag("ID_CHECK"));
        // Robolectric's TabHost keeps the specs; the home tab's activity is started from its intent.
        Intent home = Shadows.shadowOf(tabHost.getCurrentTabSpec()).getContentAsIntent();
        assertEquals(PersonalCardCheckActivity.class.getName(), home.getComponent().getClassName());
        // The home activity is built separately from that intent, and its visible view texts are
        // then searched for the label.
        PersonalCardCheckActivity homeActivity = Robolectric.buildActivity(PersonalCardCheckActivity.class, home).setup().get();
        assertTrue(TestViews.texts(homeActivity.getWindow().getDecorView()).contains("身份证识别"));
    }
}
