/*
 * Works as a menu screen. Every view in ENTRY_IDS gets this listener, and a click opens an image
 * picker, opens the credit report page, or starts the activity at the same index in
 * ENTRY_ACTIVITIES. Picked images come back in onActivityResult, where the request code decides
 * the next screen: single recognition gets one resized image, batch recognition gets the raw path
 * list.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.adapter.GlideImageLoader;
import com.bralera.ai.yonggongbao.constants.Constants;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.lcw.library.imagepicker.ImagePicker;

import java.util.ArrayList;

/**
 * 首页（用工）：身份证识别、批量识别和各项核验查询的入口
 */
public class PersonalCardCheckActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PersonalCardCheck";

    private static final int PICK_SINGLE_IMAGE_CODE = 1000;
    private static final int PICK_BATCH_IMAGE_CODE = 1001;
    //入口的 id 与打开的界面一一对应；身份证识别、批量识别先选图片，信用报告带上网页地址
    private static final int[] ENTRY_IDS = {R.id.single_idcard_layout, R.id.batch_idcard_layout, R.id.id_check_layout,
            R.id.three_elements_layout, R.id.phone_status_layout, R.id.multi_apply_layout, R.id.net_load_layout,
            R.id.professional_qua_layout, R.id.credible_person_layout, R.id.have_car_num_layout,
            R.id.belong_idcard_layout, R.id.user_contract_layout, R.id.credit_report_layout};
    /**
     * The two arrays are parallel and must keep the same length and order. The null entries sit at
     * the indexes of the single, batch and credit report views, and onClick handles those three in
     * explicit cases before any lookup.
     */
    private static final Class<?>[] ENTRY_ACTIVITIES = {null, null, IDCheckActivity.class,
            ThreeElementsCheckActivity.class, PhoneStatusCheckActivity.class, MultiApplyCheckActivity.class,
            NetLoadCheckActivity.class, ProfessionalQuaCheckActivity.class, CrediblePersonCheckActivity.class,
            HaveCarNumActivity.class, BelongIdCardCheckActivity.class, UserContractListActivity.class, null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_card_check);
        initView();
    }

    private void initView() {
        // Every id listed must exist in the layout; otherwise findViewById returns null and
        // setOnClickListener fails.
        for (int id : ENTRY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.single_idcard_layout:
                gotoPickImage(1, PICK_SINGLE_IMAGE_CODE);
                break;
            case R.id.batch_idcard_layout:
                gotoPickImage(10, PICK_BATCH_IMAGE_CODE);
                break;
            case R.id.credit_report_layout:
                Intent intent = new Intent(this, HtmlCreditReportActivity.class);
                intent.putExtra("PREFERENCES_GLOBAL_HTML_CREDIT_REPORT_RUL", Constants.HTML_CREDIT_REPORT_URL);
                startActivity(intent);
                break;
            default:
                // Linear search over the 13 ids. The matching index picks the activity; for
                // example, id_check_layout at index 2 opens IDCheckActivity.
                for (int i = 0; i < ENTRY_IDS.length; i++) {
                    if (ENTRY_IDS[i] == v.getId()) {
                        startActivity(new Intent(this, ENTRY_ACTIVITIES[i]));
                    }
                }
                break;
        }
    }

    /**
     * Sets up the shared ImagePicker for images only, with the camera option, at most maxCount
     * picks. The selection comes back to onActivityResult under requestCode.
     */
    private void gotoPickImage(int maxCount, int requestCode) {
        ImagePicker.getInstance()
                .setTitle("图片选择")
                .showCamera(true)
                .showImage(true)
                .showVideo(false)
                .setSingleType(true)
                .setMaxCount(maxCount)
                .setImageLoader(new GlideImageLoader())
                .start(this, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the screen as it is.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> images = data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
        if (images == null || images.isEmpty()) {
            return;
        }
        if (requestCode == PICK_SINGLE_IMAGE_CODE) {
            Intent intent = new Intent(this, IDCardResultActivity.class);
            // A single pick uses only the first path. The result screen receives the path returned
            // by Tools.BaiduOCRResize, not the original file.
            intent.putExtra("IMAGE_PATH", Tools.BaiduOCRResize(this, images.get(0), 1280, 1280, 80));
            startActivity(intent);
        } else if (requestCode == PICK_BATCH_IMAGE_CODE) {
            Intent intent = new Intent(this, IDCardBatchResultActivity.class);
            // Batch paths, up to ten, are passed on unchanged as a string list.
            intent.putExtra("IMAGE_BATCH_PATH", images);
            startActivity(intent);
        }
    }
}
