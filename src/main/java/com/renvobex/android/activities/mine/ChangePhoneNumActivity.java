/*
 * Edits one user field (nickname, phone or location), chosen by the change_type extra and shown
 * with its current value as the hint. The type picks the request key and, for nickname and
 * location, a maximum input length. The toolbar's save action posts the entered text under that
 * key. On success it stores the server's returned value under the same key in preferences, returns
 * it to the caller as change_value, and closes.
 */
package com.renvobex.android.activities.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.R;
import com.renvobex.android.base.App;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.UserEntity;
import com.renvobex.android.fragments.MineFragment;
import com.renvobex.android.utils.PrefUtils;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 修改用户信息(昵称、手机号码、所在地)界面
 */
public class ChangePhoneNumActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.et_info)
    EditText etInfo;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    /**
     * One of the MineFragment change codes, or -1 when the extra is missing.
     */
    private int mChangeType;
    private String mValue;
    /**
     * Request parameter and preference key for the field being edited; it is set only for the
     * three known types.
     */
    private String mKey;
    private InputFilter[] filters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_num);
        ButterKnife.bind(this);
        mChangeType = getIntent().getIntExtra("change_type", -1);
        mValue = getIntent().getStringExtra("change_value");
        String type = null;
        switch (mChangeType) {
            case MineFragment.CODE_CHANGE_NICKNAME:
                type = "昵称";
                mKey = "real_name";
                // Nickname input is capped at 10 characters, and the save check repeats the same
                // limit.
                filters = new InputFilter[]{new InputFilter.LengthFilter(10)};//最大长度
                etInfo.setFilters(filters);
                break;
            case MineFragment.CODE_CHANGE_PHONE:
                type = "手机号码";
                mKey = "phone";
                // Phone input gets no length filter.
                break;
            case MineFragment.CODE_CHANGE_ADDRESS:
                type = "所在地";
                mKey = "address";
                // Location input is capped at 7 characters.
                filters = new InputFilter[]{new InputFilter.LengthFilter(7)};//最大长度
                etInfo.setFilters(filters);
                break;
        }
        // This activity is the save action's click listener, so onClick below handles saving.
        initToolbar(type, getString(R.string.save), this);
        etInfo.setHint(mValue);
        tvInfo.setText(type);
    }

    @Override
    public void onClick(View v) {
        String info = etInfo.getText().toString();
        // Empty input counts as no change, because the current value is only a hint and never the
        // field's text.
        if (TextUtils.isEmpty(info)) {
            ToastUtils.showToast(this, "您还未修改信息");
        } else if (mKey.equals("real_name") && info.length() > 10) {
            ToastUtils.showToast(getContext(), "昵称不能超过十个字符哦！");
        } else {
            changeUserInfo();
        }
    }

    private void changeUserInfo() {
        showProgressDialog("正在保存信息");
        OkHttpUtils
                .post()
                .url("https://www.jobapp.example/api.php?m=Api&c=Login&a=userinfo")
                .addParams(mKey, etInfo.getText().toString())
                .addParams("appkey", App.getInstance().getAppkey())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showErrorToast(ChangePhoneNumActivity.this, e);
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideProgressDialog();
                        BaseResponse<UserEntity> res = JSON.parseObject
                                (response, new TypeReference<BaseResponse<UserEntity>>() {
                                });
                        // On failure the message is shown and the screen stays open for another
                        // try.
                        if (res.code != BaseResponse.CODE_SUCCESS) {
                            ToastUtils.showToast(ChangePhoneNumActivity.this, res.msg);
                            return;
                        }
                        String value = null;
                        // The value saved and returned is the server's copy of the field, not the
                        // typed text.
                        switch (mChangeType) {
                            case MineFragment.CODE_CHANGE_NICKNAME:
                                value = res.data.getReal_name();
                                break;
                            case MineFragment.CODE_CHANGE_PHONE:
                                value = res.data.getPhone();
                                break;
                            case MineFragment.CODE_CHANGE_ADDRESS:
                                value = res.data.getAddress();
                                break;
                        }
                        // Preferences are updated under the same key that was sent, for example
                        // real_name for a nickname change.
                        PrefUtils.getInstance(ChangePhoneNumActivity.this).putString(mKey, value);
                        // 设置返回数据
                        setResult(RESULT_OK, new Intent()
                                .putExtra("change_value", value));
                        finish();
                    }
                });
    }
}
