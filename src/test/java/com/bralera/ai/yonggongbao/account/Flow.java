/*
 * Drives the app's screens under Robolectric the way a user would, and writes or reads the
 * per-table JSON files under filesDir/bmob. tab builds a MainTabActivity and launches one tab's
 * screen from the intent in its TabHost spec. next turns the most recently started intent into the
 * next screen, and click and type act on views by id. register, login and newUser chain these
 * steps into account setup. Each click idles the main looper before reading the toast, so work
 * posted to the main thread has already run; seed and table use the same file path.
 */
package com.bralera.ai.yonggongbao.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.activity.LoginActivity;
import com.bralera.ai.yonggongbao.activity.MainTabActivity;
import com.bralera.ai.yonggongbao.activity.RegisterActivity;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

// Test helper: drives the screens as a user does (app start, tabs, next screens, forms) and seeds Bmob tables.
class Flow {
    /**
     * Builds a new MainTabActivity on each call and launches the tab's screen from the intent
     * stored for tag, so the caller gets a controller it can pause, resume or destroy. The looper
     * is idled so that main-thread work queued during setup has run before the caller looks at the
     * screen.
     */
    static <T extends Activity> ActivityController<T> tab(String tag, Class<T> cls) {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Intent intent = shadowOf(shadowOf((TabHost) main.findViewById(R.id.tabHost)).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Fails unless the activity last started from `from` is cls, then builds cls from that same
     * intent so its extras carry over. getNextStartedActivity removes the intent it returns, so
     * two calls in a row read two different starts.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Returns the latest toast recorded so far, which is not necessarily from this click, because
     * the toast record is not reset here.
     */
    static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // 去注册 on the login screen, fills the register form, submits it and returns the toast.
    static String register(LoginActivity login, String phone, String password, String code) {
        // The goto-register button starts RegisterActivity, and next builds it from the intent
        // that was fired.
        click(login, R.id.goto_register_button);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.user_phone_editText, phone);
        type(register, R.id.password_editText, password);
        type(register, R.id.invite_code_editText, code);
        return click(register, R.id.register_button);
    }

    static String login(LoginActivity login, String phone, String password) {
        type(login, R.id.user_phone_editText, phone);
        type(login, R.id.password_editText, password);
        return click(login, R.id.login_button);
    }

    // Registers and logs in through fresh login screens; returns the user's invite code.
    static String newUser(String phone, String password, String code) {
        // Each step gets a new LoginActivity, so the register screen and the login form do not
        // share field state. The invite code is read from GlobalInfo after login so callers can
        // pass it to later registrations.
        assertEquals("注册成功，请登录", register(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, password, code));
        assertEquals("登录成功", login(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, password));
        return GlobalInfo.getMyInviteCode(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes json as the whole content of the table's file, replacing any earlier seed; mkdirs
     * creates the bmob folder the first time. Tests call it before the screen that reads the table
     * is built.
     */
    static void seed(String table, String json) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/" + table + ".json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), json);
    }

    /**
     * Reads the same path that seed writes; Files.readString throws if no file exists for that
     * table yet.
     */
    static String table(String table) throws Exception {
        return Files.readString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/" + table + ".json").toPath());
    }
}
