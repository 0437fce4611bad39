/*
 * Tests the ID/name check and the face check, each reached from IDCheckActivity on the home tab
 * and from IDCardResultActivity with name and number already filled in. Payment is answered as
 * paid before each test. The face test goes through the camera permission request, the refusal
 * dialog and its settings link. It then picks a drawn bitmap from the album popup: the left-black
 * image is expected to score 100% and the top-black one 50%. After each check, the result line's
 * text and colour are compared.
 */
package com.bralera.ai.yonggongbao.check;

import static com.bralera.ai.yonggongbao.check.Checks.check;
import static com.bralera.ai.yonggongbao.check.Checks.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.StubServer;
import com.bralera.ai.yonggongbao.activity.IDCardResultActivity;
import com.bralera.ai.yonggongbao.activity.IDCheckActivity;
import com.bralera.ai.yonggongbao.activity.IdCardNameCheckActivity;
import com.bralera.ai.yonggongbao.activity.IdPoliceCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

// The ID/name check and the face check against the police photo, from IDCheckActivity and the ID-card result screen.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Checks.PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
public class IdentityChecksTest {
    static final String ZHANG = "110101199001011237";

    @Before
    public void paid() throws Exception {
        StubServer.start();
        Checks.seedAliPay();
        Checks.paid(true);
    }

    /**
     * Builds the ID-card result screen with no intent, fills in its name and number, and follows
     * the given button to cls. The tests then check with all-null input, expecting those values to
     * arrive already filled.
     */
    private static <T extends Activity> T fromCardResult(int button, Class<T> cls) {
        IDCardResultActivity card = Robolectric.buildActivity(IDCardResultActivity.class).setup().get();
        ((EditText) card.findViewById(R.id.info_name_EditText)).setText("张三");
        ((EditText) card.findViewById(R.id.info_number_EditText)).setText(ZHANG);
        return Checks.open(card, button, cls);
    }

    // Answers the permission request that AppPermissionUtil's fragment made, as the system's dialog would.
    private static void answerCamera(Activity a, int grant) {
        // The permission request is recorded as a start-for-result with the request-permissions
        // action. receiveResult returns CAMERA with the given grant value, which the platform
        // routes to the permission callback.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant}));
        ShadowLooper.idleMainLooper();
    }

    // In the shown camera/album popup picks 从相册 and answers the album with a drawn face (black half left or top).
    private static void pickFace(Activity a, boolean leftBlack) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.select_from_album_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 240×320 white image with black over the left half (width 0–120, full height) or the
        // top half (full width, height 0–160). It is written as a PNG to the cache dir and
        // returned as the album result's data URI.
        Bitmap face = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        canvas.drawColor(Color.WHITE);
        canvas.drawRect(0, 0, leftBlack ? 120 : 240, leftBlack ? 320 : 160, new Paint());
        File file = new File(a.getCacheDir(), "face" + leftBlack + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
        // Once an image is set, the hint text must be gone.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.tips_tv).getVisibility());
    }

    @Test
    public void idCardNameMatchMismatchUnknownAndMalformed() {
        Activity idCheck = Checks.open(Checks.home(), R.id.id_check_layout, IDCheckActivity.class);
        Activity a = Checks.open(idCheck, R.id.idcard_name_check_iv, IdCardNameCheckActivity.class);
        // With no photo selected, the refusal is about the image and no order is recorded.
        Checks.refusesEmpty(a, "身份证号码不能为空");
        check(a, "张三", ZHANG, null);
        assertEquals(ZHANG + "与张三匹配成功！", result(a, R.color.color_match_success));
        check(a, "李四", ZHANG, null);
        assertEquals(ZHANG + " 与 李四 不匹配！", result(a, R.color.color_match_fail));
        check(a, "赵六", "110105199003071239", null);
        assertEquals("身份证号与姓名不匹配或该身份证号不存在！", result(a, R.color.color_match_unknow));
        // ZHANG's number with its last digit changed to 0 is rejected as malformed.
        check(a, "张三", "110101199001011230", null);
        assertEquals("身份证号码格式不正确！", result(a, R.color.color_match_unknow));

        a = fromCardResult(R.id.idcard_name_check_button, IdCardNameCheckActivity.class);
        // With every field null, the values filled on the card screen are used.
        check(a, null, null, null);
        assertEquals(ZHANG + "与张三匹配成功！", result(a, R.color.color_match_success));
    }

    @Test
    public void idPoliceAsksForTheCameraThenComparesTheFace() throws Exception {
        // Camera starts denied at the application, so the first tap on the photo triggers a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity idCheck = Checks.open(Checks.home(), R.id.id_check_layout, IDCheckActivity.class);
        Activity a = Checks.open(idCheck, R.id.police_check_iv, IdPoliceCheckActivity.class);
        Checks.refusesEmpty(a, "请选择一张用户头像图片");
        a.findViewById(R.id.user_iv).performClick();
        answerCamera(a, PackageManager.PERMISSION_DENIED);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("很抱歉，使用该功能需要您的相机权限，请到应用信息-权限，开启相机权限",
                ((TextView) refused.findViewById(R.id.message_textView)).getText().toString());
        // The dialog's right button opens this app's details page in settings, addressed by
        // package URI.
        refused.findViewById(R.id.right_button).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.bralera.ai.yonggongbao", settings.getDataString());

        // The application still lacks the permission, so the second tap asks again; answering with
        // granted opens the camera/album popup.
        a.findViewById(R.id.user_iv).performClick();
        answerCamera(a, PackageManager.PERMISSION_GRANTED);
        pickFace(a, true);
        check(a, "张三", ZHANG, null);
        assertEquals("匹配度：100%，是本人！", result(a, R.color.color_match_success));
        // After the grant at application level, the next tap opens the popup without another
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.user_iv).performClick();
        pickFace(a, false);
        // With null fields the earlier name and number stay, so only the photo changes, and the
        // top-black image is expected to score 50%.
        check(a, null, null, null);
        assertEquals("匹配度仅为：50%，匹配度过低，请再次确认是否本人！", result(a, R.color.color_match_fail));
        check(a, "李四", null, null);
        assertEquals("身份证号码与姓名不匹配！", result(a, R.color.color_match_unknow));
        check(a, "陈静", "330106197803214427", null);
        assertEquals("此用户的信息没有被公安数据覆盖到！", result(a, R.color.color_match_unknow));
        check(a, "赵六", "110105199003071239", null);
        assertEquals("公安库里不存在此身份证号！", result(a, R.color.color_match_unknow));
        check(a, null, "110105199003071230", null);
        assertEquals("身份证号码格式不正确！", result(a, R.color.color_match_unknow));

        // A new screen from the card result. The camera is already granted to the application, so
        // tapping the photo opens the popup directly.
        a = fromCardResult(R.id.police_check_button, IdPoliceCheckActivity.class);
        a.findViewById(R.id.user_iv).performClick();
        pickFace(a, true);
        check(a, null, null, null);
        assertEquals("匹配度：100%，是本人！", result(a, R.color.color_match_success));
    }
}
