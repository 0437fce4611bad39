/*
 * Walks every ad-bearing screen twice, once with ads on and once as a member after a simulated
 * restart, and compares what each ad place holds. screens opens the screens through the tab and
 * open helpers from Screens and reduces each place to a short string. The banner helper describes
 * GDT banner places and the children helper counts child views. Between the runs the member flag
 * is set and app.onCreate is called, because Tools.isShowAd only turns false after it. The seeded
 * IDCardHandleLists rows appear as 5 rows in both runs.
 */
package com.bralera.ai.yonggongbao.contract;

import static com.bralera.ai.yonggongbao.contract.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.activity.*;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

// Every ad kind runs against the stand-ins and leaves its place empty; a member sees none after a restart.
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    // What a GDT banner place holds: "banner;" for each empty banner view, "ad;" for anything else.
    private static String banner(Activity a) {
        ViewGroup place = a.findViewById(R.id.adcontent);
        StringBuilder held = new StringBuilder();
        for (int i = 0; i < place.getChildCount(); i++) {
            View child = place.getChildAt(i);
            // Only a banner view with no children counts as an empty slot; any other child,
            // including a banner holding content, is reported as "ad;", which would break the
            // expected strings.
            held.append(child instanceof UnifiedBannerView && ((ViewGroup) child).getChildCount() == 0 ? "banner;" : "ad;");
        }
        return held.toString();
    }

    private static int children(Activity a, int id) {
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    // 我的 (Pangle banner and native), 会员 (GDT banner), 用工信息 (GDT native rows) and 提问 (GDT banner), 信用报告
    // (GDT banner; opened until it has made its interstitial, which it does at random when ads are on).
    private static List<String> screens(boolean interstitial) {
        PersonalCenterActivity center = tab("MINE", PersonalCenterActivity.class);
        ToBeMemberActivity member = open(center, R.id.member_layout, ToBeMemberActivity.class);
        HandleListsActivity board = tab("YONG_GONG_INFO", HandleListsActivity.class);
        UserAskActivity ask = open(board, R.id.ask_imageView, UserAskActivity.class);
        PersonalCardCheckActivity home = tab("YONG_GONG", PersonalCardCheckActivity.class);
        HtmlCreditReportActivity report;
        // The credit report screen is reopened until its interstitial field is set, at most 30
        // opens, because it is made only at random; with interstitial false the loop body runs
        // once.
        int tries = 0;
        do {
            report = open(home, R.id.credit_report_layout, HtmlCreditReportActivity.class);
        } while (interstitial && ReflectionHelpers.getField(report, "mUnifiedInterstitialAD") == null && ++tries < 30);
        // The field is set exactly when interstitials are expected, so a member run that still
        // builds one fails here.
        assertEquals(interstitial, ReflectionHelpers.getField(report, "mUnifiedInterstitialAD") != null);
        // Runs queued main-thread work so ad callbacks have settled before the places are read.
        ShadowLooper.idleMainLooper();
        // The first entry joins the Pangle banner and native child counts with a comma. The rest
        // are the member banner, the list's row count, the ask banner and the report banner.
        return List.of(children(center, R.id.tt_banner_container) + "," + children(center, R.id.tt_native_container),
                banner(member), ((ListView) board.findViewById(R.id.listView)).getCount() + " rows", banner(ask), banner(report));
    }

    @Test
    public void adsStayEmptyAndMembersSeeNoneAfterRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder json = new StringBuilder("[");
        // Five question rows, q0 to q4, each with its own createdAt second.
        for (int i = 0; i < 5; i++) {
            json.append(i == 0 ? "" : ",").append(String.format("{\"objectId\":\"q%d\",\"createdAt\":\"2024-01-01 08:00:0%d\",\"content\":\"问题%d\"}", i, i, i));
        }
        File table = new File(app.getFilesDir(), "bmob/IDCardHandleLists.json");
        table.getParentFile().mkdirs();
        Files.writeString(table.toPath(), json.append("]").toString());
        GlobalInfo.setUserPhone(app, "13800138000");
        assertTrue(Tools.isShowAd());
        assertEquals(List.of("0,0", "banner;", "5 rows", "banner;", "banner;"), screens(true));

        // Setting the flag alone leaves isShowAd true; only after onCreate does it return false,
        // and then the GDT places hold no view at all.
        GlobalInfo.setIsMember(app, true);
        assertTrue(Tools.isShowAd());
        app.onCreate();
        assertFalse(Tools.isShowAd());
        assertEquals(List.of("0,0", "", "5 rows", "", ""), screens(false));
    }
}
