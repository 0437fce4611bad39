package com.bralera.ai.yonggongbao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import com.bralera.ai.yonggongbao.activity.MainTabActivity;
import com.bralera.ai.yonggongbao.activity.PersonalCardCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): starts the services' stand-in server,
 * creates the Application and MainTabActivity on Robolectric, prints what the first tab shows and
 * writes a screenshot to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer.start();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Robolectric's TabHost keeps the tab specs; the first tab's activity is started from its intent.
        Intent home = Shadows.shadowOf(Shadows.shadowOf((TabHost) main.findViewById(R.id.tabHost)).getCurrentTabSpec()).getContentAsIntent();
        Activity activity = Robolectric.buildActivity(PersonalCardCheckActivity.class, home).setup().visible().get();
        ShadowLooper.idleMainLooper();
        System.out.println("服务地址: " + System.getProperty("yonggongbao.service.url"));
        System.out.println("首页（用工）显示: " + TestViews.texts(activity.getWindow().getDecorView()));
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图: " + file.getAbsolutePath());
    }
}
