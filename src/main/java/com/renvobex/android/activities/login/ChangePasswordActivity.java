/*
 * Final step of password recovery. It takes the phone number handed over in the "phone" extra,
 * checks that the two new-password fields match, and submits the phone, new password and device id
 * through LoginRequest.findPwd. On a success code it goes to LoginActivity through
 * startActivityWithNewTask. The server message is toasted whatever the outcome.
 */
package com.renvobex.android.activities.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.renvobex.android.R;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.network.LoginRequest;
import com.renvobex.android.utils.DeviceUtils;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ChangePasswordActivity extends BaseActivity {
    @BindView(R.id.et_new_pwd)
    EditText etNewPwd;
    @BindView(R.id.et_again_pwd)
    EditText etAgainPwd;

    private LoginRequest mLoginRequest;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);

        initToolbar(getString(R.string.change_password));
        // The phone comes from ForgetPasswordActivity under EXTRA_PHONE; it is neither shown nor
        // editable on this screen.
        mPhone = getIntent().getStringExtra("phone");
    }

    @OnClick(R.id.btnFindPwd)
    void findPwdAction() {
        String newPwd = etNewPwd.getText().toString();
        String againPwd = etAgainPwd.getText().toString();
        // Only the first field is checked for emptiness, because the equality check below then
        // forces the second field to be non-empty too. Input is not trimmed, so a password of
        // spaces passes.
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showToast(this, "密码不能为空");
        } else if (!newPwd.equals(againPwd)) {
            ToastUtils.showToast(this, "密码不一致");
        } else {
            // The request object is created lazily on the first valid submit and reused after
            // that.
            if (mLoginRequest == null) {
                mLoginRequest = new LoginRequest();
            }
            showProgressDialog("正在加载中");
            findPwdRequest(newPwd);
        }

    }

    private void findPwdRequest(String newPwd) {
        mLoginRequest.findPwd(mPhone, newPwd, DeviceUtils.getDeviceId(this), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                ToastUtils.showErrorToast(ChangePasswordActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgressDialog();
                // Parsed without a generic type, because only code and msg are read here.
                BaseResponse res = JSON.parseObject(response, BaseResponse.class);
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    // On success, LoginActivity is opened, and the toast below still runs for both
                    // outcomes.
                    startActivityWithNewTask(LoginActivity.class);
                }
                ToastUtils.showToast(getContext(),res.msg);
            }
        });
    }
}
