/*
 * Lets the user set an hourly and a daily service price and validates both. It posts them to the
 * server as one formatted string. On success it stores the price the server returns, hands it back
 * to the calling screen as the result, and closes.
 */
package com.renvobex.android.activities.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.R;
import com.renvobex.android.base.App;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.UserEntity;
import com.renvobex.android.utils.PrefUtils;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ServicePriceActivity extends BaseActivity implements View.OnClickListener {

    public static final String RESULT_PRICE = "price";
    @BindView(R.id.et_hour_price) EditText etHourPrice;
    @BindView(R.id.et_day_price) EditText etDayPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_price);
        ButterKnife.bind(this);
        // The toolbar's save action is wired to this activity's onClick, which is the only way
        // into saving.
        initToolbar("服务价格", "保存", this);

    }

    @Override
    public void onClick(View v) {
        final String hourPrice = etHourPrice.getText().toString().trim();
        final String dayPrice = etDayPrice.getText().toString().trim();

        // Limits apply to the length of the trimmed text, not its numeric value. The hourly price
        // may have at most 2 characters (such as 99) and the daily price at most 3 (such as 999).
        // Longer input in either field gets the same too-high message.
        if (TextUtils.isEmpty(hourPrice)) {
            ToastUtils.showToast(this, "请输入每小时的价格");
        } else if (TextUtils.isEmpty(dayPrice)) {
            ToastUtils.showToast(this, "请输入每天的价格");
        } else if (hourPrice.length() > 2) {
            ToastUtils.showToast(this, "价格超过了哦");
        } else if (dayPrice.length() > 3) {
            ToastUtils.showToast(this, "价格超过了哦");
        } else {
            // Both values go into one string; for example, 50 and 300 give 50/小时 300/天.
            final String price = String.format("%s/小时 %s/天", hourPrice, dayPrice);
            changeServicePrice(price);
        }
    }

    private void changeServicePrice(final String price) {
        showProgressDialog("正在保存");

        // Sends the app key from App together with the combined price string.
        OkHttpUtils.post()
                .url("https://www.service-host.example/api.php?m=Api&c=Login&a=userinfo")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams("price", price)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideProgressDialog();
                        ToastUtils.showErrorToast(ServicePriceActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideProgressDialog();
                        BaseResponse<UserEntity> res = JSON.parseObject(response, new TypeReference<BaseResponse<UserEntity>>(){});
                        if (res.code == BaseResponse.CODE_SUCCESS) {
                            // The price that is saved and returned comes from the server's
                            // response, not from the locally formatted string.
                            String price = res.data.getPrice();

                            // Cached under the key price in preferences, then passed back to the
                            // caller under RESULT_PRICE with RESULT_OK.
                            PrefUtils.getInstance(ServicePriceActivity.this).putString("price", price);

                            setResult(RESULT_OK, new Intent().putExtra(RESULT_PRICE, price));
                            ServicePriceActivity.this.finish();

                        } else {
                            ToastUtils.showToast(ServicePriceActivity.this, res.msg);
                        }
                    }
                });
    }
}
