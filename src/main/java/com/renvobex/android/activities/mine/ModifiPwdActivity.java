/*
 * Collects the old, new and repeated passwords, checks them locally, and sends the change through
 * a LoginRequest that is created lazily. The screen closes only when the server reports success,
 * and the server's message is shown either way.
 */
package com.renvobex.android.activities.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.R;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.network.LoginRequest;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ModifiPwdActivity extends BaseActivity {

    @BindView(R.id.et_old_pwd) EditText etOldPwd;
    @BindView(R.id.et_new_pwd) EditText etNewPwd;
    @BindView(R.id.et_again_pwd) EditText etAgainPwd;
    private LoginRequest mLoginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifi_pwd);
        ButterKnife.bind(this);
        initToolbar("修改密码");
    }

    @OnClick(R.id.btn_confirm)
    void modifiPwd() {
        final String oldPwd = etOldPwd.getText().toString();
        final String newPwd = etNewPwd.getText().toString();
        String againPwd = etAgainPwd.getText().toString();

        // Checks run in order: an empty new password is reported first, then an empty old password
        // or a repeat that differs from the new one. A request is sent only when both checks pass.
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showToast(this, "密码不能为空");
        } else if (TextUtils.isEmpty(oldPwd) || !newPwd.equals(againPwd)) {
            ToastUtils.showToast(this, "请输入旧密码");
        } else {

            // Created on the first confirm and reused for later attempts.
            if (mLoginRequest == null) {
                mLoginRequest = new LoginRequest();
            }

            showProgressDialog("正在加载中");
            // The new password is passed first and the old one second. Both callbacks hide the
            // progress dialog before anything else.
            mLoginRequest.modifiPwd(newPwd, oldPwd, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    hideProgressDialog();
                    ToastUtils.showErrorToast(getContext(), e);
                }

                @Override
                public void onResponse(String response, int id) {
                    hideProgressDialog();
                    BaseResponse res = JSON.parseObject(response, new TypeReference<BaseResponse>(){});
                    if (res.code == BaseResponse.CODE_SUCCESS) {
                        finish();
                    }
                    // This runs after finish() as well, so the success message still appears as
                    // the screen closes.
                    ToastUtils.showToast(getContext(), res.msg);
                }
            });
        }
    }
}
