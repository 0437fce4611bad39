/*
 * Reads ID cards end to end from drawn card pictures: a home entry opens the image picker, the
 * chosen files reach the single or batch result screen, which fills six fields, and saving adds
 * rows to today's Excel file that the file list and record list then show. The static helpers are
 * shared with the other tests: tab builds a start screen, open and pick follow taps to the next
 * intent, and read, rows and fileList build a screen from an intent and wait for its work. Fields
 * are compared with expected(card). StubServer and mounted external storage are set up before each
 * test.
 */
package com.bralera.ai.yonggongbao.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.StubServer;
import com.bralera.ai.yonggongbao.TestCards;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.IDCardBatchResultActivity;
import com.bralera.ai.yonggongbao.activity.IDCardResultActivity;
import com.bralera.ai.yonggongbao.activity.IDFileListsActivity;
import com.bralera.ai.yonggongbao.activity.IDResultListsActivity;
import com.bralera.ai.yonggongbao.activity.MainTabActivity;
import com.bralera.ai.yonggongbao.activity.PersonalCardCheckActivity;
import com.bralera.ai.yonggongbao.activity.PersonalCenterActivity;
import com.bralera.ai.yonggongbao.adapter.PicassoImageLoader;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

// ID cards read from pictures the picker lists, their Excel rows, sending a result file, the image loaders.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardReadingTest {
    /**
     * Each card is five label lines as drawn on the picture; expected() cuts the values out at
     * fixed offsets, so the label widths and the one-character sex and nation must stay as they
     * are.
     */
    static final String[] ZHANG = {"姓名 张三", "性别 男  民族 汉", "出生 1990年1月1日", "住址 北京市东城区某某路1号", "公民身份号码 110101199001011237"};
    static final String[] LI = {"姓名 李秀英", "性别 女  民族 汉", "出生 1985年7月15日", "住址 上海市徐汇区某某路2号", "公民身份号码 31010419850715224X"};
    static final String[] WANG = {"姓名 王建国", "性别 男  民族 汉", "出生 1992年11月8日", "住址 广东省深圳市南山区某某路3号", "公民身份号码 440305199211083311"};
    static final String[] CHEN = {"姓名 陈静", "性别 女  民族 回", "出生 1978年3月21日", "住址 浙江省杭州市西湖区某某路4号", "公民身份号码 330106197803214427"};
    /**
     * The Excel file name expected for today, with the current date in yyyyMMdd form.
     */
    static final String FILE = "身份证信息_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".xls";

    @Before
    public void phone() throws Exception {
        StubServer.start();
        // Code that checks Environment.getExternalStorageState sees mounted storage; the saved
        // files live under getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // The app's start: MainTabActivity, then the activity of its tab with this tag, from the tab spec's intent.
    static Activity tab(String tag) throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The tab spec's content intent names the activity class, and the activity is built with
        // that same intent so it gets whatever extras the tab passes.
        Intent intent = shadowOf(shadowOf((TabHost) main.findViewById(R.id.tabHost)).getSpecByTag(tag)).getContentAsIntent();
        // asSubclass throws ClassCastException if the named class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static Intent open(Activity from, int viewId, Class<?> expected) {
        from.findViewById(viewId).performClick();
        // A click may post its startActivity through the main looper, so the looper is drained
        // before the started intent is read; if nothing was started, the null intent fails with a
        // NullPointerException.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Collects views of type cls depth-first, root first, so get(0) is the first match in layout
     * order.
     */
    static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) found.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
        }
        return found;
    }

    // Taps a home entry, taps the cards in the picker and 确定, hands the picker's answer back; the intent home starts.
    static Intent pick(Activity home, int entry, File... cards) {
        home.findViewById(entry).performClick();
        // The entry starts the picker for a result; the request intent both configures the picker
        // built here and is handed back with its answer.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        GridView grid = views(picker.getWindow().getDecorView(), GridView.class).get(0);
        for (File card : cards) {
            // Grid items are matched against absolute paths, so a file missing from the grid is
            // skipped silently; clicks follow the order of cards, which the batch test expects in
            // IMAGE_BATCH_PATH.
            for (int i = 0; i < grid.getCount(); i++) {
                if (card.getAbsolutePath().equals(grid.getItemAtPosition(i))) grid.performItemClick(null, i, i);
            }
        }
        // findFirst().get() throws NoSuchElementException if the picker shows no 确定 button.
        views(picker.getWindow().getDecorView(), Button.class).stream().filter(b -> b.getText().toString().equals("确定"))
                .findFirst().get().performClick();
        // Hands the picker's result code and data to home as onActivityResult would; home then
        // starts the result screen read below.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(home).getNextStartedActivity();
    }

    static IDCardResultActivity read(Intent intent) {
        IDCardResultActivity result = Robolectric.buildActivity(IDCardResultActivity.class, intent).setup().get();
        // Needs the result screen to have shown a dialog during setup; otherwise getLatestDialog()
        // is null.
        TestViews.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return result;
    }

    static List<String> texts(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(((EditText) a.findViewById(id)).getText().toString());
        return texts;
    }

    static List<String> fields(Activity a) {
        return texts(a, R.id.info_name_EditText, R.id.info_sex_EditText, R.id.info_nationality_EditText,
                R.id.info_birthday_EditText, R.id.info_address_EditText, R.id.info_number_EditText);
    }

    // The card's six values in the screen's field order: name, sex, nation, birth, address, number.
    static List<String> expected(String[] card) {
        // The offsets skip the labels: 3 for 姓名, 出生 and 住址, 7 for 公民身份号码; sex is the character
        // after 性别 and nation the last one. ZHANG gives [张三, 男, 汉, 1990年1月1日, 北京市东城区某某路1号,
        // 110101199001011237].
        return List.of(card[0].substring(3), card[1].substring(3, 4), card[1].substring(card[1].length() - 1),
                card[2].substring(3), card[3].substring(3), card[4].substring(7));
    }

    // The rows that IDResultListsActivity shows for a file, each as [name, number].
    static List<List<String>> rows(Intent intent) {
        IDResultListsActivity lists = Robolectric.buildActivity(IDResultListsActivity.class, intent).setup().get();
        TestViews.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = lists.findViewById(R.id.records_listView);
        List<List<String>> rows = new ArrayList<>();
        // getView with a null convertView inflates each row afresh, so every row is read even if
        // the ListView has laid none out.
        for (int i = 0; i < list.getCount(); i++) rows.add(TestViews.texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    static IDFileListsActivity fileList(Intent intent) {
        IDFileListsActivity files = Robolectric.buildActivity(IDFileListsActivity.class, intent).setup().get();
        ListView list = files.findViewById(R.id.records_listView);
        TestViews.await(() -> list.getCount() > 0);
        // The first row must show only today's file name; clicking it starts the next screen,
        // which callers read from shadowOf(files).
        assertEquals(List.of(FILE), TestViews.texts(list.getAdapter().getView(0, null, list)));
        list.performItemClick(null, 0, 0);
        return files;
    }

    // True when the drawable is the drawn face picture: its left half black, its right half white.
    static boolean face(Drawable d) {
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // getPixel returns ARGB, and & 0xFF keeps the blue byte. It is sampled on the middle row
        // at one eighth and seven eighths of the width (x=50 and x=350 for a 400-pixel bitmap) and
        // must be under 50 on the left and over 200 on the right; any other drawable type gives
        // false.
        return (b.getPixel(b.getWidth() / 8, b.getHeight() / 2) & 0xFF) < 50 && (b.getPixel(b.getWidth() * 7 / 8, b.getHeight() / 2) & 0xFF) > 200;
    }

    @Test
    public void singleCardsAreReadSavedListedAndShown() throws Exception {
        BufferedImage small = ImageIO.read(TestCards.card("zhang_small.jpg", ZHANG));
        // zhang's picture is the drawn card scaled to twice its width and height, saved as JPEG in
        // the pictures folder the picker lists.
        BufferedImage big = new BufferedImage(small.getWidth() * 2, small.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
        big.createGraphics().drawImage(small.getScaledInstance(big.getWidth(), big.getHeight(), Image.SCALE_SMOOTH), 0, 0, null);
        File zhang = new File(TestCards.picturesDir(), "zhang.jpg");
        ImageIO.write(big, "jpg", zhang);
        File li = TestCards.card("li.jpg", LI);
        Activity home = tab("YONG_GONG");
        assertTrue(home instanceof PersonalCardCheckActivity);
        // Keeps the last result screen so its record button can open the file list after both
        // saves.
        IDCardResultActivity result = null;
        for (Object[] card : new Object[][]{{zhang, ZHANG}, {li, LI}}) {
            Intent intent = pick(home, R.id.single_idcard_layout, (File) card[0]);
            assertEquals(IDCardResultActivity.class.getName(), intent.getComponent().getClassName());
            // The IMAGE_PATH file is probed with inJustDecodeBounds, which reads type and size
            // without decoding pixels; it must be a JPEG no wider or taller than 1280.
            byte[] jpeg = Files.readAllBytes(new File(intent.getStringExtra("IMAGE_PATH")).toPath());
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
            assertEquals("image/jpeg", size.outMimeType);
            assertTrue(size.outWidth <= 1280 && size.outHeight <= 1280);
            result = read(intent);
            assertEquals(expected((String[]) card[1]), fields(result));
            // Each save adds a row to today's file, so after the loop it holds ZHANG, then LI.
            result.findViewById(R.id.save_excel_button).performClick();
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IDCardResultN/" + FILE).isFile());
        IDFileListsActivity files = fileList(open(result, R.id.idcard_record_imageView, IDFileListsActivity.class));
        Intent rows = shadowOf(files).getNextStartedActivity();
        assertEquals(IDResultListsActivity.class.getName(), rows.getComponent().getClassName());
        assertEquals(List.of(List.of("张三", "110101199001011237"), List.of("李秀英", "31010419850715224X")), rows(rows));
    }

    @Test
    public void cardWithoutAFieldLeavesItEmptyAndAPictureWithoutLabelsFillsNothing() throws Exception {
        // The second line leaves out 民族, so only the nation field (index 2) is expected empty.
        File noNation = TestCards.card("no_nation.jpg", WANG[0], "性别 男", WANG[2], WANG[3], WANG[4]);
        List<String> wang = new ArrayList<>(expected(WANG));
        wang.set(2, "");
        assertEquals(wang, fields(read(new Intent().putExtra("IMAGE_PATH", noNation.getPath()))));
        File face = TestCards.face("face.jpg", "left");
        // A picture with no labels leaves all six fields empty.
        assertEquals(Arrays.asList("", "", "", "", "", ""), fields(read(new Intent().putExtra("IMAGE_PATH", face.getPath()))));
    }

    @Test
    public void batchOfTwoFillsOnePanelEachAndSavesEveryRow() throws Exception {
        File wang = TestCards.card("wang.jpg", WANG), chen = TestCards.card("chen.jpg", CHEN);
        Intent intent = pick(tab("YONG_GONG"), R.id.batch_idcard_layout, wang, chen);
        // The batch intent carries the paths in the order they were tapped.
        assertEquals(Arrays.asList(wang.getPath(), chen.getPath()), intent.getSerializableExtra("IMAGE_BATCH_PATH"));
        IDCardBatchResultActivity batch = Robolectric.buildActivity(IDCardBatchResultActivity.class, intent).setup().get();
        // Two paths show panels 1 and 2; panel 3 stays GONE.
        assertEquals(View.VISIBLE, batch.findViewById(R.id.id_layout2).getVisibility());
        assertEquals(View.GONE, batch.findViewById(R.id.id_layout3).getVisibility());
        // The wait is on the second panel's number; the first panel is checked after it.
        TestViews.await(() -> ((EditText) batch.findViewById(R.id.info_number2_EditText)).length() > 0);
        assertEquals(expected(WANG), texts(batch, R.id.info_name1_EditText, R.id.info_sex1_EditText, R.id.info_nationality1_EditText,
                R.id.info_birthday1_EditText, R.id.info_address1_EditText, R.id.info_number1_EditText));
        assertEquals(expected(CHEN), texts(batch, R.id.info_name2_EditText, R.id.info_sex2_EditText, R.id.info_nationality2_EditText,
                R.id.info_birthday2_EditText, R.id.info_address2_EditText, R.id.info_number2_EditText));
        batch.findViewById(R.id.save_excel_tv).performClick();
        // Saving finishes the batch screen; fileList(null) then builds the file list with a
        // default intent, and its record screen must list both rows in path order.
        TestViews.await(batch::isFinishing);
        assertEquals(List.of(List.of("王建国", "440305199211083311"), List.of("陈静", "330106197803214427")),
                rows(shadowOf(fileList(null)).getNextStartedActivity()));
    }

    // More than ten paths show all ten panels; a card read after the page is left starts no next card.
    @Test
    public void batchBeyondTenShowsTenPanelsAndStopsWhenLeft() throws Exception {
        // Eleven copies of one card, one more than the ten panels.
        ArrayList<String> paths = new ArrayList<>(Collections.nCopies(11, TestCards.card("wang.jpg", WANG).getPath()));
        ActivityController<IDCardBatchResultActivity> batch = Robolectric.buildActivity(IDCardBatchResultActivity.class,
                new Intent().putExtra("IMAGE_BATCH_PATH", paths)).setup();
        assertEquals(View.VISIBLE, batch.get().findViewById(R.id.id_layout10).getVisibility());
        // The screen is torn down right after setup, while its reading may still be running.
        batch.pause().stop().destroy();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        // After draining, polls for up to 30 seconds while the main looper stays idle; the loop
        // ends once background work posts a task, or at the timeout.
        for (long end = System.currentTimeMillis() + 30000; main.isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Runs whatever was posted; after that no dialog may be left showing.
        main.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resultFileIsSentFromPersonalCenter() throws Exception {
        // A result screen built without an intent, with only a name typed, is enough to create
        // today's file for the personal center to list.
        IDCardResultActivity typed = Robolectric.buildActivity(IDCardResultActivity.class).setup().get();
        ((EditText) typed.findViewById(R.id.info_name_EditText)).setText("张三");
        typed.findViewById(R.id.save_excel_button).performClick();
        Activity center = tab("MINE");
        assertTrue(center instanceof PersonalCenterActivity);
        Intent intent = open(center, R.id.send_file_to_friends_layout, IDFileListsActivity.class);
        // The -1 default makes a missing ID_CARD_FILE_TYPE extra fail the check.
        assertEquals(0, intent.getIntExtra("ID_CARD_FILE_TYPE", -1));
        // Clicking the file here starts a chooser wrapping an ACTION_SEND whose EXTRA_STREAM path
        // must be the saved file itself.
        Intent chooser = shadowOf(fileList(intent)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(typed.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IDCardResultN/" + FILE), sent);
        assertTrue(sent.isFile());
    }

    @Test
    public void glideShowsPickerThumbnailsAndPicassoLoadsAnImage() throws Exception {
        File face = TestCards.face("face.jpg", "left");
        Activity home = tab("YONG_GONG");
        home.findViewById(R.id.single_idcard_layout).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // visible() attaches the window so the grid's image views are laid out; the wait ends once
        // any ImageView shows the face picture.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().visible().get();
        TestViews.await(() -> views(picker.getWindow().getDecorView(), ImageView.class).stream().anyMatch(v -> face(v.getDrawable())));
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        ImageView image = new ImageView(host);
        // The ImageView gets a fixed 120 by 120 size inside a visible window.
        host.setContentView(image, new ViewGroup.LayoutParams(120, 120));
        new PicassoImageLoader().displayImage(host, "file://" + face.getPath(), image);
        TestViews.await(() -> {
            // Each poll advances the main looper by 250 ms so posted loader results are delivered
            // before the drawable is checked.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return face(image.getDrawable());
        });
    }
}
