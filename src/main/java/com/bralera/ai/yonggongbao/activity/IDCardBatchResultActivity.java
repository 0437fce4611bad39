/*
 * Shows OCR results for a batch of identity-card photos, at most ten per batch, and saves the
 * reviewed fields. The activity reads a list of image paths from its Intent and reveals one form
 * panel per image. It then drives a strictly sequential chain through MyHandler: each step resizes
 * and recognises one image on a worker thread, stores the JSON result in a numbered field, and
 * posts the next arg1 code. That message makes the main thread fill the card's form and start the
 * next card. Saving is a separate chain, 1011 then 1012, that writes one record per used panel
 * through Tools and then closes the page. Card n uses path index n-1, result code 1000+n, JSON
 * field n and panel n.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.service.AuthService;
import com.bralera.ai.yonggongbao.tools.LoadProgress;
import com.bralera.ai.yonggongbao.tools.Tools;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so the back arrow and the save label share one onClick. All
 * recognition state lives in instance fields that worker threads write and the handler reads.
 */
public class IDCardBatchResultActivity extends Activity implements View.OnClickListener{
    /**
     * Log tag for the processed image path that each worker logs before its recognition call.
     */
    private static final String TAG = "IDCardBatchResult";

    /**
     * Back arrow. A click finishes the page without saving anything.
     */
    private ImageView mBackImageView = null;

    //要识别的图片路径的集合
    private List<String> mSelectPaths = null;

    //识别结果的Json对象
    private JSONObject mIDCardInfoJson1,mIDCardInfoJson2,mIDCardInfoJson3,mIDCardInfoJson4,mIDCardInfoJson5,
            mIDCardInfoJson6,mIDCardInfoJson7,mIDCardInfoJson8,mIDCardInfoJson9,mIDCardInfoJson10;

    /**
     * Card 1's container. Together with the eight EditTexts declared next it forms one panel, and
     * the same nine-view group repeats for cards 2 to 10, with the digit as the card number.
     */
    private LinearLayout mInfo1Layout = null;
    /**
     * Recognition fills six of these eight boxes: name, sex, the 民族 value, birth, address and ID
     * number. The order-number and added-name boxes are never written by this class. They carry
     * only what the user types, and case 1011 saves them next to the recognised values.
     */
    private EditText mIDInfoName1,mIDInfoSex1,mIDInfoNationality1,mIDInfoBirthday1,mIDInfoAddress1,
            mIDInfoNumber1,mOrderNumberEditText1,mAddNameEditText1;

    /**
     * Card 2's panel. It is set visible when two or more paths arrive, filled by case 1002 from
     * path index 1, and saved only when the list holds more than one path.
     */
    private LinearLayout mInfo2Layout = null;
    private EditText mIDInfoName2,mIDInfoSex2,mIDInfoNationality2,mIDInfoBirthday2,mIDInfoAddress2,
            mIDInfoNumber2,mOrderNumberEditText2,mAddNameEditText2;

    /**
     * Card 3's panel. It is set visible for three or more paths and filled by case 1003 from the
     * result of path index 2.
     */
    private LinearLayout mInfo3Layout = null;
    private EditText mIDInfoName3,mIDInfoSex3,mIDInfoNationality3,mIDInfoBirthday3,mIDInfoAddress3,
            mIDInfoNumber3,mOrderNumberEditText3,mAddNameEditText3;

    /**
     * Card 4's panel. It is set visible for four or more paths and filled by case 1004 from path
     * index 3.
     */
    private LinearLayout mInfo4Layout = null;
    private EditText mIDInfoName4,mIDInfoSex4,mIDInfoNationality4,mIDInfoBirthday4,mIDInfoAddress4,
            mIDInfoNumber4,mOrderNumberEditText4,mAddNameEditText4;

    /**
     * Card 5's panel. It is set visible for five or more paths and filled by case 1005 from path
     * index 4.
     */
    private LinearLayout mInfo5Layout = null;
    private EditText mIDInfoName5,mIDInfoSex5,mIDInfoNationality5,mIDInfoBirthday5,mIDInfoAddress5,
            mIDInfoNumber5,mOrderNumberEditText5,mAddNameEditText5;

    /**
     * Card 6's panel. It is set visible for six or more paths and filled by case 1006 from path
     * index 5.
     */
    private LinearLayout mInfo6Layout = null;
    private EditText mIDInfoName6,mIDInfoSex6,mIDInfoNationality6,mIDInfoBirthday6,mIDInfoAddress6,
            mIDInfoNumber6,mOrderNumberEditText6,mAddNameEditText6;

    /**
     * Card 7's panel. It is set visible for seven or more paths and filled by case 1007 from path
     * index 6.
     */
    private LinearLayout mInfo7Layout = null;
    private EditText mIDInfoName7,mIDInfoSex7,mIDInfoNationality7,mIDInfoBirthday7,mIDInfoAddress7,
            mIDInfoNumber7,mOrderNumberEditText7,mAddNameEditText7;

    /**
     * Card 8's panel. It is set visible for eight or more paths and filled by case 1008 from path
     * index 7.
     */
    private LinearLayout mInfo8Layout = null;
    private EditText mIDInfoName8,mIDInfoSex8,mIDInfoNationality8,mIDInfoBirthday8,mIDInfoAddress8,
            mIDInfoNumber8,mOrderNumberEditText8,mAddNameEditText8;

    /**
     * Card 9's panel. It is set visible for nine or more paths and filled by case 1009 from path
     * index 8.
     */
    private LinearLayout mInfo9Layout = null;
    private EditText mIDInfoName9,mIDInfoSex9,mIDInfoNationality9,mIDInfoBirthday9,mIDInfoAddress9,
            mIDInfoNumber9,mOrderNumberEditText9,mAddNameEditText9;

    /**
     * Card 10's panel, the last one. It is set visible and filled when ten or more paths arrive.
     * Paths past the tenth get no panel and are never recognised or saved.
     */
    private LinearLayout mInfo10Layout = null;
    private EditText mIDInfoName10,mIDInfoSex10,mIDInfoNationality10,mIDInfoBirthday10,mIDInfoAddress10,
            mIDInfoNumber10,mOrderNumberEditText10,mAddNameEditText10;

    //保存到Excel表格上
    private TextView mSaveToExcelTv = null;

    //接口读取过程中的进度条以及提示文本
    private Dialog mLoadProgressDialog = null;

    /**
     * The handler is created in initData on the main thread, and a no-argument Handler binds to
     * the calling thread's Looper. So every handleMessage call, and with it every view update and
     * dialog call, runs on the main thread, even when a worker thread posts the message.
     */
    private MyHandler mMyHandler = null;

    /**
     * setContentView must come before initView, because findViewById searches the set layout.
     * initView must come before initData, because initData calls setVisibility on the panel fields
     * that initView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView. Once content has been
        // added, the framework rejects the request with an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This layout must hold every id that initView looks up. A missing id leaves the matching
        // field null, and the first setOnClickListener, setVisibility or setText on it fails.
        setContentView(R.layout.activity_query_batch_idcard);

        initView();
        // initData ends by posting code 1000, so the recognition chain starts on its own when the
        // page opens, with no user action.
        initData();
    }



    /**
     * Binds every view to a field with no branching, so all ten panels are bound whatever the
     * number of images. Later code can therefore use any panel's fields without a null check,
     * though the save step only reads panels whose card exists in the list.
     */
    private void initView(){
        // The back arrow and the save label both route clicks to this activity's onClick, which
        // tells them apart by view id.
        mBackImageView = (ImageView)findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);

        // Save label. A click goes through gotoSaveInfo to case 1011, which reads the boxes'
        // current text, so edits the user makes after recognition are what get saved.
        mSaveToExcelTv = (TextView)findViewById(R.id.save_excel_tv);
        mSaveToExcelTv.setOnClickListener(this);

        // Card 1's views. The ids follow the pattern name1, sex1, nationality1 and so on, and each
        // of the ten blocks here differs only in that digit, which must match the block's fields.
        mInfo1Layout = (LinearLayout)findViewById(R.id.id_layout1);
        mIDInfoName1 = (EditText)findViewById(R.id.info_name1_EditText);
        mIDInfoSex1 = (EditText)findViewById(R.id.info_sex1_EditText);
        mIDInfoNationality1 = (EditText)findViewById(R.id.info_nationality1_EditText);
        mIDInfoBirthday1 = (EditText)findViewById(R.id.info_birthday1_EditText);
        mIDInfoAddress1 = (EditText)findViewById(R.id.info_address1_EditText);
        mIDInfoNumber1 = (EditText)findViewById(R.id.info_number1_EditText);
        mOrderNumberEditText1 = (EditText)findViewById(R.id.order_number1_EditText);
        mAddNameEditText1 = (EditText)findViewById(R.id.add_name1_EditText);

        mInfo2Layout = (LinearLayout)findViewById(R.id.id_layout2);
        mIDInfoName2 = (EditText)findViewById(R.id.info_name2_EditText);
        mIDInfoSex2 = (EditText)findViewById(R.id.info_sex2_EditText);
        mIDInfoNationality2 = (EditText)findViewById(R.id.info_nationality2_EditText);
        mIDInfoBirthday2 = (EditText)findViewById(R.id.info_birthday2_EditText);
        mIDInfoAddress2 = (EditText)findViewById(R.id.info_address2_EditText);
        mIDInfoNumber2 = (EditText)findViewById(R.id.info_number2_EditText);
        mOrderNumberEditText2 = (EditText)findViewById(R.id.order_number2_EditText);
        mAddNameEditText2 = (EditText)findViewById(R.id.add_name2_EditText);

        mInfo3Layout = (LinearLayout)findViewById(R.id.id_layout3);
        mIDInfoName3 = (EditText)findViewById(R.id.info_name3_EditText);
        mIDInfoSex3 = (EditText)findViewById(R.id.info_sex3_EditText);
        mIDInfoNationality3 = (EditText)findViewById(R.id.info_nationality3_EditText);
        mIDInfoBirthday3 = (EditText)findViewById(R.id.info_birthday3_EditText);
        mIDInfoAddress3 = (EditText)findViewById(R.id.info_address3_EditText);
        mIDInfoNumber3 = (EditText)findViewById(R.id.info_number3_EditText);
        mOrderNumberEditText3 = (EditText)findViewById(R.id.order_number3_EditText);
        mAddNameEditText3 = (EditText)findViewById(R.id.add_name3_EditText);

        mInfo4Layout = (LinearLayout)findViewById(R.id.id_layout4);
        mIDInfoName4 = (EditText)findViewById(R.id.info_name4_EditText);
        mIDInfoSex4 = (EditText)findViewById(R.id.info_sex4_EditText);
        mIDInfoNationality4 = (EditText)findViewById(R.id.info_nationality4_EditText);
        mIDInfoBirthday4 = (EditText)findViewById(R.id.info_birthday4_EditText);
        mIDInfoAddress4 = (EditText)findViewById(R.id.info_address4_EditText);
        mIDInfoNumber4 = (EditText)findViewById(R.id.info_number4_EditText);
        mOrderNumberEditText4 = (EditText)findViewById(R.id.order_number4_EditText);
        mAddNameEditText4 = (EditText)findViewById(R.id.add_name4_EditText);

        mInfo5Layout = (LinearLayout)findViewById(R.id.id_layout5);
        mIDInfoName5 = (EditText)findViewById(R.id.info_name5_EditText);
        mIDInfoSex5 = (EditText)findViewById(R.id.info_sex5_EditText);
        mIDInfoNationality5 = (EditText)findViewById(R.id.info_nationality5_EditText);
        mIDInfoBirthday5 = (EditText)findViewById(R.id.info_birthday5_EditText);
        mIDInfoAddress5 = (EditText)findViewById(R.id.info_address5_EditText);
        mIDInfoNumber5 = (EditText)findViewById(R.id.info_number5_EditText);
        mOrderNumberEditText5 = (EditText)findViewById(R.id.order_number5_EditText);
        mAddNameEditText5 = (EditText)findViewById(R.id.add_name5_EditText);

        mInfo6Layout = (LinearLayout)findViewById(R.id.id_layout6);
        mIDInfoName6 = (EditText)findViewById(R.id.info_name6_EditText);
        mIDInfoSex6 = (EditText)findViewById(R.id.info_sex6_EditText);
        mIDInfoNationality6 = (EditText)findViewById(R.id.info_nationality6_EditText);
        mIDInfoBirthday6 = (EditText)findViewById(R.id.info_birthday6_EditText);
        mIDInfoAddress6 = (EditText)findViewById(R.id.info_address6_EditText);
        mIDInfoNumber6 = (EditText)findViewById(R.id.info_number6_EditText);
        mOrderNumberEditText6 = (EditText)findViewById(R.id.order_number6_EditText);
        mAddNameEditText6 = (EditText)findViewById(R.id.add_name6_EditText);

        mInfo7Layout = (LinearLayout)findViewById(R.id.id_layout7);
        mIDInfoName7 = (EditText)findViewById(R.id.info_name7_EditText);
        mIDInfoSex7 = (EditText)findViewById(R.id.info_sex7_EditText);
        mIDInfoNationality7 = (EditText)findViewById(R.id.info_nationality7_EditText);
        mIDInfoBirthday7 = (EditText)findViewById(R.id.info_birthday7_EditText);
        mIDInfoAddress7 = (EditText)findViewById(R.id.info_address7_EditText);
        mIDInfoNumber7 = (EditText)findViewById(R.id.info_number7_EditText);
        mOrderNumberEditText7 = (EditText)findViewById(R.id.order_number7_EditText);
        mAddNameEditText7 = (EditText)findViewById(R.id.add_name7_EditText);

        mInfo8Layout = (LinearLayout)findViewById(R.id.id_layout8);
        mIDInfoName8 = (EditText)findViewById(R.id.info_name8_EditText);
        mIDInfoSex8 = (EditText)findViewById(R.id.info_sex8_EditText);
        mIDInfoNationality8 = (EditText)findViewById(R.id.info_nationality8_EditText);
        mIDInfoBirthday8 = (EditText)findViewById(R.id.info_birthday8_EditText);
        mIDInfoAddress8 = (EditText)findViewById(R.id.info_address8_EditText);
        mIDInfoNumber8 = (EditText)findViewById(R.id.info_number8_EditText);
        mOrderNumberEditText8 = (EditText)findViewById(R.id.order_number8_EditText);
        mAddNameEditText8 = (EditText)findViewById(R.id.add_name8_EditText);

        mInfo9Layout = (LinearLayout)findViewById(R.id.id_layout9);
        mIDInfoName9 = (EditText)findViewById(R.id.info_name9_EditText);
        mIDInfoSex9 = (EditText)findViewById(R.id.info_sex9_EditText);
        mIDInfoNationality9 = (EditText)findViewById(R.id.info_nationality9_EditText);
        mIDInfoBirthday9 = (EditText)findViewById(R.id.info_birthday9_EditText);
        mIDInfoAddress9 = (EditText)findViewById(R.id.info_address9_EditText);
        mIDInfoNumber9 = (EditText)findViewById(R.id.info_number9_EditText);
        mOrderNumberEditText9 = (EditText)findViewById(R.id.order_number9_EditText);
        mAddNameEditText9 = (EditText)findViewById(R.id.add_name9_EditText);

        // Card 10's views, the last block. The layout has no group for an eleventh card, and no
        // code refers to one.
        mInfo10Layout = (LinearLayout)findViewById(R.id.id_layout10);
        mIDInfoName10 = (EditText)findViewById(R.id.info_name10_EditText);
        mIDInfoSex10 = (EditText)findViewById(R.id.info_sex10_EditText);
        mIDInfoNationality10 = (EditText)findViewById(R.id.info_nationality10_EditText);
        mIDInfoBirthday10 = (EditText)findViewById(R.id.info_birthday10_EditText);
        mIDInfoAddress10 = (EditText)findViewById(R.id.info_address10_EditText);
        mIDInfoNumber10 = (EditText)findViewById(R.id.info_number10_EditText);
        mOrderNumberEditText10 = (EditText)findViewById(R.id.order_number10_EditText);
        mAddNameEditText10 = (EditText)findViewById(R.id.add_name10_EditText);

    }

    /**
     * Reads the path list, adjusts panel visibility, then starts recognition. Each null check
     * guards one level: no Intent, no extras, or no IMAGE_BATCH_PATH extra leaves mSelectPaths
     * null and skips the visibility step. The 1000 message is posted in every case, though, and
     * case 1000 reads mSelectPaths.get(0), so the chain needs the caller to pass at least one
     * path.
     */
    private void initData(){
        Intent intent = getIntent();
        if(intent != null){
            if(intent.getExtras() != null){
                if(intent.getExtras().getSerializable("IMAGE_BATCH_PATH") != null){
                    // The extra is stored as a Serializable and cast unchecked to List<String>, so
                    // the sender must put a serializable list of path strings under this key.
                    // Worker threads and the handler read the list by index for the life of the
                    // page, and this class never modifies it.
                    mSelectPaths = (List<String>)intent.getExtras().getSerializable("IMAGE_BATCH_PATH");

                    //传递过来的图片张数
                    if(mSelectPaths != null){
                        //根据图片数量，来设置界面上的待识别数据的栏目的可见性
                        if(mSelectPaths.size() == 2){
                            // Panel 1 is never changed here; its visibility comes from the layout.
                            // For a size k from 2 to 10, panels 2 to k become visible; more than
                            // ten shows all ten panels, the ones that are recognised and saved.
                            mInfo2Layout.setVisibility(View.VISIBLE);
                        }else if(mSelectPaths.size() == 3){
                            // Each branch repeats the calls of every earlier panel instead of
                            // adding one panel to the previous branch. Adding an eleventh panel
                            // would therefore mean editing every branch from its size upward.
                            mInfo2Layout.setVisibility(View.VISIBLE);
                            mInfo3Layout.setVisibility(View.VISIBLE);
                        }else if(mSelectPaths.size() == 4){
                            mInfo2Layout.setVisibility(View.VISIBLE);
                            mInfo3Layout.setVisibility(View.VISIBLE);
                            mInfo4Layout.setVisibility(View.VISIBLE);
                        }else if(mSelectPaths.size() == 5){
                            mInfo2Layout.setVisibility(View.VISIBLE);
                            mInfo3Layout.setVisibility(View.VISIBLE);
                            mInfo4Layout.setVisibility(View.VISIBLE);
                            mInfo5Layout.setVisibility(View.VISIBLE);
                        }else if(mSelectPaths.size() == 6){
                            mInfo2Layout.setVisibility(View.VISIBLE);
                            mInfo3Layout.setVisibility(View.VISIBLE);
                            mInfo4Layout.setVisibility(View.VISIBLE);
                            mInfo5Layout.setVisibility(View.VISIBLE);
                            mInfo6Layout.setVisibility(View.VISIBLE);
                        }else if(mSelectPaths.size() == 7){
                            mInfo2Layout.setVisibility(View.VISIBLE);
                            mInfo3Layout.setVisibility(View.VISIBLE);
                            mInfo4Layout.setVisibility(View.VISIBLE);
                            mInfo5Layout.setVisibility(View.VISIBLE);
                            mInfo6Layout.setVisibility(View.VISIBLE);
                            mInfo7Layout.setVisibility(View.VISIBLE);
                        }else if(mSelectPaths.size() == 8){
                            mInfo2Layout.setVisibility(View.VISIBLE);
                            mInfo3Layout.setVisibility(View.VISIBLE);
                            mInfo4Layout.setVisibility(View.VISIBLE);
                            mInfo5Layout.setVisibility(View.VISIBLE);
                            mInfo6Layout.setVisibility(View.VISIBLE);
                            mInfo7Layout.setVisibility(View.VISIBLE);
                            mInfo8Layout.setVisibility(View.VISIBLE);
                        }else if(mSelectPaths.size() == 9){
                            mInfo2Layout.setVisibility(View.VISIBLE);
                            mInfo3Layout.setVisibility(View.VISIBLE);
                            mInfo4Layout.setVisibility(View.VISIBLE);
                            mInfo5Layout.setVisibility(View.VISIBLE);
                            mInfo6Layout.setVisibility(View.VISIBLE);
                            mInfo7Layout.setVisibility(View.VISIBLE);
                            mInfo8Layout.setVisibility(View.VISIBLE);
                            mInfo9Layout.setVisibility(View.VISIBLE);
                        }else if(mSelectPaths.size() >= 10){
                            mInfo2Layout.setVisibility(View.VISIBLE);
                            mInfo3Layout.setVisibility(View.VISIBLE);
                            mInfo4Layout.setVisibility(View.VISIBLE);
                            mInfo5Layout.setVisibility(View.VISIBLE);
                            mInfo6Layout.setVisibility(View.VISIBLE);
                            mInfo7Layout.setVisibility(View.VISIBLE);
                            mInfo8Layout.setVisibility(View.VISIBLE);
                            mInfo9Layout.setVisibility(View.VISIBLE);
                            mInfo10Layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // Created after the panels are set up and before the first message. Workers reach the
        // handler through this field, so it must be assigned before any worker thread starts.
        mMyHandler = new MyHandler();
        // A fresh Message with only arg1 set. handleMessage switches on arg1 alone and never looks
        // at what, arg2 or obj.
        Message msg = new Message();
        // Code map: 1000 starts card 1, cards 1 to 10 report back with 1001 to 1010, 1011 saves,
        // and 1012 closes the page.
        msg.arg1 = 1000;
        // sendMessage only queues the message, so case 1000 runs on a later pass of the main loop,
        // after onCreate and initData have returned.
        mMyHandler.sendMessage(msg);
    }



    /**
     * Dispatches by view id. Only the two views registered in initView use this listener, so the
     * default branch does nothing for them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.go_back_imageView: //返回上一页
                // finish() stops no worker thread that is already running. That thread still posts
                // its message, and the isDestroyed check in handleMessage drops it once onDestroy
                // has run.
                finish();
                break;
            case R.id.save_excel_tv:
                // Saving takes two steps. gotoSaveInfo checks storage and shows a dialog, then
                // case 1011 does the writes on a worker thread.
                gotoSaveInfo();
                break;
            default:
                break;
        }
    }

    //保存身份证信息到Excel表格中
    private void gotoSaveInfo(){
        // Returns before any dialog or message when external storage is not in the MEDIA_MOUNTED
        // state; a read-only mount reports a different state and is also turned away. Nothing is
        // written, the page stays open, and a long toast reports that the SD card is unavailable.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(IDCardBatchResultActivity.this,"SD卡不可用",Toast.LENGTH_LONG).show();
            return;
        }
        // This replaces whatever mLoadProgressDialog held. Case 1012 does not dismiss the new save
        // dialog; it stays on screen until onDestroy dismisses it as the page closes.
        mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"正在保存...");
        mLoadProgressDialog.show();

        // The dialog is shown first and the save is then queued through the handler. Case 1011
        // runs on a later loop pass and starts the worker while the dialog is already on screen.
        Message msg = new Message();
        msg.arg1 = 1011;
        mMyHandler.sendMessage(msg);
    }




    /**
     * Only calls the superclass. Nothing is reloaded or re-recognised when the page comes back to
     * the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the dialog the field points to last. On the save path that is the save dialog,
        // and when the user leaves mid-batch it is the current card's recognition dialog.
        if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
            mLoadProgressDialog.dismiss();
        }

        // System.gc() is only a request to run garbage collection. The runtime may ignore it, and
        // nothing in this class depends on it running.
        System.gc();
    }

    /**
     * A non-static inner handler, so it reads and writes the activity's fields and calls finish()
     * directly. Its cases are the only code that reads the numbered JSON fields and puts
     * recognised text into the views.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // The base Handler.handleMessage does nothing, so calling it adds no behaviour before
            // the switch.
            super.handleMessage(msg);
            // A card that finishes after the page is gone starts no further card and no dialog.
            if (isDestroyed()) {
                return;
            }
            // Dispatch uses arg1 only. An unknown code falls to default and is ignored.
            switch (msg.arg1){
                // Shows the first progress dialog on the main thread and hands the slow resize and
                // recognition work to a new thread, so the main thread is not blocked during the
                // request.
                case 1000: //识别第一个身份证
                    // The dialog text names the card's ordinal. Each later step shows its own
                    // text, and the case that handles that card's result dismisses the dialog.
                    mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"识别第一张...");
                    mLoadProgressDialog.show();

                    // A plain Thread with no executor or cancellation. The only link back to the
                    // page is the message it posts when done.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Tools.BaiduOCRResize receives the first path and returns a path
                            // string. That returned path is what gets logged and recognised, not
                            // the original. Its numeric arguments are the same for all ten cards.
                            String path = Tools.BaiduOCRResize(IDCardBatchResultActivity.this,mSelectPaths.get(0),1280,1280,80);
                            // One log line per card, showing the path actually sent to
                            // recognition.
                            Log.i(TAG,path);

                            // The result is stored in card 1's field before 1001 is posted, so
                            // case 1001 reads the field only after this assignment. A null result
                            // is handled there and leaves panel 1's boxes unchanged.
                            mIDCardInfoJson1 = AuthService.getIdcardIdentificateResult(IDCardBatchResultActivity.this,path);
                            Message msg = new Message();
                            msg.arg1 = 1001;
                            // Each worker posts exactly one message and ends. The next card's
                            // thread is started only from the handler, so at most one recognition
                            // thread runs at a time and results arrive in path order.
                            mMyHandler.sendMessage(msg);
                        }
                    }).start();
                    break;
                // Card 1's result: closes its dialog, copies up to six recognised fields into
                // panel 1, then starts card 2 if a second path exists.
                case 1001:
                    // The null and isShowing checks make the dismiss a no-op when the dialog has
                    // already gone, so a repeated or late message does not fail here.
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    // A null result, a missing or non-object words_result, or a missing field
                    // object all fall through without an error. Only boxes with data are
                    // overwritten; the others keep their current text.
                    if(mIDCardInfoJson1 != null){
                        // optJSONObject returns null instead of throwing when the key is absent or
                        // its value is not an object. Each field is read as an object under its
                        // label, for example words_result → "姓名" → "words".
                        JSONObject idcardInfoJson = mIDCardInfoJson1.optJSONObject("words_result");
                        //如果不为空的话，那么说明读取到的有数据
                        if(idcardInfoJson != null){
                            //识别住址
                            JSONObject addressJson = idcardInfoJson.optJSONObject("住址");
                            if(addressJson != null){
                                // optString falls back to an empty string when the field object
                                // has no "words" key. The address box is then cleared rather than
                                // left as it was.
                                mIDInfoAddress1.setText(addressJson.optString("words",""));
                            }
                            //识别出生日期
                            JSONObject birthdayJson = idcardInfoJson.optJSONObject("出生");
                            if(birthdayJson != null){
                                mIDInfoBirthday1.setText(birthdayJson.optString("words",""));
                            }
                            //识别姓名
                            JSONObject nameJson = idcardInfoJson.optJSONObject("姓名");
                            if(nameJson != null){
                                mIDInfoName1.setText(nameJson.optString("words",""));
                            }
                            //识别公民身份号码
                            JSONObject numberJson = idcardInfoJson.optJSONObject("公民身份号码");
                            if(numberJson != null){
                                mIDInfoNumber1.setText(numberJson.optString("words",""));
                            }
                            //识别性别
                            JSONObject sexJson = idcardInfoJson.optJSONObject("性别");
                            if(sexJson != null){
                                mIDInfoSex1.setText(sexJson.optString("words",""));
                            }
                            //识别民族
                            JSONObject nationalityJson = idcardInfoJson.optJSONObject("民族");
                            if(nationalityJson != null){
                                mIDInfoNationality1.setText(nationalityJson.optString("words",""));
                            }
                        }
                    }

                    // Card 2 starts only if a second path exists. Example: with one path, 1 > 1 is
                    // false, so no dialog or thread follows and the page waits idle with panel 1
                    // filled.
                    if(mSelectPaths.size() > 1){
                        // The previous dialog was dismissed at the top of this case, so the field
                        // is reassigned only after its old dialog has closed and each step shows
                        // one dialog.
                        mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"识别第二张...");
                        mLoadProgressDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Index 1 is the second path. The index always runs one behind the
                                // card number and the last digit of the result code: get(1)
                                // reports 1002.
                                String path = Tools.BaiduOCRResize(IDCardBatchResultActivity.this,mSelectPaths.get(1),1280,1280,80);
                                Log.i(TAG,path);

                                // Written on the worker thread. Case 1002 is the only reader of
                                // mIDCardInfoJson2.
                                mIDCardInfoJson2 = AuthService.getIdcardIdentificateResult(IDCardBatchResultActivity.this,path);
                                Message msg = new Message();
                                msg.arg1 = 1002;
                                mMyHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                // The same steps as 1001 for card 2, with the next-card test moved up by one: size
                // > 2 starts card 3.
                case 1002:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    if(mIDCardInfoJson2 != null){
                        JSONObject idcardInfoJson = mIDCardInfoJson2.optJSONObject("words_result");
                        //如果不为空的话，那么说明读取到的有数据
                        if(idcardInfoJson != null){
                            //识别住址
                            JSONObject addressJson = idcardInfoJson.optJSONObject("住址");
                            if(addressJson != null){
                                mIDInfoAddress2.setText(addressJson.optString("words",""));
                            }
                            //识别出生日期
                            JSONObject birthdayJson = idcardInfoJson.optJSONObject("出生");
                            if(birthdayJson != null){
                                mIDInfoBirthday2.setText(birthdayJson.optString("words",""));
                            }
                            //识别姓名
                            JSONObject nameJson = idcardInfoJson.optJSONObject("姓名");
                            if(nameJson != null){
                                mIDInfoName2.setText(nameJson.optString("words",""));
                            }
                            //识别公民身份号码
                            JSONObject numberJson = idcardInfoJson.optJSONObject("公民身份号码");
                            if(numberJson != null){
                                mIDInfoNumber2.setText(numberJson.optString("words",""));
                            }
                            //识别性别
                            JSONObject sexJson = idcardInfoJson.optJSONObject("性别");
                            if(sexJson != null){
                                mIDInfoSex2.setText(sexJson.optString("words",""));
                            }
                            //识别民族
                            JSONObject nationalityJson = idcardInfoJson.optJSONObject("民族");
                            if(nationalityJson != null){
                                mIDInfoNationality2.setText(nationalityJson.optString("words",""));
                            }
                        }
                    }

                    // With exactly two paths this test fails and recognition ends after panel 2.
                    // Saving does not depend on the chain, so gotoSaveInfo works from this point
                    // as before.
                    if(mSelectPaths.size() > 2){
                        mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"识别第三张...");
                        mLoadProgressDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String path = Tools.BaiduOCRResize(IDCardBatchResultActivity.this,mSelectPaths.get(2),1280,1280,80);
                                Log.i(TAG,path);

                                mIDCardInfoJson3 = AuthService.getIdcardIdentificateResult(IDCardBatchResultActivity.this,path);
                                Message msg = new Message();
                                msg.arg1 = 1003;
                                mMyHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                // Card 3's result. It fills panel 3 and, when at least four paths exist, starts
                // path index 3, which reports with 1004.
                case 1003:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    if(mIDCardInfoJson3 != null){
                        JSONObject idcardInfoJson = mIDCardInfoJson3.optJSONObject("words_result");
                        //如果不为空的话，那么说明读取到的有数据
                        if(idcardInfoJson != null){
                            //识别住址
                            JSONObject addressJson = idcardInfoJson.optJSONObject("住址");
                            if(addressJson != null){
                                mIDInfoAddress3.setText(addressJson.optString("words",""));
                            }
                            //识别出生日期
                            JSONObject birthdayJson = idcardInfoJson.optJSONObject("出生");
                            if(birthdayJson != null){
                                mIDInfoBirthday3.setText(birthdayJson.optString("words",""));
                            }
                            //识别姓名
                            JSONObject nameJson = idcardInfoJson.optJSONObject("姓名");
                            if(nameJson != null){
                                mIDInfoName3.setText(nameJson.optString("words",""));
                            }
                            //识别公民身份号码
                            JSONObject numberJson = idcardInfoJson.optJSONObject("公民身份号码");
                            if(numberJson != null){
                                mIDInfoNumber3.setText(numberJson.optString("words",""));
                            }
                            //识别性别
                            JSONObject sexJson = idcardInfoJson.optJSONObject("性别");
                            if(sexJson != null){
                                mIDInfoSex3.setText(sexJson.optString("words",""));
                            }
                            //识别民族
                            JSONObject nationalityJson = idcardInfoJson.optJSONObject("民族");
                            if(nationalityJson != null){
                                mIDInfoNationality3.setText(nationalityJson.optString("words",""));
                            }
                        }
                    }

                    // Example: with five paths, 5 > 3 holds, so card 4 starts here. Card 5 then
                    // starts from case 1004, and the chain ends in case 1005 because 5 > 5 is
                    // false.
                    if(mSelectPaths.size() > 3){
                        mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"识别第四张...");
                        mLoadProgressDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String path = Tools.BaiduOCRResize(IDCardBatchResultActivity.this,mSelectPaths.get(3),1280,1280,80);
                                Log.i(TAG,path);

                                mIDCardInfoJson4 = AuthService.getIdcardIdentificateResult(IDCardBatchResultActivity.this,path);
                                Message msg = new Message();
                                msg.arg1 = 1004;
                                mMyHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                // Card 4's result, read from mIDCardInfoJson4 and written only into the boxes
                // whose names end in 4.
                case 1004:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    if(mIDCardInfoJson4 != null){
                        JSONObject idcardInfoJson = mIDCardInfoJson4.optJSONObject("words_result");
                        //如果不为空的话，那么说明读取到的有数据
                        if(idcardInfoJson != null){
                            //识别住址
                            JSONObject addressJson = idcardInfoJson.optJSONObject("住址");
                            if(addressJson != null){
                                mIDInfoAddress4.setText(addressJson.optString("words",""));
                            }
                            //识别出生日期
                            JSONObject birthdayJson = idcardInfoJson.optJSONObject("出生");
                            if(birthdayJson != null){
                                mIDInfoBirthday4.setText(birthdayJson.optString("words",""));
                            }
                            //识别姓名
                            JSONObject nameJson = idcardInfoJson.optJSONObject("姓名");
                            if(nameJson != null){
                                mIDInfoName4.setText(nameJson.optString("words",""));
                            }
                            //识别公民身份号码
                            JSONObject numberJson = idcardInfoJson.optJSONObject("公民身份号码");
                            if(numberJson != null){
                                mIDInfoNumber4.setText(numberJson.optString("words",""));
                            }
                            //识别性别
                            JSONObject sexJson = idcardInfoJson.optJSONObject("性别");
                            if(sexJson != null){
                                mIDInfoSex4.setText(sexJson.optString("words",""));
                            }
                            //识别民族
                            JSONObject nationalityJson = idcardInfoJson.optJSONObject("民族");
                            if(nationalityJson != null){
                                mIDInfoNationality4.setText(nationalityJson.optString("words",""));
                            }
                        }
                    }

                    // Starts card 5 when the list holds at least five paths; the test compares the
                    // list size with the number of cards already handled.
                    if(mSelectPaths.size() > 4){
                        mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"识别第五张...");
                        mLoadProgressDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String path = Tools.BaiduOCRResize(IDCardBatchResultActivity.this,mSelectPaths.get(4),1280,1280,80);
                                Log.i(TAG,path);

                                mIDCardInfoJson5 = AuthService.getIdcardIdentificateResult(IDCardBatchResultActivity.this,path);
                                Message msg = new Message();
                                msg.arg1 = 1005;
                                mMyHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                // Card 5's result, from path index 4. The same null checks apply, so a failed
                // recognition leaves panel 5's boxes untouched.
                case 1005:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    if(mIDCardInfoJson5 != null){
                        JSONObject idcardInfoJson = mIDCardInfoJson5.optJSONObject("words_result");
                        //如果不为空的话，那么说明读取到的有数据
                        if(idcardInfoJson != null){
                            //识别住址
                            JSONObject addressJson = idcardInfoJson.optJSONObject("住址");
                            if(addressJson != null){
                                mIDInfoAddress5.setText(addressJson.optString("words",""));
                            }
                            //识别出生日期
                            JSONObject birthdayJson = idcardInfoJson.optJSONObject("出生");
                            if(birthdayJson != null){
                                mIDInfoBirthday5.setText(birthdayJson.optString("words",""));
                            }
                            //识别姓名
                            JSONObject nameJson = idcardInfoJson.optJSONObject("姓名");
                            if(nameJson != null){
                                mIDInfoName5.setText(nameJson.optString("words",""));
                            }
                            //识别公民身份号码
                            JSONObject numberJson = idcardInfoJson.optJSONObject("公民身份号码");
                            if(numberJson != null){
                                mIDInfoNumber5.setText(numberJson.optString("words",""));
                            }
                            //识别性别
                            JSONObject sexJson = idcardInfoJson.optJSONObject("性别");
                            if(sexJson != null){
                                mIDInfoSex5.setText(sexJson.optString("words",""));
                            }
                            //识别民族
                            JSONObject nationalityJson = idcardInfoJson.optJSONObject("民族");
                            if(nationalityJson != null){
                                mIDInfoNationality5.setText(nationalityJson.optString("words",""));
                            }
                        }
                    }

                    // Starts card 6 for six or more paths. With exactly five, the page stops here
                    // with panels 1 to 5 filled.
                    if(mSelectPaths.size() > 5){
                        mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"识别第六张...");
                        mLoadProgressDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String path = Tools.BaiduOCRResize(IDCardBatchResultActivity.this,mSelectPaths.get(5),1280,1280,80);
                                Log.i(TAG,path);

                                mIDCardInfoJson6 = AuthService.getIdcardIdentificateResult(IDCardBatchResultActivity.this,path);
                                Message msg = new Message();
                                msg.arg1 = 1006;
                                mMyHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                // Card 6's result from mIDCardInfoJson6; panel 6 is filled and the size is checked
                // for a seventh path.
                case 1006:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    if(mIDCardInfoJson6 != null){
                        JSONObject idcardInfoJson = mIDCardInfoJson6.optJSONObject("words_result");
                        //如果不为空的话，那么说明读取到的有数据
                        if(idcardInfoJson != null){
                            //识别住址
                            JSONObject addressJson = idcardInfoJson.optJSONObject("住址");
                            if(addressJson != null){
                                mIDInfoAddress6.setText(addressJson.optString("words",""));
                            }
                            //识别出生日期
                            JSONObject birthdayJson = idcardInfoJson.optJSONObject("出生");
                            if(birthdayJson != null){
                                mIDInfoBirthday6.setText(birthdayJson.optString("words",""));
                            }
                            //识别姓名
                            JSONObject nameJson = idcardInfoJson.optJSONObject("姓名");
                            if(nameJson != null){
                                mIDInfoName6.setText(nameJson.optString("words",""));
                            }
                            //识别公民身份号码
                            JSONObject numberJson = idcardInfoJson.optJSONObject("公民身份号码");
                            if(numberJson != null){
                                mIDInfoNumber6.setText(numberJson.optString("words",""));
                            }
                            //识别性别
                            JSONObject sexJson = idcardInfoJson.optJSONObject("性别");
                            if(sexJson != null){
                                mIDInfoSex6.setText(sexJson.optString("words",""));
                            }
                            //识别民族
                            JSONObject nationalityJson = idcardInfoJson.optJSONObject("民族");
                            if(nationalityJson != null){
                                mIDInfoNationality6.setText(nationalityJson.optString("words",""));
                            }
                        }
                    }

                    // Starts card 7 for seven or more paths. The dialog field is reassigned after
                    // case 1006 dismissed the previous one.
                    if(mSelectPaths.size() > 6){
                        mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"识别第七张...");
                        mLoadProgressDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String path = Tools.BaiduOCRResize(IDCardBatchResultActivity.this,mSelectPaths.get(6),1280,1280,80);
                                Log.i(TAG,path);

                                mIDCardInfoJson7 = AuthService.getIdcardIdentificateResult(IDCardBatchResultActivity.this,path);
                                Message msg = new Message();
                                msg.arg1 = 1007;
                                mMyHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                // Card 7's result from path index 6, written to the boxes ending in 7.
                case 1007:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    if(mIDCardInfoJson7 != null){
                        JSONObject idcardInfoJson = mIDCardInfoJson7.optJSONObject("words_result");
                        //如果不为空的话，那么说明读取到的有数据
                        if(idcardInfoJson != null){
                            //识别住址
                            JSONObject addressJson = idcardInfoJson.optJSONObject("住址");
                            if(addressJson != null){
                                mIDInfoAddress7.setText(addressJson.optString("words",""));
                            }
                            //识别出生日期
                            JSONObject birthdayJson = idcardInfoJson.optJSONObject("出生");
                            if(birthdayJson != null){
                                mIDInfoBirthday7.setText(birthdayJson.optString("words",""));
                            }
                            //识别姓名
                            JSONObject nameJson = idcardInfoJson.optJSONObject("姓名");
                            if(nameJson != null){
                                mIDInfoName7.setText(nameJson.optString("words",""));
                            }
                            //识别公民身份号码
                            JSONObject numberJson = idcardInfoJson.optJSONObject("公民身份号码");
                            if(numberJson != null){
                                mIDInfoNumber7.setText(numberJson.optString("words",""));
                            }
                            //识别性别
                            JSONObject sexJson = idcardInfoJson.optJSONObject("性别");
                            if(sexJson != null){
                                mIDInfoSex7.setText(sexJson.optString("words",""));
                            }
                            //识别民族
                            JSONObject nationalityJson = idcardInfoJson.optJSONObject("民族");
                            if(nationalityJson != null){
                                mIDInfoNationality7.setText(nationalityJson.optString("words",""));
                            }
                        }
                    }

                    // Starts card 8 for eight or more paths. The worker stores its result in
                    // mIDCardInfoJson8 and posts 1008.
                    if(mSelectPaths.size() > 7){
                        mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"识别第八张...");
                        mLoadProgressDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String path = Tools.BaiduOCRResize(IDCardBatchResultActivity.this,mSelectPaths.get(7),1280,1280,80);
                                Log.i(TAG,path);

                                mIDCardInfoJson8 = AuthService.getIdcardIdentificateResult(IDCardBatchResultActivity.this,path);
                                Message msg = new Message();
                                msg.arg1 = 1008;
                                mMyHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                // Card 8's result; panel 8 is filled and the size is checked for a ninth path.
                case 1008:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    if(mIDCardInfoJson8 != null){
                        JSONObject idcardInfoJson = mIDCardInfoJson8.optJSONObject("words_result");
                        //如果不为空的话，那么说明读取到的有数据
                        if(idcardInfoJson != null){
                            //识别住址
                            JSONObject addressJson = idcardInfoJson.optJSONObject("住址");
                            if(addressJson != null){
                                mIDInfoAddress8.setText(addressJson.optString("words",""));
                            }
                            //识别出生日期
                            JSONObject birthdayJson = idcardInfoJson.optJSONObject("出生");
                            if(birthdayJson != null){
                                mIDInfoBirthday8.setText(birthdayJson.optString("words",""));
                            }
                            //识别姓名
                            JSONObject nameJson = idcardInfoJson.optJSONObject("姓名");
                            if(nameJson != null){
                                mIDInfoName8.setText(nameJson.optString("words",""));
                            }
                            //识别公民身份号码
                            JSONObject numberJson = idcardInfoJson.optJSONObject("公民身份号码");
                            if(numberJson != null){
                                mIDInfoNumber8.setText(numberJson.optString("words",""));
                            }
                            //识别性别
                            JSONObject sexJson = idcardInfoJson.optJSONObject("性别");
                            if(sexJson != null){
                                mIDInfoSex8.setText(sexJson.optString("words",""));
                            }
                            //识别民族
                            JSONObject nationalityJson = idcardInfoJson.optJSONObject("民族");
                            if(nationalityJson != null){
                                mIDInfoNationality8.setText(nationalityJson.optString("words",""));
                            }
                        }
                    }

                    // Starts card 9 for nine or more paths, using path index 8.
                    if(mSelectPaths.size() > 8){
                        mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"识别第九张...");
                        mLoadProgressDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String path = Tools.BaiduOCRResize(IDCardBatchResultActivity.this,mSelectPaths.get(8),1280,1280,80);
                                Log.i(TAG,path);

                                mIDCardInfoJson9 = AuthService.getIdcardIdentificateResult(IDCardBatchResultActivity.this,path);
                                Message msg = new Message();
                                msg.arg1 = 1009;
                                mMyHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                // Card 9's result from mIDCardInfoJson9, written to the boxes ending in 9.
                case 1009:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    if(mIDCardInfoJson9 != null){
                        JSONObject idcardInfoJson = mIDCardInfoJson9.optJSONObject("words_result");
                        //如果不为空的话，那么说明读取到的有数据
                        if(idcardInfoJson != null){
                            //识别住址
                            JSONObject addressJson = idcardInfoJson.optJSONObject("住址");
                            if(addressJson != null){
                                mIDInfoAddress9.setText(addressJson.optString("words",""));
                            }
                            //识别出生日期
                            JSONObject birthdayJson = idcardInfoJson.optJSONObject("出生");
                            if(birthdayJson != null){
                                mIDInfoBirthday9.setText(birthdayJson.optString("words",""));
                            }
                            //识别姓名
                            JSONObject nameJson = idcardInfoJson.optJSONObject("姓名");
                            if(nameJson != null){
                                mIDInfoName9.setText(nameJson.optString("words",""));
                            }
                            //识别公民身份号码
                            JSONObject numberJson = idcardInfoJson.optJSONObject("公民身份号码");
                            if(numberJson != null){
                                mIDInfoNumber9.setText(numberJson.optString("words",""));
                            }
                            //识别性别
                            JSONObject sexJson = idcardInfoJson.optJSONObject("性别");
                            if(sexJson != null){
                                mIDInfoSex9.setText(sexJson.optString("words",""));
                            }
                            //识别民族
                            JSONObject nationalityJson = idcardInfoJson.optJSONObject("民族");
                            if(nationalityJson != null){
                                mIDInfoNationality9.setText(nationalityJson.optString("words",""));
                            }
                        }
                    }

                    // The last next-card test. No case handles an eleventh card, so paths from
                    // index 10 on are never read.
                    if(mSelectPaths.size() > 9){
                        mLoadProgressDialog = LoadProgress.createDialog(IDCardBatchResultActivity.this,"识别第十张...");
                        mLoadProgressDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Index 9 is the highest index this class ever reads from the
                                // list.
                                String path = Tools.BaiduOCRResize(IDCardBatchResultActivity.this,mSelectPaths.get(9),1280,1280,80);
                                Log.i(TAG,path);

                                mIDCardInfoJson10 = AuthService.getIdcardIdentificateResult(IDCardBatchResultActivity.this,path);
                                Message msg = new Message();
                                msg.arg1 = 1010;
                                mMyHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                // The final recognition step. It fills panel 10 and starts nothing, so the page
                // stays idle with no dialog until the user saves or goes back.
                case 1010:
                    if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
                        mLoadProgressDialog.dismiss();
                    }

                    if(mIDCardInfoJson10 != null){
                        JSONObject idcardInfoJson = mIDCardInfoJson10.optJSONObject("words_result");
                        //如果不为空的话，那么说明读取到的有数据
                        if(idcardInfoJson != null){
                            //识别住址
                            JSONObject addressJson = idcardInfoJson.optJSONObject("住址");
                            if(addressJson != null){
                                mIDInfoAddress10.setText(addressJson.optString("words",""));
                            }
                            //识别出生日期
                            JSONObject birthdayJson = idcardInfoJson.optJSONObject("出生");
                            if(birthdayJson != null){
                                mIDInfoBirthday10.setText(birthdayJson.optString("words",""));
                            }
                            //识别姓名
                            JSONObject nameJson = idcardInfoJson.optJSONObject("姓名");
                            if(nameJson != null){
                                mIDInfoName10.setText(nameJson.optString("words",""));
                            }
                            //识别公民身份号码
                            JSONObject numberJson = idcardInfoJson.optJSONObject("公民身份号码");
                            if(numberJson != null){
                                mIDInfoNumber10.setText(numberJson.optString("words",""));
                            }
                            //识别性别
                            JSONObject sexJson = idcardInfoJson.optJSONObject("性别");
                            if(sexJson != null){
                                mIDInfoSex10.setText(sexJson.optString("words",""));
                            }
                            //识别民族
                            JSONObject nationalityJson = idcardInfoJson.optJSONObject("民族");
                            if(nationalityJson != null){
                                mIDInfoNationality10.setText(nationalityJson.optString("words",""));
                            }
                        }
                    }
                    break;
                // Runs the writes on a worker thread, keeping the save calls off the main thread.
                // The save dialog from gotoSaveInfo stays up while they run.
                case 1011: //保存所有的身份信息
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Panel 1 is saved every time, even when its boxes are empty. The
                            // arguments go in this order: name, ID number, nationality box, birth,
                            // address, sex, order number, added name, then five empty strings.
                            // That differs from the box order in the layout, so a change to
                            // saveIDCardInfomation's parameters must be made in all ten calls.
                            Tools.saveIDCardInfomation(IDCardBatchResultActivity.this,
                                    mIDInfoName1.getText().toString(),
                                    mIDInfoNumber1.getText().toString(),
                                    mIDInfoNationality1.getText().toString(),
                                    mIDInfoBirthday1.getText().toString(),
                                    mIDInfoAddress1.getText().toString(),
                                    mIDInfoSex1.getText().toString(),
                                    mOrderNumberEditText1.getText().toString(),
                                    mAddNameEditText1.getText().toString(),
                                    "","","","","");
                            // Cards are saved in panel order, so records come out in the same
                            // order as the selected paths. The card 2 test stands alone while
                            // cards 3 to 10 are nested; both forms give the same result, because
                            // size > k already implies size > k - 1.
                            if(mSelectPaths.size() > 1){
                                Tools.saveIDCardInfomation(IDCardBatchResultActivity.this,
                                        mIDInfoName2.getText().toString(),
                                        mIDInfoNumber2.getText().toString(),
                                        mIDInfoNationality2.getText().toString(),
                                        mIDInfoBirthday2.getText().toString(),
                                        mIDInfoAddress2.getText().toString(),
                                        mIDInfoSex2.getText().toString(),
                                        mOrderNumberEditText2.getText().toString(),
                                        mAddNameEditText2.getText().toString(),
                                        "","","","","");
                            }

                            // Example: with four paths, panels 1 to 4 are saved. size > 3 holds at
                            // the next level, size > 4 fails, and nothing deeper runs.
                            if(mSelectPaths.size() > 2){
                                Tools.saveIDCardInfomation(IDCardBatchResultActivity.this,
                                        mIDInfoName3.getText().toString(),
                                        mIDInfoNumber3.getText().toString(),
                                        mIDInfoNationality3.getText().toString(),
                                        mIDInfoBirthday3.getText().toString(),
                                        mIDInfoAddress3.getText().toString(),
                                        mIDInfoSex3.getText().toString(),
                                        mOrderNumberEditText3.getText().toString(),
                                        mAddNameEditText3.getText().toString(),
                                        "","","","","");
                                // Each nested test lets one more panel be saved for a larger
                                // batch, following the same count the visibility branches used to
                                // show the panels.
                                if(mSelectPaths.size() > 3){
                                    Tools.saveIDCardInfomation(IDCardBatchResultActivity.this,
                                            mIDInfoName4.getText().toString(),
                                            mIDInfoNumber4.getText().toString(),
                                            mIDInfoNationality4.getText().toString(),
                                            mIDInfoBirthday4.getText().toString(),
                                            mIDInfoAddress4.getText().toString(),
                                            mIDInfoSex4.getText().toString(),
                                            mOrderNumberEditText4.getText().toString(),
                                            mAddNameEditText4.getText().toString(),
                                            "","","","","");
                                    // The text read here is whatever the box holds at save time,
                                    // including values the user changed after recognition.
                                    if(mSelectPaths.size() > 4){
                                        Tools.saveIDCardInfomation(IDCardBatchResultActivity.this,
                                                mIDInfoName5.getText().toString(),
                                                mIDInfoNumber5.getText().toString(),
                                                mIDInfoNationality5.getText().toString(),
                                                mIDInfoBirthday5.getText().toString(),
                                                mIDInfoAddress5.getText().toString(),
                                                mIDInfoSex5.getText().toString(),
                                                mOrderNumberEditText5.getText().toString(),
                                                mAddNameEditText5.getText().toString(),
                                                "","","","","");
                                        // A card whose recognition filled nothing is still saved.
                                        // Its boxes give whatever text they hold, so the record is
                                        // not skipped.
                                        if(mSelectPaths.size() > 5){
                                            Tools.saveIDCardInfomation(IDCardBatchResultActivity.this,
                                                    mIDInfoName6.getText().toString(),
                                                    mIDInfoNumber6.getText().toString(),
                                                    mIDInfoNationality6.getText().toString(),
                                                    mIDInfoBirthday6.getText().toString(),
                                                    mIDInfoAddress6.getText().toString(),
                                                    mIDInfoSex6.getText().toString(),
                                                    mOrderNumberEditText6.getText().toString(),
                                                    mAddNameEditText6.getText().toString(),
                                                    "","","","","");
                                            // Card 7 is saved only when at least seven paths were
                                            // passed, which matches the panels made visible in
                                            // initData.
                                            if(mSelectPaths.size() > 6){
                                                Tools.saveIDCardInfomation(IDCardBatchResultActivity.this,
                                                        mIDInfoName7.getText().toString(),
                                                        mIDInfoNumber7.getText().toString(),
                                                        mIDInfoNationality7.getText().toString(),
                                                        mIDInfoBirthday7.getText().toString(),
                                                        mIDInfoAddress7.getText().toString(),
                                                        mIDInfoSex7.getText().toString(),
                                                        mOrderNumberEditText7.getText().toString(),
                                                        mAddNameEditText7.getText().toString(),
                                                        "","","","","");
                                                // Card 8's record. The nesting means this test runs
                                                // only after cards 1 to 7 were saved in this pass.
                                                if(mSelectPaths.size() > 7){
                                                    Tools.saveIDCardInfomation(IDCardBatchResultActivity.this,
                                                            mIDInfoName8.getText().toString(),
                                                            mIDInfoNumber8.getText().toString(),
                                                            mIDInfoNationality8.getText().toString(),
                                                            mIDInfoBirthday8.getText().toString(),
                                                            mIDInfoAddress8.getText().toString(),
                                                            mIDInfoSex8.getText().toString(),
                                                            mOrderNumberEditText8.getText().toString(),
                                                            mAddNameEditText8.getText().toString(),
                                                            "","","","","");
                                                    // Card 9's record, written for nine or more paths.
                                                    if(mSelectPaths.size() > 8){
                                                        Tools.saveIDCardInfomation(IDCardBatchResultActivity.this,
                                                                mIDInfoName9.getText().toString(),
                                                                mIDInfoNumber9.getText().toString(),
                                                                mIDInfoNationality9.getText().toString(),
                                                                mIDInfoBirthday9.getText().toString(),
                                                                mIDInfoAddress9.getText().toString(),
                                                                mIDInfoSex9.getText().toString(),
                                                                mOrderNumberEditText9.getText().toString(),
                                                                mAddNameEditText9.getText().toString(),
                                                                "","","","","");

                                                        // With more than ten paths, this innermost test
                                                        // still reaches only panel 10, so no path past the
                                                        // tenth is saved.
                                                        if(mSelectPaths.size() > 9){
                                                            Tools.saveIDCardInfomation(IDCardBatchResultActivity.this,
                                                                    mIDInfoName10.getText().toString(),
                                                                    mIDInfoNumber10.getText().toString(),
                                                                    mIDInfoNationality10.getText().toString(),
                                                                    mIDInfoBirthday10.getText().toString(),
                                                                    mIDInfoAddress10.getText().toString(),
                                                                    mIDInfoSex10.getText().toString(),
                                                                    mOrderNumberEditText10.getText().toString(),
                                                                    mAddNameEditText10.getText().toString(),
                                                                    "","","","","");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Posted only after every save call returns. If a save throws, the
                            // worker ends without posting 1012, and the page stays open with the
                            // save dialog showing.
                            Message msg = new Message();
                            msg.arg1 = 1012;
                            mMyHandler.sendMessage(msg);
                        }
                    }).start();
                    break;
                // The last code in the save chain, reached only after the worker's save calls have
                // returned.
                case 1012: //上面的保存动作执行完毕，那么该页面就直接关闭了
                    // Closes the page and returns to the caller without setting a result.
                    // onDestroy then dismisses the save dialog that is still showing.
                    finish();
                    break;
                default:
                    // Codes outside 1000 to 1012 are ignored.
                    break;
            }
        }
    }
}
