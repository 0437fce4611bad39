/*
 * Covers contract making from start to end and the pieces it rests on: Tools.downLoad,
 * Tools.writeDoc and the record list. Tests seed the local bmob/UserContracts.json table with row
 * and seed, build Word templates with Apache POI in template, and read results back with text.
 * Downloaded templates land in the nativeWord folder and generated contracts in SFZDLAPPWords,
 * both under the external pictures directory returned by folder. StubServer.start supplies the
 * base URL put into download_url, and files written to its FILES_DIR are what the screens
 * download.
 */
package com.bralera.ai.yonggongbao.contract;

import static com.bralera.ai.yonggongbao.contract.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.StubServer;
import com.bralera.ai.yonggongbao.TestCards;
import com.bralera.ai.yonggongbao.TestViews;
import com.bralera.ai.yonggongbao.activity.*;
import com.bralera.ai.yonggongbao.callback.onDownloadResult;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// Labour contracts made from a downloaded template and a drawn ID card, and the rules they rest on.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContractTest {
    /**
     * The current user's phone; rows carrying any other phone must not be listed.
     */
    private static final String ME = "13800138000";

    private static String row(String time, String phone, String name, String url) {
        return String.format("{\"createdAt\":\"%s\",\"user_phone_number\":\"%s\",\"contracts_name\":\"%s\",\"download_url\":\"%s\"}",
                time, phone, name, url);
    }

    /**
     * Overwrites the whole table file each call, so the list reflects only the latest seed after a
     * refresh.
     */
    private static void seed(String json) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/UserContracts.json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), json);
    }

    private static File folder(String name) {
        // Name picks the subfolder under the app's external pictures directory, where both
        // templates and generated contracts are read.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
    }

    // The six placeholders: three in one paragraph, one split across two runs, two in table cells.
    private static void template(File file, String extra) throws IOException {
        try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
            // The extra text lets a test add more placeholders to the first paragraph.
            doc.createParagraph().createRun().setText("乙方：${NAME}，性别：${SEX}，民族：${NATION}" + extra);
            XWPFParagraph split = doc.createParagraph();
            // ${ADDRESS} is split across two runs, so it is replaced only if runs are joined
            // before matching; the expected outputs show it replaced.
            split.createRun().setText("住址：${ADD");
            split.createRun().setText("RESS}。");
            // A one-row, two-cell table puts two placeholders inside cells.
            XWPFTableRow cells = doc.createTable(1, 2).getRow(0);
            cells.getCell(0).setText("身份证号码：${ID_NUMBER}");
            cells.getCell(1).setText("出生：${BIRTHDAY}");
            doc.write(out);
        }
    }

    private static String text(File file) throws IOException {
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(file))) {
            List<String> texts = new ArrayList<>();
            // getParagraphs lists body paragraphs only, not those inside the table, so the result
            // is the two paragraphs and then the two cell texts, joined by a bar.
            doc.getParagraphs().forEach(p -> texts.add(p.getText()));
            doc.getTables().get(0).getRow(0).getTableCells().forEach(c -> texts.add(c.getText()));
            return String.join("|", texts);
        }
    }

    private static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    // From the home screen a user lists the templates, downloads one, picks a card photo and makes a contract,
    // which 我的 → 合同生成记录 lists.
    @Test
    public void contractFromTemplateAndCard() throws Exception {
        String base = StubServer.start();
        template(new File(StubServer.FILES_DIR, "labour.docx"), "");
        GlobalInfo.setUserPhone(RuntimeEnvironment.getApplication(), ME);
        // A row owned by another phone: with only this row the list is empty and shows its tips
        // layout.
        String other = row("2024-03-01 08:00:00", "13900000000", "别人的.docx", base + "/files/labour.docx");
        seed("[" + other + "]");
        UserContractListActivity contracts = open(tab("YONG_GONG", PersonalCardCheckActivity.class),
                R.id.user_contract_layout, UserContractListActivity.class);
        ListView list = contracts.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, contracts.findViewById(R.id.tips_layout).getVisibility());
        assertEquals(0, list.getCount());

        StringBuilder json = new StringBuilder("[" + other);
        // Twenty-one older rows at seconds 00 to 20 plus one newer row give this user 22 rows; the
        // first page holds 20, newest first.
        for (int i = 0; i < 21; i++) {
            json.append(",").append(row(String.format("2024-01-01 08:00:%02d", i), ME, "旧合同" + i + ".docx", base + "/files/old.docx"));
        }
        seed(json.append(",").append(row("2024-02-01 08:00:00", ME, "劳务合同.docx", base + "/files/labour.docx")).append("]").toString());
        contracts.onRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, contracts.findViewById(R.id.tips_layout).getVisibility());
        assertEquals(20, list.getCount());
        assertEquals("劳务合同.docx|2024-02-01 08:00:00", rows(list).get(0));
        // Scrolling to the last row loads the next page, so the count becomes 22 with the oldest
        // row last. Refreshing from the top drops back to a single 20-row page.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        assertEquals(22, list.getCount());
        assertEquals("旧合同0.docx|2024-01-01 08:00:00", rows(list).get(21));
        list.setSelection(0);
        contracts.onRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(20, list.getCount());

        // The first tap on a row whose template is not local starts a download and toasts; once
        // the file exists, the same tap opens the image picker.
        tap(list, 0);
        assertTrue(ShadowToast.showedToast("正在下载原始文档，请稍后..."));
        TestViews.await(() -> "下载完成，请再次点击选择身份证照片".equals(ShadowToast.getTextOfLatestToast()));
        File template = new File(folder("nativeWord"), "劳务合同.docx");
        assertTrue(template.isFile());

        // TestCards.card provides the card photo the picker shows first, and its text lines are
        // the values the result screen must fill.
        TestCards.card("zhang.jpg", "姓名 张三", "性别 男  民族 汉", "出生 1990年1月1日", "住址 北京市东城区某某路1号", "公民身份号码 110101199001011237");
        tap(list, 0);
        // The picker is driven by hand: the first grid item is picked and the confirm button
        // pressed, then its result is handed back to the list screen.
        ShadowActivity.IntentForResult pick = shadowOf(contracts).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        View root = picker.getWindow().getDecorView();
        GridView grid = find(root, GridView.class);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        find(root, Button.class).performClick();
        shadowOf(contracts).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        IDCardResultForContractActivity result = next(contracts, IDCardResultForContractActivity.class);
        // The fields fill asynchronously, so the test waits for the ID number field before reading
        // all six.
        TestViews.await(() -> !field(result, R.id.info_number_EditText).isEmpty());
        assertEquals("张三|男|汉|1990年1月1日|北京市东城区某某路1号|110101199001011237", String.join("|", field(result, R.id.info_name_EditText),
                field(result, R.id.info_sex_EditText), field(result, R.id.info_nationality_EditText), field(result, R.id.info_birthday_EditText),
                field(result, R.id.info_address_EditText), field(result, R.id.info_number_EditText)));

        // Moving the template away makes generation toast a failure and leaves the screen open.
        // Restoring it lets generation succeed and finish the screen.
        File away = new File(template.getPath() + ".away");
        assertTrue(template.renameTo(away));
        assertEquals("生成失败", click(result, R.id.create_word_button));
        assertFalse(result.isFinishing());
        assertTrue(away.renameTo(template));
        assertEquals("成功", click(result, R.id.create_word_button));
        assertTrue(result.isFinishing());
        // The output name is the person's name, ID number and template name joined by underscores,
        // and its text shows all six placeholders replaced, including the split address.
        File doc = new File(folder("SFZDLAPPWords"), "张三_110101199001011237_劳务合同.docx");
        assertEquals("乙方：张三，性别：男，民族：汉|住址：北京市东城区某某路1号。|身份证号码：110101199001011237|出生：1990年1月1日", text(doc));

        CreateWordRecordListsActivity records = open(tab("MINE", PersonalCenterActivity.class),
                R.id.create_word_record_layout, CreateWordRecordListsActivity.class);
        ListView recordList = records.findViewById(R.id.records_listView);
        // The record list fills asynchronously, so its count is awaited; the one generated file is
        // its only row.
        TestViews.await(() -> recordList.getCount() == 1);
        assertEquals("张三_110101199001011237_劳务合同.docx", rows(recordList).get(0));

        // The introduction screen opens from the contract list, and its back arrow finishes it.
        ContractIntroduceActivity intro = open(contracts, R.id.fuc_introduce, ContractIntroduceActivity.class);
        assertTrue(TestViews.texts(intro.getWindow().getDecorView()).contains("功能介绍"));
        click(intro, R.id.go_back_imageView);
        assertTrue(intro.isFinishing());
    }

    // A download listener that is a Context, as the list screen is, so the file goes to its nativeWord folder.
    private static class Recorder extends ContextWrapper implements onDownloadResult {
        /**
         * A copy-on-write list, since the test reads its size while waiting for each callback.
         */
        final List<String> results = new CopyOnWriteArrayList<>();

        Recorder(Context base) {
            super(base);
        }

        @Override
        public void OnResultListener(String code, String text) {
            results.add(code + " " + text);
        }
    }

    // Download: "00" and the served bytes; a 404 or a refused connection gives "01" and leaves no file (nor a part file).
    @Test
    public void downloadResultCodes() throws Exception {
        String base = StubServer.start();
        byte[] bytes = "模板内容".getBytes("UTF-8");
        Files.write(new File(StubServer.FILES_DIR, "plain.docx").toPath(), bytes);
        Recorder recorder = new Recorder(RuntimeEnvironment.getApplication());
        // Three outcomes: a served file, a path the server lacks, and loopback port 1, where the
        // connection is refused.
        String[] urls = {base + "/files/plain.docx", base + "/files/missing.docx", "http://127.0.0.1:1/files/plain.docx"};
        // Downloads run one at a time, each awaited before the next, so results line up with urls
        // in order.
        for (int i = 0; i < urls.length; i++) {
            Tools.downLoad(urls[i], "t" + i + ".docx", recorder);
            int count = i + 1;
            TestViews.await(() -> recorder.results.size() == count);
        }
        assertEquals(List.of("00 下载完成，请再次点击选择身份证照片", "01 下载失败，请重试", "01 下载失败，请重试"), recorder.results);
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder("nativeWord"), "t0.docx").toPath()));
        // Only t0.docx is in the folder, so the failed downloads leave no file, partial or
        // complete.
        assertArrayEquals(new String[]{"t0.docx"}, folder("nativeWord").list());
    }

    // writeDoc: every occurrence replaced, text around kept, other ${...} left; a file that is not a .docx gives false and no file.
    @Test
    public void placeholdersReplacedInDocument() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "t.docx");
        // The extra text repeats ${NAME} and adds ${OTHER}, which is not in params: every
        // occurrence of a known key is replaced and the unknown one stays as written.
        template(file, "，${NAME}签字，${OTHER}");
        Map<String, String> params = Map.of("${NAME}", "李秀英", "${SEX}", "女", "${NATION}", "汉", "${ADDRESS}", "上海市徐汇区",
                "${ID_NUMBER}", "31010419850715224X", "${BIRTHDAY}", "1985年7月15日");
        // writeDoc reads the stream, writes out.docx into SFZDLAPPWords and returns true.
        assertTrue(Tools.writeDoc(app, new FileInputStream(file), params, "out.docx"));
        assertEquals("乙方：李秀英，性别：女，民族：汉，李秀英签字，${OTHER}|住址：上海市徐汇区。|身份证号码：31010419850715224X|出生：1985年7月15日",
                text(new File(folder("SFZDLAPPWords"), "out.docx")));
        // Bytes that are not a Word document make writeDoc return false and create no file.
        InputStream notDocx = new ByteArrayInputStream("not a word file".getBytes("UTF-8"));
        assertFalse(Tools.writeDoc(app, notDocx, params, "bad.docx"));
        assertFalse(new File(folder("SFZDLAPPWords"), "bad.docx").exists());
    }

    // The record list: nothing while the folder is missing; then the folder's files (not subfolders), newest name first.
    @Test
    public void recordListShowsFolderFiles() throws Exception {
        ActivityController<CreateWordRecordListsActivity> controller = Robolectric.buildActivity(CreateWordRecordListsActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.records_listView);
        // Waits until a dialog has been shown and dismissed, so loading is over before the empty
        // list is checked while the folder does not exist.
        TestViews.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getCount());
        File dir = folder("SFZDLAPPWords");
        // A subfolder next to three files; only the files should be listed.
        assertTrue(new File(dir, "sub").mkdirs());
        for (String name : new String[]{"李秀英_31010419850715224X_a.docx", "张三_110101199001011237_a.docx", "王建国_440305199211083311_b.docx"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        // Pausing and resuming makes the screen read the folder again.
        controller.pause().resume();
        TestViews.await(() -> list.getCount() == 3);
        // The files were created in the order 李, 张, 王, but the expected order matches descending
        // string order of the names (U+738B, U+674E, U+5F20), not creation order.
        assertEquals(List.of("王建国_440305199211083311_b.docx", "李秀英_31010419850715224X_a.docx", "张三_110101199001011237_a.docx"), rows(list));
    }
}
