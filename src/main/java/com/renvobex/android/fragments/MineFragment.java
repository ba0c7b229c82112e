/*
 * Shows and edits the signed-in user's profile page. lazyLoad fills the views from App's cached
 * UserEntity, and onCreateView hides the worker-only rows for other roles. Fixed-choice edits post
 * one key/value pair through changeSingleInfo; on success they store the server's returned field
 * in PrefUtils and refresh the view. Text edits open ChangePhoneNumActivity for a result, and
 * onActivityResult writes that result straight into the view. The avatar flow asks for storage and
 * camera permissions, gets a photo from the camera or the picker, crops it into
 * imageCropCacheFile, then uploads that file; request codes link each started activity to its
 * branch in onActivityResult.
 */
package com.renvobex.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.SinglePicker;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.MainActivity;
import com.renvobex.android.R;
import com.renvobex.android.activities.jobtype.ChoiceJobTypeActivity;
import com.renvobex.android.activities.login.LoginActivity;
import com.renvobex.android.activities.mine.AboutActivity;
import com.renvobex.android.activities.mine.CalledPeopleActivity;
import com.renvobex.android.activities.mine.ChangePhoneNumActivity;
import com.renvobex.android.activities.mine.ModifiPwdActivity;
import com.renvobex.android.activities.mine.MyServicedBillActivity;
import com.renvobex.android.activities.mine.QRcodeDownloadActivity;
import com.renvobex.android.activities.mine.ServicePriceActivity;
import com.renvobex.android.base.App;
import com.renvobex.android.base.BaseFragment;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.base.PermissionListener;
import com.renvobex.android.constant.Const;
import com.renvobex.android.entity.UserEntity;
import com.renvobex.android.utils.PrefUtils;
import com.renvobex.android.utils.ToastUtils;
import com.renvobex.android.utils.image.GlideUtils;
import com.renvobex.android.view.UploadImageDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;

public class MineFragment extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult, each with its own case in onActivityResult.
     * Phone, address and nickname are also sent as EXTRA_CHANGE_TYPE so the edit screen knows
     * which field it handles. PhotoPicker.REQUEST_CODE shares the same switch, so these values
     * must differ from it or the switch will not compile.
     */
    public static final int CODE_CHOICE_PHOTO = 0x01;
    public static final int CODE_TACK_PHOTO = 0x02;
    public static final int CODE_CROP_PHOTO = 0x03;
    public static final int CODE_CHANGE_NICKNAME = 0x04;
    public static final int CODE_CHANGE_PHONE = 0x05;
    public static final int CODE_CHANGE_ADDRESS = 0x06;
    public static final int CODE_CHANGE_JOBTYPE = 0x07;
    public static final int CODE_CHANGE_PRICE = 0x08;

    /**
     * Intent extra keys shared with ChangePhoneNumActivity: the fragment sends the field type and
     * the current text, and reads the edited text back under EXTRA_CHANGE_VALUE.
     */
    public static final String EXTRA_CHANGE_TYPE = "change_type";
    public static final String EXTRA_CHANGE_VALUE = "change_value";

    /**
     * Crop output size in pixels, sent as outputX and outputY; with aspectX and aspectY both 1,
     * the crop asks for a 600 by 600 square.
     */
    private static int output_X = 600;
    private static int output_Y = 600;
    /**
     * One cache file serves the camera capture, the crop output and the upload: the camera writes
     * it, the crop writes its result into it, and changeHeaderImage uploads it. createFile makes
     * its directory before either flow starts.
     */
    private File imageCropCacheFile = new File(Const.AppFiles.CROP_HEADER_IMAGE + "header.jpg");
    private Uri imageCropCacheUri = Uri.fromFile(imageCropCacheFile);

    @BindView(R.id.iv_header)
    CircleImageView ivHeader;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.rl_service_bill)
    RelativeLayout rlServiceBill;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.rl_job_type)
    RelativeLayout rlJobType;
    @BindView(R.id.tv_job_type)
    TextView tvJobType;
    @BindView(R.id.tv_online_status)
    TextView tvOnlineStatus;
    @BindView(R.id.rl_online_status)
    RelativeLayout rlOnlineStatus;
    @BindView(R.id.tv_package_work)
    TextView tvPackageWork;
    @BindView(R.id.rl_package_work)
    RelativeLayout rlPackageWork;
    @BindView(R.id.tv_service_price)
    TextView tvServicePrice;
    @BindView(R.id.rl_service_price)
    RelativeLayout rlServicePrice;
    @BindView(R.id.view_address_bottom)
    View viewAddressBottom;

    /**
     * Set by cropRawPhoto to the cache file and read by changeHeaderImage when the crop returns
     * RESULT_OK; it is null until a crop has been started.
     */
    private File headerImageFile;

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInVisible() {

    }

    /**
     * Needs the views bound in onCreateView, since fillUserData writes straight into them.
     */
    @Override
    protected void lazyLoad() {
        fillUserData();
    }

    /**
     * Reads only App's cached UserEntity, so no network call is made here. The phone row falls
     * back to the username when the phone field is null. Worker fields are filled only for
     * workers, which matches the rows left visible by hiddenViewWithRoleIsClient.
     */
    private void fillUserData() {
        final UserEntity userData = App.getInstance().getUserData();
        GlideUtils.loadNetworkImage(getContext(), userData.getImg(), ivHeader);
        tvNickname.setText(userData.getReal_name());
        tvAddress.setText(userData.getAddress());
        tvAge.setText(userData.getAge() + "岁");
        tvGender.setText(userData.getSex());
        tvPhone.setText(userData.getPhone() == null ? userData.getUsername() : userData.getPhone());
        if (App.getInstance().isWorker()) {
            tvOnlineStatus.setText(userData.getUser_set_status());
            tvServicePrice.setText(userData.getPrice());
            tvPackageWork.setText(userData.getBaohuo());
            tvJobType.setText(userData.getJob_name());
        }
    }


    /**
     * ButterKnife.bind must run before hiddenViewWithRoleIsClient, because that method changes
     * bound views; calling it earlier would hit null fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        setBaseFragmentView(view);
        ButterKnife.bind(this, view);
        initToolbar(getString(R.string.mine));
        hiddenViewWithRoleIsClient();
        return view;
    }

    /**
     * Each worker-only row, and the divider under the address row, is VISIBLE for workers and GONE
     * for everyone else. GONE removes it from the layout, so non-workers see no job type, online
     * status, package work, service bill or price rows and no leftover gap.
     */
    private void hiddenViewWithRoleIsClient() {
        rlJobType.setVisibility(App.getInstance().isWorker() ? View.VISIBLE : View.GONE);
        rlOnlineStatus.setVisibility(App.getInstance().isWorker() ? View.VISIBLE : View.GONE);
        rlPackageWork.setVisibility(App.getInstance().isWorker() ? View.VISIBLE : View.GONE);
        rlServiceBill.setVisibility(App.getInstance().isWorker() ? View.VISIBLE : View.GONE);
        rlServicePrice.setVisibility(App.getInstance().isWorker() ? View.VISIBLE : View.GONE);
        viewAddressBottom.setVisibility(App.getInstance().isWorker() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.ll_change_pwd)
    void changePwd() {
        startActivity(new Intent(getContext(), ModifiPwdActivity.class));
    }

    /**
     * Both permissions are requested in one call because the camera path needs the camera and both
     * paths write into the crop cache directory. Only the grant callback creates that directory
     * and opens the source dialog.
     */
    @OnClick(R.id.ll_change_header)
    void changeHeader() {
        ((MainActivity) getActivity()).requestRuntimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionListener() {
            @Override
            public void onGranted() {
                createFile();
                showUploadImageDialog();
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                ToastUtils.showToast(getContext(), "请先到设置中打开读写SD卡权限");
            }
        });
    }

    /**
     * Creates the crop cache directory if it is absent; mkdir creates only the last path segment,
     * so the parent directory must already exist.
     */
    private void createFile() {
        File file = new File(Const.AppFiles.CROP_HEADER_IMAGE);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Each button dismisses the dialog before it starts its flow, so the dialog is not left open
     * behind the camera or picker screen.
     */
    private void showUploadImageDialog() {
        final UploadImageDialog dialog = new UploadImageDialog(
                getContext());
        dialog.setOnCameraLintener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera();
            }
        });
        dialog.setOnLocalGralleryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openLocalGrallery();
            }
        });
        dialog.show();
    }

    /**
     * Opens a single-photo picker with no camera tile, GIFs or preview. Passing this fragment
     * sends the result to this fragment's onActivityResult under PhotoPicker.REQUEST_CODE, where
     * the chosen path goes to cropRawPhoto.
     */
    private void openLocalGrallery() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(false)
                .setShowGif(false)
                .setPreviewEnabled(false)
                .start(getContext(), MineFragment.this, PhotoPicker.REQUEST_CODE);
    }

    /**
     * Asks the camera app to write the full-size photo into the cache file instead of returning a
     * thumbnail; on RESULT_OK, onActivityResult sends that same file to cropRawPhoto.
     */
    private void openCamera() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From N on, a content Uri from the app's FileProvider (authority is the package name plus
        // .provider) replaces the file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", imageCropCacheFile);
            it.putExtra(MediaStore.EXTRA_OUTPUT, uri);//对目标应用临时授权该Uri所代表的文件
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            it.putExtra(MediaStore.EXTRA_OUTPUT, imageCropCacheUri);
        }
        startActivityForResult(it, CODE_TACK_PHOTO);
    }

    @OnClick(R.id.ll_log_out)
    void logOut() {//清空用户数据，跳转到登录界面
        // Posts the app key to the logout endpoint; failures from the network layer only show an
        // error toast.
        OkHttpUtils.post().url("https://www.jobs-app.example/api.php?m=Api&c=Login&a=logout")
                .addParams("appkey", App.getInstance().getAppkey())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showErrorToast(getContext(), e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseResponse res = JSON.parseObject(response, BaseResponse.class);
                        // The success code and the token-disabled code both end the session
                        // locally: user data is cleared and LoginActivity is started in a new task
                        // through MainActivity. Any other code leaves the user signed in and shows
                        // no message.
                        if (res.code == BaseResponse.CODE_SUCCESS) {
                            App.getInstance().clearUserData();
                            ((MainActivity) getActivity()).startActivityWithNewTask(LoginActivity.class);
                        } else if (res.code == BaseResponse.CODE_TOKEN_DISABLED) {
                            App.getInstance().clearUserData();
                            ((MainActivity) getActivity()).startActivityWithNewTask(LoginActivity.class);
                        }
                    }
                });
    }

    @OnClick(R.id.ll_qrcode_download)
    void qrcodeDownload() {
        startActivity(new Intent(getContext(), QRcodeDownloadActivity.class));
    }

    @OnClick(R.id.ll_about)
    void about() {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    /**
     * Builds a OnekeyShare panel whose title link, page URL, execute URL and site URL all point to
     * the same download page, with the app name as title, comment and site.
     */
    @OnClick(R.id.ll_share_app)
    void shareApp() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));
        oks.setTitleUrl("http://www.jobs-app.example/api.php?m=api&c=Html&a=download");
        oks.setText(getString(R.string.share_text));
        oks.setUrl("http://www.jobs-app.example/api.php?m=api&c=Html&a=download");
        oks.setExecuteUrl("http://www.jobs-app.example/api.php?m=api&c=Html&a=download");
        oks.setImageUrl("https://ws4.sinaimg.cn/large/006tKfTcgy1fj38tz0uhfj302o02owei.jpg");
        oks.setComment(getString(R.string.app_name));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.jobs-app.example/api.php?m=api&c=Html&a=download");
        // Runs per platform at share time; only the SinaWeibo platform has its text reset to the
        // share_text string, and other platforms keep the text set above.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("SinaWeibo".equals(platform.getName())) {
                    String text = getString(R.string.share_text);
                    paramsToShare.setText(text);
                }
            }
        });
        oks.show(getContext());
    }

    /**
     * Dispatches on requestCode. The camera and crop branches need RESULT_OK. The field-edit and
     * picker branches check only that data is non-null, so a cancel that returns no Intent leaves
     * the view unchanged. The job type id is not shown directly; it goes to updateJobType, which
     * shows the name returned by the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_TACK_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    cropRawPhoto(imageCropCacheFile);//照相成功自动进入裁剪模式
                }
                break;
            case CODE_CROP_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    changeHeaderImage();
                }
                break;
            case CODE_CHANGE_NICKNAME:
                if (data != null) {
                    // Each of the three text edits shows the returned string as-is; it is not
                    // written to PrefUtils or App here.
                    String value = data.getStringExtra(MineFragment.EXTRA_CHANGE_VALUE);
                    tvNickname.setText(value);
                }
                break;
            case CODE_CHANGE_PHONE:
                if (data != null) {
                    String value = data.getStringExtra(MineFragment.EXTRA_CHANGE_VALUE);
                    tvPhone.setText(value);
                }
                break;
            case CODE_CHANGE_ADDRESS:
                if (data != null) {
                    String value = data.getStringExtra(MineFragment.EXTRA_CHANGE_VALUE);
                    tvAddress.setText(value);
                }
                break;
            case CODE_CHANGE_JOBTYPE:
                if (data != null) {
                    String jobId = data.getStringExtra("job_id");
                    updateJobType(jobId);
                }
                break;
            case CODE_CHANGE_PRICE:
                if (data != null) {
                    String price = data.getStringExtra("price");
                    tvServicePrice.setText(price);
                }
                break;
            // The picker returns its chosen paths under SELECTED_PHOTOS. With the photo count set
            // to 1, only the first path is used, and it becomes the crop source while the crop
            // writes to the cache file.
            case PhotoPicker.REQUEST_CODE:
                if (data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    String photoPath = photos.get(0);
                    cropRawPhoto(new File(photoPath));
                }
                break;
        }
    }

    /**
     * The id is parsed to int for changeSingleInfo, so a non-numeric id throws
     * NumberFormatException. On success, the job_id and job_name the server returns are both
     * stored in PrefUtils and the server's name is shown; otherwise the server message is toasted.
     */
    private void updateJobType(String jobId) {
        changeSingleInfo("job_id", Integer.parseInt(jobId), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showErrorToast(getContext(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<UserEntity> res = JSON.parseObject(response, new TypeReference<BaseResponse<UserEntity>>() {
                });
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    String jobId = res.data.getJob_id();
                    String jobName = res.data.getJob_name();
                    PrefUtils.getInstance(getContext()).putString("job_id", jobId);
                    PrefUtils.getInstance(getContext()).putString("job_name", jobName);
                    tvJobType.setText(jobName);
                } else {
                    ToastUtils.showToast(getContext(), res.msg);
                }
            }
        });
    }

    /**
     * Starts the system crop action on the given source file. It asks for a square JPEG of
     * output_X by output_Y written to the cache file, not returned in the Intent, since
     * return-data is false. For a camera photo the source and the output are the same cache file.
     * The result returns as CODE_CROP_PHOTO, whose success branch uploads headerImageFile.
     */
    public void cropRawPhoto(File uri) {
        headerImageFile = imageCropCacheFile; // 裁剪结果写入缓存文件，不覆盖所选的原图
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri takePhotoUri; //高版本用FileProvider获取图片的Uri
        Uri cropOutputUri;
        // API levels above M start at N, so this matches the N check in openCamera. Both Uris come
        // from FileProvider, and the crop app is granted read and write below, because it reads
        // the source and writes the output.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            takePhotoUri = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", uri);
            cropOutputUri = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", imageCropCacheFile);
        } else {
            takePhotoUri = Uri.fromFile(uri);
            cropOutputUri = imageCropCacheUri;
        }
        intent.setDataAndType(takePhotoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputX", output_X);// 输出图片大小
        intent.putExtra("outputY", output_Y);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        //临时授权
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Asks for JPEG output, which matches the .jpg cache file name and the headerImage.jpg
        // name used in changeHeaderImage.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CODE_CROP_PHOTO);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.rl_called_people)
    void calledPeople() {
        startActivity(new Intent(getContext(), CalledPeopleActivity.class));
    }

    /**
     * ChangePhoneNumActivity handles the phone, address and nickname edits. The EXTRA_CHANGE_TYPE
     * code tells it which field it edits, and the current text is passed as the starting value.
     */
    @OnClick(R.id.rl_phone_number)
    void changePhoneNumber() {
        Intent intent = new Intent(getContext(), ChangePhoneNumActivity.class);
        intent.putExtra(EXTRA_CHANGE_TYPE, MineFragment.CODE_CHANGE_PHONE);
        intent.putExtra(EXTRA_CHANGE_VALUE, tvPhone.getText().toString());
        startActivityForResult(intent, CODE_CHANGE_PHONE);
    }

    @OnClick(R.id.rl_address)
    void changeAddress() {
        Intent intent = new Intent(getContext(), ChangePhoneNumActivity.class);
        intent.putExtra(EXTRA_CHANGE_TYPE, MineFragment.CODE_CHANGE_ADDRESS);
        intent.putExtra(EXTRA_CHANGE_VALUE, tvAddress.getText().toString());
        startActivityForResult(intent, CODE_CHANGE_ADDRESS);
    }

    @OnClick(R.id.rl_nickname)
    void changeNickname() {
        Intent intent = new Intent(getContext(), ChangePhoneNumActivity.class);
        intent.putExtra(EXTRA_CHANGE_TYPE, MineFragment.CODE_CHANGE_NICKNAME);
        intent.putExtra(EXTRA_CHANGE_VALUE, tvNickname.getText().toString());
        startActivityForResult(intent, CODE_CHANGE_NICKNAME);
    }

    @OnClick(R.id.rl_service_bill)
    void serviceBill() {
        startActivity(new Intent(getContext(), MyServicedBillActivity.class));
    }

    /**
     * Opens the job type chooser with is_show_all_type set to false; the chosen id comes back in
     * the result under job_id.
     */
    @OnClick(R.id.rl_job_type)
    void changeJobType() {
        Intent intent = new Intent(getContext(), ChoiceJobTypeActivity.class);
        intent.putExtra("is_show_all_type", false);
        startActivityForResult(intent, CODE_CHANGE_JOBTYPE);
    }

    @OnClick(R.id.rl_service_price)
    void changeServicePrice() {
        startActivityForResult(new Intent(getContext(), ServicePriceActivity.class), CODE_CHANGE_PRICE);
    }

    /**
     * The first option posts baohuo 1 and any other option posts 0. The label shown afterwards
     * comes from the server's returned value: "1" shows the first option and anything else the
     * second.
     */
    @OnClick(R.id.rl_package_work)
    void changeBaoHuo() {
        final String[] status = {"是", "否"};
        showSinglePicker(status, new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                int baohuo = 0;
                if (item.equals(status[0])) {
                    baohuo = 1;
                }
                changeSingleInfo("baohuo", baohuo, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showErrorToast(getContext(), e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseResponse<UserEntity> res = JSON.parseObject(response, new TypeReference<BaseResponse<UserEntity>>() {
                        });
                        if (res.code == BaseResponse.CODE_SUCCESS) {
                            String baohuo = res.data.getBaohuo();
                            PrefUtils.getInstance(getContext()).putString("baohuo", baohuo);
                            tvPackageWork.setText(baohuo.equals("1") ? "是" : "否");
                        } else {
                            ToastUtils.showToast(getContext(), res.msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Offers ages 0 through 99 as strings built from ints, so Integer.parseInt in the listener
     * always gets a number. The server's returned age is stored and shown with the same unit
     * suffix fillUserData uses.
     */
    @OnClick(R.id.ll_change_age)
    void changeAge() {
        List<String> ages = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            ages.add(String.valueOf(i));
        }
        final SinglePicker<String> singlePicker = new SinglePicker<>(getActivity(), ages);
        singlePicker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                changeSingleInfo("age", Integer.parseInt(item), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showErrorToast(getContext(), e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseResponse<UserEntity> res = JSON.parseObject(response, new TypeReference<BaseResponse<UserEntity>>() {
                        });
                        if (res.code == BaseResponse.CODE_SUCCESS) {
                            String age = res.data.getAge();
                            PrefUtils.getInstance(getContext()).putString("age", age);
                            tvAge.setText(age + "岁");
                        } else {
                            ToastUtils.showToast(getContext(), res.msg);
                        }
                    }
                });
            }
        });
        singlePicker.show();
    }

    /**
     * The first option posts user_set_status 1 and the other posts 2. The label is rebuilt from
     * the status the server returns: "1" gives the first label and any other value the second.
     */
    @OnClick(R.id.rl_online_status)
    void changeOnlineStatus() {
        final String[] status = {"在线接活", "下线隐身"};
        showSinglePicker(status, new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                int i = item.equals(status[0]) ? 1 : 2;
                changeSingleInfo("user_set_status", i, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showErrorToast(getContext(), e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseResponse<UserEntity> res = JSON.parseObject(response, new TypeReference<BaseResponse<UserEntity>>() {
                        });
                        if (res.code == BaseResponse.CODE_SUCCESS) {
                            String state = res.data.getUser_set_status();
                            PrefUtils.getInstance(getContext()).putString("user_set_status", state);
                            tvOnlineStatus.setText(state.equals("1") ? "在线接活" : "下线隐身");
                        } else {
                            ToastUtils.showToast(getContext(), res.msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the same scheme as online status: the first option sends sex 1, the second sends 2, and
     * a returned "1" shows the first label while anything else shows the second.
     */
    @OnClick(R.id.ll_change_gender)
    void changeGender() {
        final String[] genders = {"男", "女"};
        showSinglePicker(genders, new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                int i = item.equals(genders[0]) ? 1 : 2;
                changeSingleInfo("sex", i, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showErrorToast(getContext(), e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseResponse<UserEntity> res = JSON.parseObject(response, new TypeReference<BaseResponse<UserEntity>>() {
                        });
                        if (res.code == BaseResponse.CODE_SUCCESS) {
                            String sex = res.data.getSex();
                            PrefUtils.getInstance(getContext()).putString("sex", sex);
                            tvGender.setText(sex.equals("1") ? "男" : "女");
                        } else {
                            ToastUtils.showToast(getContext(), res.msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared helper for the fixed-choice pickers. Callers compare the picked string with their own
     * array rather than using the index.
     */
    private void showSinglePicker(String[] types, SinglePicker.OnItemPickListener<String> listener) {
        final SinglePicker<String> singlePicker = new SinglePicker<String>(getActivity(), types);
        singlePicker.setOnItemPickListener(listener);
        singlePicker.show();
    }

    /**
     * Posts one profile field with the app key to the userinfo endpoint; the int is sent as its
     * decimal string, so age 25 goes as "25". Callers parse the response themselves and expect a
     * BaseResponse that carries the updated UserEntity.
     */
    private void changeSingleInfo(String key, int value, StringCallback callback) {
        OkHttpUtils.post().url("https://www.jobs-app.example/api.php?m=Api&c=Login&a=userinfo")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams(key, String.valueOf(value))
                .build()
                .execute(callback);
    }

    /**
     * Shows a progress dialog, uploads headerImageFile as the multipart field img named
     * headerImage.jpg, and hides the dialog on both error and response.
     */
    private void changeHeaderImage() {
        ((MainActivity) getActivity()).showProgressDialog("正在上传头像");
        OkHttpUtils.post().url("https://www.jobs-app.example/api.php?m=Api&c=Login&a=userinfo")
                .addParams("appkey", App.getInstance().getAppkey())
                .addFile("img", "headerImage.jpg", headerImageFile)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ((MainActivity) getActivity()).hideProgressDialog();
                        ToastUtils.showErrorToast(getContext(), e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ((MainActivity) getActivity()).hideProgressDialog();
                        BaseResponse<UserEntity> res = JSON.parseObject(response, new TypeReference<BaseResponse<UserEntity>>() {
                        });
                        // On a non-success code, the server message is toasted and the header
                        // image and stored path stay as they were.
                        if (res.code != BaseResponse.CODE_SUCCESS) {
                            ToastUtils.showToast(getContext(), res.msg);
                            return;
                        }
                        String img = res.data.getImg();
                        // The returned relative path is appended to the host with no separator
                        // added. The full URL is stored under img and loaded into the header view.
                        final String fillPath = "http://www.jobs-app.example" + img;
                        PrefUtils.getInstance(getContext()).putString("img", fillPath);
                        GlideUtils.loadNetworkImage(getContext(), fillPath, ivHeader);
                    }
                });
    }
}
