/*
 * First step of password recovery. Sending a code first fetches a token with getTokens, then calls
 * sendSms with that token, and the code in the response is kept in mSmsCode together with the
 * phone it was sent to. The send button then locks for a three-minute countdown, and when it ends
 * the stored code is cleared. nextStepAction compares the typed phone and code with that stored
 * pair and, on a match, opens ChangePasswordActivity with the phone. The timer is cancelled in
 * onDestroy.
 */
package com.renvobex.android.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.R;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.SmsCodeEntity;
import com.renvobex.android.entity.Tokens;
import com.renvobex.android.network.LoginRequest;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ForgetPasswordActivity extends BaseActivity {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_sms_code)
    EditText etSmsCode;
    @BindView(R.id.btn_send_sms)
    Button btnSendSms;

    /**
     * This key must match the "phone" extra that ChangePasswordActivity reads.
     */
    public static final String EXTRA_PHONE = "phone";

    /**
     * Holds the token from getTokens. It keeps its previous value, or null, when the token request
     * returns a non-success code.
     */
    private String mToken;
    private LoginRequest mLoginRequest;
    /**
     * Stays null until a send succeeds and becomes null again when the countdown ends, so a code
     * only validates inside that window.
     */
    private String mSmsCode;
    private String mSmsPhone;// 验证码所发往的手机号
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);

        initToolbar(getString(R.string.forget_the_password2));
    }

    @OnClick(R.id.btn_send_sms)
    void sendSmsCode() {
        if (mLoginRequest == null) {
            mLoginRequest = new LoginRequest();
        }
        // The trimmed value is the one sent and later stored in mSmsPhone.
        final String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "请输入手机号码");
        } else {
            // The dialog stays up across both chained requests and is hidden only by a token error
            // or by the sendSms callbacks.
            showProgressDialog("正在发送验证码");
            mLoginRequest.getTokens(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    hideProgressDialog();
                    ToastUtils.showErrorToast(ForgetPasswordActivity.this, e);
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseResponse<Tokens> res = JSON.parseObject(response,
                            new TypeReference<BaseResponse<Tokens>>() {
                            });
                    // sendSms runs whatever the code is, with whatever mToken currently holds.
                    if (res.code == BaseResponse.CODE_SUCCESS) {
                        mToken = res.data.getToken();
                    }
                    sendSms(phone);
                }
            });
        }

    }

    private void sendSms(final String phone) {
        mLoginRequest.sendSms(phone, mToken, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                ToastUtils.showErrorToast(ForgetPasswordActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgressDialog();
                BaseResponse<SmsCodeEntity> res = JSON.parseObject(response,
                        new TypeReference<BaseResponse<SmsCodeEntity>>() {
                        });
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    mSmsCode = res.data.getCode();
                    // The phone is stored with the code so that the code validates only for the
                    // number it was sent to.
                    mSmsPhone = phone;
                    btnCountDown();
                }
                // The server message is shown for both success and failure.
                ToastUtils.showToast(ForgetPasswordActivity.this, res.msg);
            }
        });
    }

    private void btnCountDown() {
        btnSendSms.setEnabled(false);
        // Keeping the pressed state gives the disabled button a held-down look during the
        // countdown.
        btnSendSms.setPressed(true);
        btnSendSms.setClickable(false);

        // The total is 3*60*1000 = 180000 ms with a tick every 1000 ms. Integer division shows
        // whole seconds, so 59500 ms remaining displays as "59秒".
        mTimer = new CountDownTimer(3 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSendSms.setText(String.format("%d秒", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                btnSendSms.setEnabled(true);
                btnSendSms.setText("发送");
                btnSendSms.setPressed(false);
                btnSendSms.setClickable(true);
                // Clearing the code at the end of the countdown makes any later comparison in
                // nextStepAction fail until a new code is sent.
                mSmsCode = null;
            }
        };
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is null if no send ever succeeded. Cancelling it stops ticks from updating the
        // button after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Takes a View parameter so it can serve as a click handler.
     */
    public void nextStepAction(View view) {
        String phone = etPhone.getText().toString();
        String smsCode = etSmsCode.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "手机号码不能为空");
        } else if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showToast(this, "验证码输入错误");
        } else {
            // The phone and the code must both match the stored pair; while mSmsCode is null,
            // equals returns false and the mismatch toast is shown.
            if (smsCode.equals(mSmsCode) && phone.equals(mSmsPhone)) {
                startActivity(new Intent(this, ChangePasswordActivity.class).putExtra(EXTRA_PHONE, phone));
            } else {
                ToastUtils.showToast(this, "验证码不正确");
            }
        }

    }
}
