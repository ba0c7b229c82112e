/*
 * Registers a new account by collecting phone, SMS code, name, password, a chosen role and
 * agreement to the protocol, then posting them with the device's coordinates. Sending a code is a
 * two-step chain: it fetches a token first, then requests the SMS with that token. A successful
 * send stores the returned code and the phone it went to, and starts a three-minute countdown that
 * locks the send button and clears the stored code when it ends. Location permission is requested
 * on creation, and if granted, location updates fill the latitude and longitude fields.
 * Registration checks the whole form locally, including the typed code against the stored one,
 * before sending any request.
 */
package com.renvobex.android.activities.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.renvobex.android.R;
import com.renvobex.android.WebBrowserActivity;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.base.PermissionListener;
import com.renvobex.android.entity.RegisterEntity;
import com.renvobex.android.entity.SmsCodeEntity;
import com.renvobex.android.entity.Tokens;
import com.renvobex.android.network.LoginRequest;
import com.renvobex.android.utils.BaiduLocationUtils;
import com.renvobex.android.utils.DeviceUtils;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 这个一个注册页面,要求用户输入手机号,验证码,昵称,密码和选择身份
 */
public class RegisterActivity extends BaseActivity implements BDLocationListener {
    public static final String PROTOCOL_URL =
            "http://www.jobapp.example/api.php?/api.php?m=Api&c=Html&a=introduct";
    public static final int ROLE_WORKER = 1;// 工人身份
    public static final int ROLE_CLIENT = 2; // 工头身份
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.btn_send_sms)
    Button btnSendSms;
    @BindView(R.id.et_sms_code)
    EditText etSmsCode;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_again_pwd)
    EditText etAgainPwd;
    @BindView(R.id.choice_role)
    LinearLayout choiceRole;
    @BindView(R.id.tv_role)
    TextView tvRole;
    @BindView(R.id.cb_agree)
    CheckBox cbAgree;
    private LoginRequest mLoginRequest;
    /**
     * Code returned by the server on the last successful send. It is null before any send and
     * again after the countdown ends, so registration fails the code check in either case.
     */
    private String mSmsCode;
    private String mSmsPhone;// 验证码所发往的手机号
    private CountDownTimer mTimer;
    private String mToken;
    /**
     * Stays 0 until the role dialog sets it, and registerAction rejects 0.
     */
    private int mRole;// 身份标识
    /**
     * Both coordinates stay 0.0 until a location arrives, and are sent as 0.0 in that case.
     */
    private double mLongitude;// 经度
    private double mLatitude;// 纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        initToolbar(getString(R.string.register));
        // If permission is denied, location never starts and the coordinates stay 0.0, but
        // registration is still allowed.
        requestRuntimePermission(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, // 位置定位(百度SDK需要)
                Manifest.permission.ACCESS_COARSE_LOCATION // 位置定位(百度SDK需要)
        }, new PermissionListener() {
            @Override
            public void onGranted() {
                // 启动百度定位
                BaiduLocationUtils.init(getApplicationContext(), RegisterActivity.this, 0);
                BaiduLocationUtils.startListener();
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                ToastUtils.showToast(getContext(), "请到系统设置中打开定位权限，否则可能有些功能无法使用");
            }
        });

        mLoginRequest = new LoginRequest();
    }

    @OnClick(R.id.tv_read_protocol)
    void readProtocol() {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("url", PROTOCOL_URL);
        intent.putExtra("title", "活找人找活协议");
        startActivity(intent);
    }

    @OnClick(R.id.btn_send_sms)
    void sendSmsAction() {
        final String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "请输入手机号码");
            return;
        }
        showProgressDialog("正在发送验证码");
        // A token is fetched before every send. The SMS request follows only on a response, so a
        // network error here ends the chain with the dialog hidden.
        mLoginRequest.getTokens(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                ToastUtils.showErrorToast(RegisterActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<Tokens> res = JSON.parseObject(response, new
                        TypeReference<BaseResponse<Tokens>>() {
                        });
                // A non-success code leaves mToken at its previous value, which is null on the
                // first attempt, yet the send still proceeds with it.
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    mToken = res.data.getToken();
                }

                // The progress dialog stays up here; sendSms hides it when its own request
                // finishes.
                sendSms(phone);
            }
        });
    }

    private void sendSms(final String phone) {
        mLoginRequest.sendSms(phone, mToken, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                ToastUtils.showErrorToast(RegisterActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgressDialog();
                BaseResponse<SmsCodeEntity> res = JSON.parseObject(response, new
                        TypeReference<BaseResponse<SmsCodeEntity>>() {
                        });
                // Only a successful send records the code with its phone and starts the countdown;
                // the server message is shown either way.
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    mSmsCode = res.data.getCode();
                    mSmsPhone = phone;
                    btnCountDown();
                }
                ToastUtils.showToast(RegisterActivity.this, res.msg);
            }
        });
    }

    private void btnCountDown() {
        // Disabling the button and making it unclickable blocks a second send while the countdown
        // runs.
        btnSendSms.setEnabled(false);
        btnSendSms.setPressed(true);
        btnSendSms.setClickable(false);
        // 1000 * 60 * 3 = 180000 ms with one tick per second, so the label counts down in whole
        // seconds from about 180秒; for example, 59999 ms shows 59秒.
        mTimer = new CountDownTimer(1000 * 60 * 3, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSendSms.setText(String.format("%d秒", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                btnSendSms.setEnabled(true);
                btnSendSms.setPressed(false);
                btnSendSms.setClickable(true);
                btnSendSms.setText("发送");
                // Clearing the stored code makes any later register attempt fail the code check
                // until a new code is sent.
                mSmsCode = null;
            }
        };
        mTimer.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Only the network-exception type is reported. Any other result, whatever its type,
        // overwrites the stored coordinates.
        if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
            ToastUtils.showToast(getContext(), "定位失败，请检查您的网络");
        } else {
            mLatitude = bdLocation.getLatitude();
            mLongitude = bdLocation.getLongitude();
        }
    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaiduLocationUtils.stopListener(); // 清除定位
        // Cancelling stops the tick and finish callbacks from updating the button after the
        // activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @OnClick(R.id.choice_role)
    void choiceRoleAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.role_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] roleArray = getResources().getStringArray(R.array.role_array);
                String role = roleArray[which];
                tvRole.setText(role);
                // The first entry of the role array maps to worker, and any other entry maps to
                // client.
                mRole = role.equals(roleArray[0]) ? ROLE_WORKER : ROLE_CLIENT;
            }
        });
        builder.create().show();
    }

    @OnClick(R.id.btn_register)
    void registerAction() {
        String phone = etPhone.getText().toString().trim();
        String smsCode = etSmsCode.getText().toString();
        String name = etName.getText().toString();
        String pwd = etPwd.getText().toString();
        String againPwd = etAgainPwd.getText().toString();
        boolean isAgree = cbAgree.isChecked();
        // Checks run in this order and stop at the first failure: required fields (name is not
        // among them), role, agreement, matching passwords, then the code.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode) ||
                TextUtils.isEmpty(pwd) || TextUtils.isEmpty(againPwd)) {
            ToastUtils.showToast(this, "请填写正确的信息");
        } else if (mRole != ROLE_WORKER && mRole != ROLE_CLIENT) {
            ToastUtils.showToast(this, "请选择身份");
        } else if (!isAgree) {
            ToastUtils.showToast(this, "请先阅读完工友帮协议");
        } else if (!againPwd.equals(pwd)) {
            ToastUtils.showToast(this, "两次密码不一致");
        } else if (!smsCode.equals(mSmsCode) || !phone.equals(mSmsPhone)) {
            ToastUtils.showToast(this, "验证码错误");
        } else {
            registerRequest(phone, name, pwd);
        }
    }

    private void registerRequest(String phone, String name, String pwd) {
        showProgressDialog("正在注册");
        Map<String, String> params = new HashMap<>();
        // The phone number doubles as the account's username.
        params.put("username", phone);
        params.put("password", pwd);
        params.put("role", String.valueOf(mRole));
        // Coordinates are sent as text, for example "0.0" when no location arrived.
        params.put("lat", String.valueOf(mLatitude));
        params.put("lon", String.valueOf(mLongitude));
        params.put("serials", DeviceUtils.getDeviceId(this));
        params.put("real_name", name);
        mLoginRequest.register(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                ToastUtils.showErrorToast(RegisterActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgressDialog();
                BaseResponse<RegisterEntity> res = JSON.parseObject(response, new
                        TypeReference<BaseResponse<RegisterEntity>>() {
                        });
                // Only success closes the screen; the server message is shown in both cases.
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    finish();
                }
                ToastUtils.showToast(RegisterActivity.this, res.msg);
            }
        });
    }
}
