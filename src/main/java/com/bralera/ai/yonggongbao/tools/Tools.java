/*
 * Groups unrelated static helpers used by the screens: ad visibility from membership, phone
 * masking, image downscaling and saving, an ID-card Excel log, Word template filling, background
 * file download and sending files through a share chooser. Storage paths depend on the Android
 * version: from Q onward files go under the app's external Pictures directory, otherwise under
 * fixed paths from Constants. The only mutable shared state is sShowAd, set by initShowAd;
 * saveIDCardInfomation is synchronized so two saves in the process never read, append and
 * overwrite the same day's file at once.
 */
package com.bralera.ai.yonggongbao.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bralera.ai.yonggongbao.callback.onDownloadResult;
import com.bralera.ai.yonggongbao.constants.Constants;
import com.bralera.ai.yonggongbao.constants.GlobalInfo;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * 工具类：广告开关、图片压缩、身份证信息保存为 Excel、Word 模板填充、文件下载与发送
 */
public class Tools {
    private static final String TAG = "Tools";
    //身份证信息 Excel 表头，与 saveIDCardInfomation 的参数顺序一致
    private static final String[] ID_CARD_EXCEL_TITLES = {"姓名", "身份证号码", "民族", "出生", "住址", "性别", "单号",
            "添加人", "签发机关", "有效期限", "手机号", "学历", "银行卡号"};
    //APP 启动时读取的会员状态，会员不显示广告，重启APP后生效
    private static boolean sShowAd = true;

    public static void initShowAd(Context context) {
        // Membership is captured once; a later change to the member flag does not affect isShowAd
        // until this runs again, unlike isShowInsertAD, which reads it on every call.
        sShowAd = !GlobalInfo.getIsMember(context);
    }

    public static boolean isShowAd() {
        return sShowAd;
    }

    //插屏广告只对非会员显示
    public static boolean isShowInsertAD(Context context) {
        return !GlobalInfo.getIsMember(context);
    }

    //手机号中间四位用 * 号隐藏，例如 138****5678
    public static String mobileEncrypt(String mobile) {
        // Null, empty or any length other than 11 characters is returned unchanged; otherwise
        // substring(7) keeps the last four characters after the first three and the four stars.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    //允许以 file:// 的 Uri 分享文件（Android 7.0 以上拍照、发送文件需要）
    public static void initPhoto() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * 把图片缩放到不超过 maxWidth x maxHeight，按 quality 压缩为 JPEG，保存到缓存目录，返回新文件路径；
     * 读取失败时返回原路径
     */
    public static String BaiduOCRResize(Context context, String imagePath, int maxWidth, int maxHeight, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        // Doubles sampleSize while halving once more would still reach a limit on either side, so
        // the decoded image stays at least target size. Example: 4000x3000 with max 1280x1280:
        // 4000/2=2000 is at least 1280, so 2; then 4000/4=1000 and 3000/4=750 are both below, so
        // decoding gives 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return imagePath;
        }
        // Capped at 1 so small images are never enlarged; continuing the example, min(1280/2000,
        // 1280/1500)=0.64 gives 1280x960.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        // Each call writes a new millisecond-named file to the cache directory; earlier files are
        // not removed here.
        File file = new File(context.getCacheDir(), "ocr_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "BaiduOCRResize " + e.getMessage());
            return imagePath;
        }
        return file.getAbsolutePath();
    }

    //拍照保存的 Uri（Android 10 以上放入相册）
    public static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row exists as soon as insert returns, before any picture is written to the returned
        // Uri, which can be null if the provider refuses the insert.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    //从 Uri 读取图片，边长大于 1280 时按 2 的倍数缩小
    public static Bitmap getBitmapFormUri(Context context, Uri uri) throws FileNotFoundException, IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because this bounds-only decode consumes the first one.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(input, null, options);
        }
        int sampleSize = 1;
        // Doubles until the longer side divided by sampleSize is at most 1280, e.g. 4000x3000
        // gives 4000, then 2000, then 1000, so sampleSize is 4; the decode below returns null for
        // data it cannot read.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1280) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(input, null, options);
        }
    }

    //把拍到的图片保存为 JPEG，返回路径
    public static String GetTakePicturePath(Context context, Bitmap bitmap) throws IOException {
        // Saves into the app-specific Pictures directory with a millisecond name at fixed quality
        // 80.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }

    //打开本应用的系统设置页（开启权限）
    public static void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //目录下的文件名，按名称倒序（新文件在前）；目录不存在时返回 null
    public static Vector<String> GetFileName(String dirPath) {
        // listFiles returns null for a missing path, a non-directory or an unreadable one, passed
        // on as null here; an empty directory gives an empty Vector and subdirectories are
        // skipped.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        Vector<String> names = new Vector<>();
        for (File file : files) {
            if (file.isFile()) {
                names.add(file.getName());
            }
        }
        // Reverse name order puts newer files first only when names carry a sortable time, as the
        // yyyyMMdd and millisecond names made in this class do.
        names.sort(Collections.reverseOrder());
        return names;
    }

    //身份证信息 Excel 文件的目录
    private static File getIDCardResultDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IDCardResultN");
        }
        return new File(Constants.ID_CARD_RESULT_SAVE_PATH);
    }

    /**
     * 把一条身份证信息追加到当天的 Excel 文件（身份证信息_yyyyMMdd.xls）末尾，文件不存在时先写表头
     */
    public static synchronized boolean saveIDCardInfomation(Context context, String name, String number, String nationality,
                                                            String birthday, String address, String sex, String orderNumber,
                                                            String addName, String issue, String validDate, String phone,
                                                            String education, String bankCard) {
        File dir = getIDCardResultDir(context);
        // A missing directory that cannot be created aborts with false before any workbook is
        // opened.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The yyyyMMdd part starts a new file each day, so all records of one day accumulate in
        // one workbook.
        File file = new File(dir, "身份证信息_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".xls");
        try {
            Workbook workbook;
            Sheet sheet;
            // An existing file is loaded and its first sheet appended to; a new file gets the
            // header in row 0 first, so data rows start at row 1.
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    workbook = new HSSFWorkbook(in);
                }
                sheet = workbook.getSheetAt(0);
            } else {
                workbook = new HSSFWorkbook();
                sheet = workbook.createSheet("身份证信息");
                writeRow(sheet.createRow(0), Arrays.asList(ID_CARD_EXCEL_TITLES));
            }
            // getLastRowNum is the index of the last row, so +1 appends after it, e.g. a sheet
            // holding only the header gives 0 and the record goes to row 1; the argument order
            // here must match ID_CARD_EXCEL_TITLES column by column.
            writeRow(sheet.createRow(sheet.getLastRowNum() + 1), Arrays.asList(name, number, nationality, birthday, address,
                    sex, orderNumber, addName, issue, validDate, phone, education, bankCard));
            try (OutputStream out = new FileOutputStream(file)) {
                // The whole workbook is rewritten over the same file, which is why concurrent
                // saves must not interleave.
                workbook.write(out);
            }
            workbook.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveIDCardInfomation " + e.getMessage());
            return false;
        }
    }

    private static void writeRow(Row row, List<String> values) {
        for (int i = 0; i < values.size(); i++) {
            // Cell i receives values.get(i), so column order follows the list order.
            row.createCell(i).setCellValue(values.get(i));
        }
    }

    /**
     * 读取 Word 模板，把段落和表格中的每个占位符（如 ${NAME}）替换为对应的值，另存为 fileName
     */
    public static boolean writeDoc(Context context, InputStream templateStream, Map<String, String> params, String fileName) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SFZDLAPPWords");
        } else {
            dir = new File(Constants.WORD_SAVE_PATH);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (XWPFDocument document = new XWPFDocument(templateStream)) {
            // Body paragraphs and the paragraphs of every top-level table cell go into one list so
            // placeholders are replaced in both; tables nested inside cells are not visited.
            List<XWPFParagraph> paragraphs = new ArrayList<>(document.getParagraphs());
            for (XWPFTable table : document.getTables()) {
                for (XWPFTableRow row : table.getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        paragraphs.addAll(cell.getParagraphs());
                    }
                }
            }
            for (XWPFParagraph paragraph : paragraphs) {
                replaceInParagraph(paragraph, params);
            }
            // fileName is used as given under dir, so an existing file of that name is
            // overwritten.
            try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                document.write(out);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeDoc " + e.getMessage());
            return false;
        } finally {
            try {
                // The template stream is closed here on every path, so callers must not reuse it
                // after this call.
                templateStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    //占位符可能被拆在多个 run 里：整段替换后写回第一个 run，删除其余 run
    private static void replaceInParagraph(XWPFParagraph paragraph, Map<String, String> params) {
        String text = paragraph.getText();
        // Paragraphs without "${" are skipped early, so a key lacking that prefix is replaced only
        // in paragraphs that also contain some "${".
        if (text == null || !text.contains("${")) {
            return;
        }
        String replaced = text;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys are matched literally as whole placeholders, e.g. key "${NAME}" with value "X"
            // turns "Name: ${NAME}" into "Name: X"; a null value makes String.replace throw, which
            // writeDoc catches as a failure.
            replaced = replaced.replace(entry.getKey(), entry.getValue());
        }
        if (replaced.equals(text) || paragraph.getRuns().isEmpty()) {
            return;
        }
        // Runs are removed from the last index down so lower indexes stay valid; the first run
        // keeps its own formatting, and the styling of the removed runs is lost.
        for (int i = paragraph.getRuns().size() - 1; i > 0; i--) {
            paragraph.removeRun(i);
        }
        // Position 0 overwrites the run's first text element instead of appending, so the old
        // placeholder text does not remain.
        paragraph.getRuns().get(0).setText(replaced, 0);
    }

    /**
     * 在后台下载文件到劳务合同原始文档目录，结果在主线程回调：成功 "00"，失败 "01"
     */
    public static void downLoad(final String url, final String fileName, final onDownloadResult listener) {
        // Bound to the main Looper so the listener runs on the UI thread even though the transfer
        // runs on a plain background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir;
                // The app-specific directory is used only when the listener is also a Context, the
                // only Context available here; otherwise the fixed Constants path is used even on
                // Q and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && listener instanceof Context) {
                    dir = new File(((Context) listener).getExternalFilesDir(Environment.DIRECTORY_PICTURES), "nativeWord");
                } else {
                    dir = new File(Constants.WORD_DOWNLOAD_PATH);
                }
                // The result is not checked; if the directory is missing, opening the temp file
                // throws and the outcome is "01".
                dir.mkdirs();
                File file = new File(dir, fileName);
                // The body goes to a .tmp file renamed only after it is fully read, so a partial
                // download never appears under the final name and is deleted on failure.
                File tempFile = new File(dir, fileName + ".tmp");
                String code = "00";
                String text = "下载完成，请再次点击选择身份证照片";
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // Any status other than 200, such as 204 or a redirect left unfollowed, counts
                    // as failure.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // A failed rename becomes an IOException so the temp file is removed and "01"
                    // is reported.
                    if (!tempFile.renameTo(file)) {
                        throw new IOException("rename failed");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "downLoad " + e.getMessage());
                    tempFile.delete();
                    code = "01";
                    text = "下载失败，请重试";
                }
                // Copied into final locals because the posted Runnable can only capture final
                // values.
                final String resultCode = code;
                final String resultText = text;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnResultListener(resultCode, resultText);
                    }
                });
            }
        }).start();
    }

    //通过邮件等应用发送文件：ACTION_SEND，附件为文件本身
    public static void sendFileByEmail(Context context, String subject, String content, String filePath, String email) {
        initPhoto();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A generic octet-stream type lets any app that accepts files appear in the chooser, not
        // only mail apps; EXTRA_EMAIL is set only when an address is given.
        intent.setType("application/octet-stream");
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        context.startActivity(Intent.createChooser(intent, "发送文件"));
    }
}
