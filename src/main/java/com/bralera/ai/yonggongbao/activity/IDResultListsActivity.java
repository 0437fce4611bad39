/*
 * Shows the name and ID number rows from one saved .xls file, whose name arrives in the
 * ID_CARD_FILE_NAME extra. MyHandler drives the loading. Message 1000 shows the progress dialog
 * and reads the file on a worker thread; that thread stores the rows in mReadRecords and posts
 * 1001. Message 1001 closes the dialog and copies the rows into the adapter's list on the main
 * thread. The directory depends on the Android version.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.adapter.IDCardRecordListAdapter;
import com.bralera.ai.yonggongbao.constants.Constants;
import com.bralera.ai.yonggongbao.model.IDCardRecord;
import com.bralera.ai.yonggongbao.tools.LoadProgress;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 一个身份证信息 Excel 文件中的记录列表：每行显示姓名和身份证号码
 */
public class IDResultListsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "IDResultLists";

    private ImageView mBackImageView = null;
    private TextView mFileNameTextView = null;
    private ListView mRecordsListView = null;
    private IDCardRecordListAdapter mIDCardRecordListAdapter = null;
    /**
     * The adapter holds this list, so it is refilled in place and the adapter picks up the change
     * after notifyDataSetChanged.
     */
    private ArrayList<IDCardRecord> mIDCardRecordLists = null;
    /**
     * Passes rows from the worker thread to the main thread. readRecords writes it once before
     * message 1001 is posted, and it is read only while handling 1001.
     */
    private ArrayList<IDCardRecord> mReadRecords = null;
    private String mFileName = "";

    private Dialog mLoadProgressDialog = null;
    private MyHandler mMyHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_id_result_lists);
        initView();
        initData();
    }

    private void initView() {
        mBackImageView = (ImageView) findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mFileNameTextView = (TextView) findViewById(R.id.file_name_textView);
        mRecordsListView = (ListView) findViewById(R.id.records_listView);
    }

    private void initData() {
        mMyHandler = new MyHandler();
        mLoadProgressDialog = LoadProgress.createDialog(this, "查询中...");
        mIDCardRecordLists = new ArrayList<>();
        mIDCardRecordListAdapter = new IDCardRecordListAdapter(this, mIDCardRecordLists);
        mRecordsListView.setAdapter(mIDCardRecordListAdapter);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Without the extra, the name stays empty. The read then opens the directory itself,
            // falls into the IOException path and leaves an empty list.
            mFileName = getIntent().getExtras().getString("ID_CARD_FILE_NAME", "");
        }
        mFileNameTextView.setText(mFileName);
        // Reading is started through the handler, not called directly, so the dialog and the
        // thread start only after onCreate returns.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);
    }

    //读取 Excel 文件：第一行为表头，之后每行第 1 列为姓名，第 2 列为身份证号码
    private void readRecords() {
        String dirPath;
        // From Android 10 the app-specific Pictures directory is used; earlier versions use the
        // shared external path from Constants. Both paths end in IDCardResultN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dirPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/IDCardResultN";
        } else {
            dirPath = Constants.ID_CARD_RESULT_SAVE_PATH;
        }
        ArrayList<IDCardRecord> records = new ArrayList<>();
        // formatCellValue returns the text as the cell displays it, and an empty string for a
        // missing cell, so a blank name or number column becomes an empty string instead of
        // failing.
        DataFormatter formatter = new DataFormatter();
        // Try-with-resources closes the workbook and the stream even when parsing fails.
        try (InputStream in = new FileInputStream(new File(dirPath, mFileName));
             HSSFWorkbook workbook = new HSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            // Row 0 is the header. getLastRowNum is the zero-based index of the last row, so the
            // bound is inclusive. Example: a header plus three data rows gives 3, and rows 1 to 3
            // are read.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                // Rows never written in the sheet come back null and are skipped, so gaps do not
                // produce empty records.
                if (row == null) {
                    continue;
                }
                IDCardRecord record = new IDCardRecord();
                record.setIdName(formatter.formatCellValue(row.getCell(0)));
                record.setIdNumber(formatter.formatCellValue(row.getCell(1)));
                records.add(record);
            }
        } catch (IOException e) {
            Log.e(TAG, "readRecords " + e.getMessage());
        }
        // This is assigned after the try block, so even after an IOException the handler gets a
        // non-null list holding any rows added before the failure.
        mReadRecords = records;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_back_imageView) {
            finish();
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    mLoadProgressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            readRecords();
                            Message message = new Message();
                            message.arg1 = 1001;
                            mMyHandler.sendMessage(message);
                        }
                    }).start();
                    break;
                case 1001:
                    // The guard covers a dialog that is already closed, since onDestroy may have
                    // dismissed it first.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
                        mLoadProgressDialog.dismiss();
                    }
                    mIDCardRecordLists.clear();
                    mIDCardRecordLists.addAll(mReadRecords);
                    mIDCardRecordListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog from outliving its activity window.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
    }
}
