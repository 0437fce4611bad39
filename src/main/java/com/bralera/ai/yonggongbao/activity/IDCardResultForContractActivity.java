/*
 * Recognizes a photographed ID card and turns the recognized data into a filled-in Word contract.
 * onCreate builds the views, then initData reads the image path and template file name from the
 * intent extras and posts message 1000 to MyHandler. That message shows a loading dialog and
 * starts a thread that calls the recognition service, stores the JSON it returns in
 * mIDCardInfoJson and posts message 1001. Handling 1001 closes the dialog and copies each
 * recognized field into its EditText. The user can edit the fields before pressing the create
 * button, which reads the current text, not the JSON, into the template placeholders.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.constants.Constants;
import com.bralera.ai.yonggongbao.service.AuthService;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 身份证识别功能结果展示
 */
public class IDCardResultForContractActivity extends Activity implements
        View.OnClickListener {
    private final static String TAG = "IDCardResultForContract";

    private ImageView mBackImageView = null;

    /**
     * Stays "" when the IMAGE_PATH extra is absent, and is then passed unchanged to the
     * recognition call.
     */
    private String mImagePath = "";

    /**
     * Written by the worker thread and read in case 1001. The read follows the write because the
     * 1001 message is only sent after the call has returned. If the call returns null, every field
     * keeps its layout content.
     */
    private JSONObject mIDCardInfoJson;   //身份证识别返回的JSON信息

    private EditText mIDInfoName = null;     //姓名
    private EditText mIDInfoSex = null;      //性别
    private EditText mIDInfoNationality = null;   //民族
    private EditText mIDInfoBirthday = null;      //出生日期
    private EditText mIDInfoAddress = null;       //住址
    private EditText mIDInfoNumber = null;        //身份证号码

    private Button mCreateWordButton = null;    //生成劳务合同

    /**
     * Created only when message 1000 is handled, so it can still be null in onDestroy or in case
     * 1001; every use checks for null first.
     */
    private Dialog mLoadProgressDialog = null;  //加载界面

    private MyHandler mMyHandler = null;

    /**
     * The template's file name inside the word directory, and the tail of the output name. It is
     * read only inside the IMAGE_PATH branch, so it stays "" without that extra.
     */
    private String mFileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws an
        // exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_result_idcard_for_contract);
        initView();
        initData();
    }

    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);        //返回按钮
        mBackImageView.setOnClickListener(IDCardResultForContractActivity.this);
        mIDInfoName = findViewById(R.id.info_name_EditText);
        mIDInfoSex = findViewById(R.id.info_sex_EditText);
        mIDInfoNationality = findViewById(R.id.info_nationality_EditText);
        mIDInfoBirthday = findViewById(R.id.info_birthday_EditText);
        mIDInfoAddress = findViewById(R.id.info_address_EditText);
        mIDInfoNumber = findViewById(R.id.info_number_EditText);
        mCreateWordButton = findViewById(R.id.create_word_button);   //生成劳务合同
        mCreateWordButton.setOnClickListener(IDCardResultForContractActivity.this);
    }

    private void initData() {
        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().getString("IMAGE_PATH") != null) {
                mImagePath = intent.getExtras().getString("IMAGE_PATH");
                Log.i(TAG, "mImagePath is " + mImagePath);
                //获取生成的Word名称
                mFileName = intent.getExtras().getString("WORD_FILE_NAME");
                Log.i(TAG, "mFileName is " + mFileName);
            }
        }
        // The handler is created on the main thread, so it uses the main looper. The 1001 message
        // sent by the worker thread is therefore handled on the main thread, where the EditTexts
        // may be changed.
        mMyHandler = new MyHandler();
        // Posting the message instead of calling the code directly defers the dialog and the
        // recognition thread until onCreate has returned.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:        //返回按钮
                IDCardResultForContractActivity.this.finish();
                break;
            case R.id.create_word_button:   //生成劳务合同按钮
                try {
                    // This initial value is overwritten in both branches below.
                    String filePath = Constants.WORD_DOWNLOAD_PATH;
                    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){

                       //android 10+
                        filePath = IDCardResultForContractActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/nativeWord";
                    }else{
                        //android 10-
                        filePath = Constants.WORD_DOWNLOAD_PATH;
                    }

                    // A missing template makes FileInputStream throw FileNotFoundException, an
                    // IOException caught below. The screen then stays open and says it failed.
                    File file = new File(filePath,mFileName);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // Each key is a literal placeholder string handed to Tools.writeDoc. Each
                    // value is the current EditText text, so corrections the user typed after
                    // recognition are what gets written.
                    Map<String, String> params = new HashMap<>();
                    params.put("${NAME}", mIDInfoName.getText().toString());
                    params.put("${SEX}", mIDInfoSex.getText().toString());
                    params.put("${ADDRESS}", mIDInfoAddress.getText().toString());
                    params.put("${ID_NUMBER}", mIDInfoNumber.getText().toString());
                    params.put("${BIRTHDAY}", mIDInfoBirthday.getText().toString());
                    params.put("${NATION}", mIDInfoNationality.getText().toString());
                    // 创建word
                    boolean isSuccess = Tools.writeDoc(IDCardResultForContractActivity.this, fileInputStream, params, mIDInfoName.getText().toString() + "_" + mIDInfoNumber.getText().toString() + "_" + mFileName);
                    // The finish happens only on success. On a false result the screen stays open
                    // and says it failed. Output name example: name "A", number "1" and file
                    // "t.docx" give "A_1_t.docx".
                    if (isSuccess) {
                        Toast.makeText(IDCardResultForContractActivity.this, "成功", Toast.LENGTH_SHORT).show();
                        IDCardResultForContractActivity.this.finish();   //生成word后返回主界面
                    } else {
                        Toast.makeText(IDCardResultForContractActivity.this, "生成失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(IDCardResultForContractActivity.this, "生成失败", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing before the activity goes away avoids a
        // leaked-window error.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {   //退出之前判断 加载页面是否还存在
            mLoadProgressDialog.dismiss();
        }
        System.gc();
    }

    /**
     * Dispatches on msg.arg1, not msg.what. Code 1000 starts recognition and 1001 shows its
     * result; any other value is ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    //显示加载页面
                    mLoadProgressDialog = LoadProgress.createDialog(IDCardResultForContractActivity.this, IDCardResultForContractActivity.this.getString(R.string.harding_loading));
                    mLoadProgressDialog.show();
                    // The blocking recognition call runs off the main thread. Its only outputs are
                    // the field write and the 1001 message.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // mImagePath may be "" here if the activity was started without the
                            // IMAGE_PATH extra.
                            mIDCardInfoJson = AuthService.getIdcardIdentificateResult(IDCardResultForContractActivity.this, mImagePath);
                            Message message = new Message();
                            message.arg1 = 1001;
                            mMyHandler.sendMessage(message);
                        }
                    }).start();

                    break;

                case 1001:  //获取身份证识别结果
                    // Checked again because the dialog may already be gone, for example if
                    // onDestroy ran first.
                    if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {   //判断加载页面是否还存在
                        mLoadProgressDialog.dismiss();
                    }
                    // Each label key under words_result is optional and filled on its own. A
                    // result holding only 姓名 fills only the name field and leaves the other five
                    // unchanged. A null JSON, or one without words_result, changes nothing.
                    if (mIDCardInfoJson != null) {
                        JSONObject jsonObjectResult = mIDCardInfoJson.optJSONObject("words_result");
                        if (jsonObjectResult != null) {
                            JSONObject jsonObject_address = jsonObjectResult.optJSONObject("住址");   //住址
                            if (jsonObject_address != null) {
                                // optString falls back to "" when the entry has no words key,
                                // which clears that field.
                                mIDInfoAddress.setText(jsonObject_address.optString("words", ""));   //住址
                            }
                            JSONObject jsonObject_birthday = jsonObjectResult.optJSONObject("出生");   //出生日期
                            if (jsonObject_birthday != null) {
                                mIDInfoBirthday.setText(jsonObject_birthday.optString("words", ""));
                            }
                            JSONObject jsonObject_name = jsonObjectResult.optJSONObject("姓名");   //姓名
                            if (jsonObject_name != null) {
                                mIDInfoName.setText(jsonObject_name.optString("words", ""));
                            }
                            JSONObject jsonObject_IDNumber = jsonObjectResult.optJSONObject("公民身份号码");   //身份证号码
                            if (jsonObject_IDNumber != null) {
                                mIDInfoNumber.setText(jsonObject_IDNumber.optString("words", ""));
                            }
                            JSONObject jsonObject_sex = jsonObjectResult.optJSONObject("性别");   //性别
                            if (jsonObject_sex != null) {
                                mIDInfoSex.setText(jsonObject_sex.optString("words", ""));
                            }
                            JSONObject jsonObject_nationality = jsonObjectResult.optJSONObject("民族");   //民族
                            if (jsonObject_nationality != null) {
                                mIDInfoNationality.setText(jsonObject_nationality.optString("words", ""));
                            }
                        }
                    }
                    break;
            }
        }
    }

}
