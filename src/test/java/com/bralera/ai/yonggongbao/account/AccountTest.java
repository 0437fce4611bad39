/*
 * Drives the account screens under Robolectric through the Flow helpers. Users register and log
 * in, and the personal center shows the phone, invite code and member status. Logout and write-off
 * clear the login, and the agreement screens store the user's choice in shared preferences.
 * Account rows sit in a NewUser table that Flow.seed replaces and Flow.table returns as text, so
 * tests can assert on stored fields and can make a write-off fail by emptying the table. The
 * strings returned by click and login are compared with the expected messages.
 */
package com.bralera.ai.yonggongbao.account;

import static com.bralera.ai.yonggongbao.account.Flow.click;
import static com.bralera.ai.yonggongbao.account.Flow.login;
import static com.bralera.ai.yonggongbao.account.Flow.next;
import static com.bralera.ai.yonggongbao.account.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.AboutAppActivity;
import com.bralera.ai.yonggongbao.activity.LoginActivity;
import com.bralera.ai.yonggongbao.activity.PersonalCenterActivity;
import com.bralera.ai.yonggongbao.activity.PrivacyPolicyActivity;
import com.bralera.ai.yonggongbao.activity.RegisterActivity;
import com.bralera.ai.yonggongbao.activity.UserConcealActivity;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.support.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Register, login, the personal center, write-off and the agreement screens.
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Joins the phone line and the member line with a bar so one assertion covers both; when
     * logged out it reads 单击登录|非会员.
     */
    private static String phoneLine(Activity center) {
        return ((TextView) center.findViewById(R.id.phone_textView)).getText() + "|"
                + ((TextView) center.findViewById(R.id.is_member_textView)).getText();
    }

    // Two new users register (the second with the first's invite code) and log in from the 我的 tab.
    @Test
    public void twoUsersRegisterAndLogInFromMineTab() throws Exception {
        // The controller is kept so the test can pause and resume the center to make it show a new
        // login state.
        ActivityController<PersonalCenterActivity> mine = Flow.tab("MINE", PersonalCenterActivity.class);
        PersonalCenterActivity center = mine.get();
        assertEquals("单击登录|非会员", phoneLine(center));
        click(center, R.id.phone_textView);
        LoginActivity login = next(center, LoginActivity.class);
        click(login, R.id.goto_register_button);
        // Going to register closes the login screen, so a new login screen is expected after
        // registering.
        assertTrue(login.isFinishing());
        RegisterActivity register = next(login, RegisterActivity.class);
        // An empty phone is checked before the password; a register click with both filled
        // succeeds.
        assertEquals("手机号不能为空", click(register, R.id.register_button));
        type(register, R.id.user_phone_editText, "13812345678");
        assertEquals("用户密码不能为空", click(register, R.id.register_button));
        type(register, R.id.password_editText, "pass123");
        assertEquals("注册成功，请登录", click(register, R.id.register_button));
        // The stored password is the MD5 digest of the typed one, not the plain text.
        assertTrue(Flow.table("NewUser").contains("\"password\":\"" + Md5Utils.md5Digest("pass123") + "\""));
        login = next(register, LoginActivity.class);
        assertEquals("手机号不能为空", login(login, "", ""));
        assertEquals("用户密码不能为空", login(login, "13812345678", ""));
        assertEquals("账号或密码错误，请重试", login(login, "13812345678", "pass124"));
        assertEquals("账号或密码错误，请重试", login(login, "13900000000", "pass123"));
        // Failed logins keep the login screen open; only the successful login below finishes it.
        assertFalse(login.isFinishing());
        assertEquals("登录成功", login(login, "13812345678", "pass123"));
        assertTrue(login.isFinishing());
        String code = GlobalInfo.getMyInviteCode(login);
        // The invite code shown to a user equals their objectId, which the stored row is then
        // checked for.
        assertEquals(code, GlobalInfo.getUserObjectId(login));
        assertTrue(Flow.table("NewUser").contains("\"objectId\":\"" + code + "\""));
        // Pausing and resuming lets the center show the login made on another screen before it is
        // checked.
        mine.pause().resume();
        assertEquals("13812345678  我的邀请码：" + code + "|非会员", phoneLine(center));

        click(center, R.id.logout_layout);
        assertEquals("单击登录|非会员", phoneLine(center));
        click(center, R.id.phone_textView);
        login = next(center, LoginActivity.class);
        click(login, R.id.goto_register_button);
        register = next(login, RegisterActivity.class);
        type(register, R.id.user_phone_editText, "13812345678");
        type(register, R.id.password_editText, "other");
        // The already stored phone is refused; the password other stays in its field, so the next
        // attempt with a new phone registers with other.
        assertEquals("该手机号已注册，请直接登录", click(register, R.id.register_button));
        type(register, R.id.user_phone_editText, "13987654321");
        type(register, R.id.invite_code_editText, code);
        assertEquals("注册成功，请登录", click(register, R.id.register_button));
        // The second user's row records the first user's code as invite_person.
        assertTrue(Flow.table("NewUser").contains("\"invite_person\":\"" + code + "\""));
        assertEquals("登录成功", login(next(register, LoginActivity.class), "13987654321", "other"));
        mine.pause().resume();
        String code2 = GlobalInfo.getMyInviteCode(center);
        // Each user gets their own code.
        assertNotEquals(code, code2);
        assertEquals("13987654321  我的邀请码：" + code2 + "|非会员", phoneLine(center));
    }

    // Login accepts the stored password as typed or as its MD5, but not a stored MD5 typed as the password; the member flag reaches the personal center.
    @Test
    public void loginComparesPlainOrMd5Password() throws Exception {
        // One row has a plain password and member true; the other has an MD5 password and no
        // member field.
        Flow.seed("NewUser", "[{\"objectId\":\"plain00001\",\"user_phone_number\":\"13900000001\",\"password\":\"secret1\",\"member\":true},"
                + "{\"objectId\":\"md5hash002\",\"user_phone_number\":\"13900000002\",\"password\":\"" + Md5Utils.md5Digest("secret2") + "\"}]");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Trace: stored secret1 with its MD5 typed fails; stored MD5 with SECRET2 typed fails, so
        // the comparison is case-sensitive; stored MD5 typed as is fails; secret2 typed matches
        // because its digest equals the stored value.
        assertEquals("账号或密码错误，请重试", login(login, "13900000001", Md5Utils.md5Digest("secret1")));
        assertEquals("账号或密码错误，请重试", login(login, "13900000002", "SECRET2"));
        assertEquals("账号或密码错误，请重试", login(login, "13900000002", Md5Utils.md5Digest("secret2")));
        assertEquals("登录成功", login(login, "13900000002", "secret2"));
        assertEquals("md5hash002", GlobalInfo.getUserObjectId(login));
        // A row without a member field logs in as a non-member.
        assertFalse(GlobalInfo.getIsMember(login));
        // A fresh login activity is built because the successful login finished the previous one.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录成功", login(login, "13900000001", "secret1"));
        assertTrue(GlobalInfo.getIsMember(login));
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The center built afterwards shows the stored login and 会员 for the member row.
        assertEquals("13900000001  我的邀请码：plain00001|会员", phoneLine(center));
    }

    // Entries needing a login send a logged-out user to login; logout clears; write-off deletes the account, and keeps the login when the delete fails.
    @Test
    public void logoutAndWriteOff() throws Exception {
        ActivityController<PersonalCenterActivity> mine = Flow.tab("MINE", PersonalCenterActivity.class);
        PersonalCenterActivity center = mine.get();
        // Each entry that needs a login answers 请您先登录 and starts the login screen from the center.
        for (int id : new int[]{R.id.member_layout, R.id.is_member_textView, R.id.my_invitor_list_layout}) {
            assertEquals("请您先登录", click(center, id));
            next(center, LoginActivity.class);
        }
        // Resuming the center after this shows the logout entry, which a logout then hides again.
        Flow.newUser("13700001111", "pw", "");
        mine.pause().resume();
        assertEquals(View.VISIBLE, center.findViewById(R.id.logout_layout).getVisibility());
        click(center, R.id.logout_layout);
        assertEquals("单击登录|非会员", phoneLine(center));
        assertEquals(View.GONE, center.findViewById(R.id.logout_layout).getVisibility());
        // Logout also clears the stored phone to an empty string.
        assertEquals("", GlobalInfo.getUserPhone(center));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录成功", login(login, "13700001111", "pw"));
        mine.pause().resume();
        // Saves the rows, then empties the table so the next write-off fails; the rows are put
        // back afterwards.
        String rows = Flow.table("NewUser");
        Flow.seed("NewUser", "[]");
        click(center, R.id.written_off_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        // Idles the main looper so the write-off result is handled before the toast is read.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注销失败："));
        // A failed write-off keeps the user logged in.
        assertTrue(phoneLine(center).startsWith("13700001111"));
        Flow.seed("NewUser", rows);
        click(center, R.id.written_off_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestViews.texts(dialog.getWindow().getDecorView()).contains("确定要注销您的账户吗？注销会将您信息全部删除！"));
        // The left button cancels: the dialog closes and the login stays.
        dialog.findViewById(R.id.left_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(phoneLine(center).startsWith("13700001111"));
        click(center, R.id.written_off_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming with the right button logs out, and the deleted account can no longer log in.
        assertEquals("单击登录|非会员", phoneLine(center));
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("账号或密码错误，请重试", login(login, "13700001111", "pw"));
    }

    // The agreement screens from the personal center and the login screen store 同意 or a confirmed 不同意 and close.
    @Test
    public void agreementScreensStoreTheChoice() {
        // The defaults passed to getBoolean below are the opposite of the expected value, so a
        // missing key fails the check.
        PersonalCenterActivity center = Flow.tab("MINE", PersonalCenterActivity.class).get();
        SharedPreferences prefs = center.getSharedPreferences("PREFERENCES_GLOBAL", 0);
        click(center, R.id.user_agreement_layout);
        UserConcealActivity conceal = next(center, UserConcealActivity.class);
        // Agreeing finishes the screen at once, without a confirmation dialog.
        click(conceal, R.id.agree_btn);
        assertTrue(conceal.isFinishing());
        assertTrue(prefs.getBoolean("PREFERENCES_GLOBAL_AGREE_USER_CONCEAL", false));
        click(center, R.id.privacy_policy_layout);
        PrivacyPolicyActivity privacy = next(center, PrivacyPolicyActivity.class);
        click(privacy, R.id.no_agree_btn);
        // Declining asks for confirmation: the left button cancels and leaves the screen open, the
        // right one stores false and finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        assertFalse(privacy.isFinishing());
        click(privacy, R.id.no_agree_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        assertTrue(privacy.isFinishing());
        assertFalse(prefs.getBoolean("PREFERENCES_GLOBAL_AGREE_PRIVACY_POLICY", true));

        // The same two screens opened from the login screen are checked with the other choice,
        // overwriting the values stored above.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.privacy_policy_button);
        privacy = next(login, PrivacyPolicyActivity.class);
        click(privacy, R.id.agree_btn);
        assertTrue(privacy.isFinishing());
        assertTrue(prefs.getBoolean("PREFERENCES_GLOBAL_AGREE_PRIVACY_POLICY", false));
        click(login, R.id.user_agreement_button);
        conceal = next(login, UserConcealActivity.class);
        click(conceal, R.id.no_agree_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        assertTrue(conceal.isFinishing());
        assertFalse(prefs.getBoolean("PREFERENCES_GLOBAL_AGREE_USER_CONCEAL", true));
    }

    // The settings icon of the 我的 tab opens the version screen with "V" and the manifest's versionName.
    @Test
    public void settingsIconShowsVersion() {
        PersonalCenterActivity center = Flow.tab("MINE", PersonalCenterActivity.class).get();
        click(center, R.id.setting_app_iv);
        AboutAppActivity about = next(center, AboutAppActivity.class);
        // V1.0.0 matches only while the manifest's versionName is 1.0.0.
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.current_version_textView)).getText().toString());
    }
}
