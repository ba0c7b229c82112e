/*
 * Login screen. onCreate requests phone-state and storage permissions and pre-fills the phone and
 * password fields from preferences. loginAction validates both fields and passes them, with the
 * device id, to loginRequest, which posts them through LoginRequest.login. On a success code,
 * saveUserInfo writes the user record to PrefUtils, the username becomes the JPush alias,
 * MainActivity starts and this activity finishes. Two more handlers open registration and password
 * recovery.
 */
package com.renvobex.android.activities.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.MainActivity;
import com.renvobex.android.R;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.base.PermissionListener;
import com.renvobex.android.entity.UserEntity;
import com.renvobex.android.network.LoginRequest;
import com.renvobex.android.utils.DeviceUtils;
import com.renvobex.android.utils.PrefUtils;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;

    private LoginRequest mLoginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        setIsShowBackView(false);
        initToolbar(getString(R.string.login));
        requestRuntimePermission(new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionListener() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        ToastUtils.showToast(LoginActivity.this, "请到设置中打开权限");
                    }
                });

        // These keys are written by saveUserInfo on an earlier successful login. TextUtils.isEmpty
        // also covers null, so missing keys leave the fields blank.
        String username = PrefUtils.getInstance(this).getString("username");
        String password = PrefUtils.getInstance(this).getString("password");
        if (!TextUtils.isEmpty(username)) {
            mEtPhone.setText(username);
        }
        if (!TextUtils.isEmpty(password)) {
            mEtPwd.setText(password);
        }
    }

    public void loginAction(View view) {
        // The request object is created on the first tap, even when validation then fails, and
        // reused after that.
        if (mLoginRequest == null) {
            mLoginRequest = new LoginRequest();
        }

        String phone = mEtPhone.getText().toString();
        String pwd = mEtPwd.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(LoginActivity.this, "手机号码不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(LoginActivity.this, "密码不能不空");
        } else {
            showProgressDialog("正在登录");
            // The device id is sent along with the credentials.
            loginRequest(phone, pwd, DeviceUtils.getDeviceId(LoginActivity.this));
        }
    }


    private void loginRequest(String phone, String pwd, String deviceId) {
        mLoginRequest.login(phone, pwd, deviceId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                ToastUtils.showErrorToast(LoginActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgressDialog();
                BaseResponse<UserEntity> res = JSON.parseObject(response,
                        new TypeReference<BaseResponse<UserEntity>>() {
                        });
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    // The user record is saved, and the push alias set, before MainActivity starts
                    // and this screen finishes.
                    saveUserInfo(res.data);
                    JPushInterface.setAlias(getApplicationContext(), res.data.getUsername(), null);
                    startActivity(new Intent(getContext(), MainActivity.class));
                    finish();
                }
                // The server message is toasted on both outcomes, including after finish() on
                // success.
                ToastUtils.showToast(LoginActivity.this, res.msg);
            }
        });
    }

    private void saveUserInfo(UserEntity data) {
        PrefUtils prefUtils = PrefUtils.getInstance(this);
        // The relative image path is stored with the same fixed host prefix that
        // WorkerInfoActivity uses.
        prefUtils.putString("img", "http://www.jobsite.example" + data.getImg());
        prefUtils.putString("appkey", data.getAppkey());
        prefUtils.putString("age", data.getAge());
        prefUtils.putString("username", data.getUsername());
        prefUtils.putString("id", data.getId());
        prefUtils.putString("real_name", data.getReal_name());
        prefUtils.putString("user_set_status", data.getUser_set_status());
        prefUtils.putString("role", data.getRole());
        prefUtils.putString("address", data.getAddress());
        prefUtils.putString("sex", data.getSex());
        prefUtils.putString("price", data.getPrice());
        prefUtils.putString("baohuo", data.getBaohuo());
        prefUtils.putString("job_id", data.getJob_id());
        prefUtils.putString("job_name", data.getJob_name());
        // The password is read from the input field rather than the response, and it is what
        // onCreate pre-fills on the next launch.
        prefUtils.putString("password", mEtPwd.getText().toString());
    }

    public void registerAction(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void forgetPasswordAction(View view) {
        startActivity(new Intent(this, ForgetPasswordActivity.class));
    }

}
