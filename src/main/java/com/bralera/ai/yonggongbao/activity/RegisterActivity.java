/*
 * Creates a user record in the Bmob NewUser table through two asynchronous steps. First a query
 * checks whether the phone number already exists, and only an empty result leads to saveUser.
 * MyHandler reports every outcome by arg1 code. 1000 shows the progress dialog. 1001 hides it and
 * shows the text in obj as a toast. 1002 hides it, confirms, and goes to login. Both the back
 * image and a successful save open LoginActivity and close this screen.
 */
package com.bralera.ai.yonggongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.bmobObject.NewUser;
import com.bralera.ai.yonggongbao.support.Md5Utils;
import com.bralera.ai.yonggongbao.tools.LoadProgress;

import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

/**
 * 注册：手机号、密码（保存 MD5）、可选的邀请码（邀请人的邀请码）；注册成功后回到登录页
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";

    private ImageView mBackImageView = null;
    private EditText mUserPhoneEditText = null;
    private EditText mUserPswEditText = null;
    private EditText mInviteCodeEditText = null;
    private Button mRegisterButton = null;

    private Dialog mLoadProgressDialog = null;
    private MyHandler mMyHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        initView();
        initData();
    }

    private void initView() {
        mBackImageView = findViewById(R.id.go_back_imageView);
        mBackImageView.setOnClickListener(this);
        mUserPhoneEditText = findViewById(R.id.user_phone_editText);
        mUserPswEditText = findViewById(R.id.password_editText);
        mInviteCodeEditText = findViewById(R.id.invite_code_editText);
        mRegisterButton = findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(this);
    }

    private void initData() {
        mMyHandler = new MyHandler();
        mLoadProgressDialog = LoadProgress.createDialog(this, "正在注册...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_imageView:
                // Back starts LoginActivity and finishes, instead of only finishing.
                gotoLogin();
                break;
            case R.id.register_button:
                gotoRegister();
                break;
            default:
                break;
        }
    }

    private void gotoRegister() {
        final String phone = mUserPhoneEditText.getText().toString();
        // Only emptiness is checked, so any non-empty phone and password go on to the query.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final String password = mUserPswEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "用户密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The invite code is optional and stored as typed, so an empty field saves an empty
        // string.
        final String inviteCode = mInviteCodeEditText.getText().toString();
        // The dialog is shown through the handler before the query starts, and every path below
        // posts 1001 or 1002 to close it again.
        Message message = new Message();
        message.arg1 = 1000;
        mMyHandler.sendMessage(message);
        //同一个手机号只能注册一次
        BmobQuery<NewUser> query = new BmobQuery<>();
        query.addWhereEqualTo("user_phone_number", phone);
        query.findObjects(new FindListener<NewUser>() {
            @Override
            public void done(List<NewUser> list, BmobException e) {
                // A query error and an existing number both end as 1001 with a message in obj,
                // which the handler casts to String.
                if (e != null) {
                    Message message = new Message();
                    message.arg1 = 1001;
                    message.obj = "注册失败：" + e.getMessage();
                    mMyHandler.sendMessage(message);
                } else if (list.size() > 0) {
                    Message message = new Message();
                    message.arg1 = 1001;
                    message.obj = "该手机号已注册，请直接登录";
                    mMyHandler.sendMessage(message);
                } else {
                    // Saving starts only inside the query callback, so the existence check has
                    // finished first.
                    saveUser(phone, password, inviteCode);
                }
            }
        });
    }

    private void saveUser(String phone, String password, String inviteCode) {
        NewUser user = new NewUser();
        user.setUser_phone_number(phone);
        // Only the digest from Md5Utils is stored, so the typed password itself is not written to
        // the table.
        user.setPassword(Md5Utils.md5Digest(password));
        // New accounts always start as non-members.
        user.setMember(false);
        user.setInvite_person(inviteCode);
        user.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // One message serves both outcomes. obj is set only on failure, because 1002 shows
                // a fixed text.
                Message message = new Message();
                if (e == null) {
                    message.arg1 = 1002;
                } else {
                    message.arg1 = 1001;
                    message.obj = "注册失败：" + e.getMessage();
                }
                mMyHandler.sendMessage(message);
            }
        });
    }

    private void gotoLogin() {
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        // Finishing removes this screen, so back from login does not return to registration.
        finish();
    }

    private class MyHandler extends Handler {
        /**
         * The handler was created on the main thread in initData, so dialog and toast calls that
         * start in Bmob callbacks run there.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    mLoadProgressDialog.show();
                    break;
                case 1001:
                    mLoadProgressDialog.dismiss();
                    Toast.makeText(RegisterActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1002:
                    mLoadProgressDialog.dismiss();
                    Toast.makeText(RegisterActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
                    gotoLogin();
                    break;
                default:
                    break;
            }
        }
    }
}
