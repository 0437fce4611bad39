/*
 * Navigation helpers shared by the contract-package tests. A screen is reached in one of two ways:
 * a fresh MainTabActivity's tab intent, or the next intent a screen started. The helper asserts
 * the intent targets the expected class, builds the activity through setup, and idles the main
 * looper so posted work runs before the caller looks. click and tap also idle after acting. click
 * returns the latest toast, which may be one shown by an earlier action.
 */
package com.bralera.ai.yonggongbao.contract;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// Test helper: the app's start and its tabs, the next screen, clicks, list rows and views found by type.
class Screens {
    static <T extends Activity> T tab(String tag, Class<T> cls) {
        // A new main screen is built on every call, so each tab screen starts from a fresh main
        // activity.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Intent intent = shadowOf(shadowOf((TabHost) main.findViewById(R.id.tabHost)).getSpecByTag(tag)).getContentAsIntent();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The started intent is taken off the queue, so each started screen can be fetched once;
        // if nothing was started, the call fails on the null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        return next(from, cls);
    }

    static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Rows are built fresh from the adapter instead of read from visible children, so all rows
        // are read whatever the scroll position; each row's texts are joined with a bar.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("|", TestViews.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    static void tap(ListView list, int position) {
        // Passes the position as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * none matches.
     */
    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
