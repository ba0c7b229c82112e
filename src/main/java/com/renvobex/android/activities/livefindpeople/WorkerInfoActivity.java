/*
 * Shows a read-only profile of one worker. onCreate reads the worker id from the launching intent.
 * initDatas fetches that worker's record through LiveFindPeopleRequest, and fillDataToViews copies
 * the parsed fields into the bound views. A progress dialog covers the request and is hidden in
 * both the error and the response callback, and each launch issues exactly one request.
 */
package com.renvobex.android.activities.livefindpeople;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.R;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.WorkerInfoEntity;
import com.renvobex.android.network.LiveFindPeopleRequest;
import com.renvobex.android.utils.ToastUtils;
import com.renvobex.android.utils.image.GlideUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class WorkerInfoActivity extends BaseActivity {
    @BindView(R.id.iv_header)
    ImageView ivHeader;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.tv_phone_number)
    TextView tvPhoneNumber;
    @BindView(R.id.tv_job_type)
    TextView tvJobType;
    @BindView(R.id.tv_service_price)
    TextView tvServicePrice;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_package_work)
    TextView tvPackageWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_info);
        // Binding must come after setContentView so the annotated views can be found; the view
        // fields stay null until this call.
        ButterKnife.bind(this);
        initToolbar(getString(R.string.worker_info));

        // If the "worker_id" extra is absent, workerId is null and is still passed to the request
        // unchanged.
        String workerId = getIntent().getStringExtra("worker_id");
        initDatas(workerId);
    }

    private void initDatas(String workerId) {
        showProgressDialog("正在加载该用户数据");
        LiveFindPeopleRequest request = new LiveFindPeopleRequest();
        request.getWorkerInfoById(workerId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                ToastUtils.showErrorToast(WorkerInfoActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgressDialog();
                // The anonymous TypeReference subclass keeps the generic type, so data is parsed
                // as a WorkerInfoEntity instead of a plain JSON map.
                BaseResponse<WorkerInfoEntity> res = JSON.parseObject(response,
                        new TypeReference<BaseResponse<WorkerInfoEntity>>() {
                        });
                // Only the success code fills the views; any other code shows the server message
                // and leaves the layout's default texts in place.
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    fillDataToViews(res.data);
                } else {
                    ToastUtils.showToast(WorkerInfoActivity.this, res.msg);
                }
            }
        });
    }

    private void fillDataToViews(WorkerInfoEntity data) {
        // The server returns a relative image path, which is appended to a fixed host prefix
        // before loading.
        GlideUtils.loadNetworkImage(this, "http://www.jobsite.example" + data.getImg(), ivHeader);
        this.tvNickname.setText(data.getReal_name());
        // A sex value of 1 shows the male label, and every other value, including 0, shows the
        // female label.
        this.tvGender.setText(data.getSex() == 1 ? "男" : "女");
        // The integer age is concatenated with a years suffix, so 30 becomes "30岁".
        this.tvAge.setText(data.getAge() + "岁");
        // When phone is null or empty, the username is shown in the phone field instead.
        this.tvPhoneNumber.setText(TextUtils.isEmpty(data.getPhone()) ? data.getUsername() : data.getPhone());
        this.tvJobType.setText(data.getJob_name());
        this.tvServicePrice.setText(data.getPrice());
        this.tvAddress.setText(data.getAddress());
        // A baohuo value of 1 shows the "yes" label, and any other value shows "no".
        this.tvPackageWork.setText(data.getBaohuo() == 1 ? "是" : "否");
    }
}
