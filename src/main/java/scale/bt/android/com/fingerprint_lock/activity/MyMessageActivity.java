/*
 * Lets the user edit their profile and replace their avatar, keeping a local copy of the user info
 * in step with the server. A tap on the avatar opens a popup whose camera and gallery rows come
 * back into onClick; the chosen image goes to a crop screen that writes shotPhotoFile, and a
 * successful crop starts a worker thread that compresses, base64-encodes and posts the file,
 * storing the returned name in imgUrl. The confirm button posts the edited fields together with
 * imgUrl, and only after the server answers with codeId 1 does mHandler write the fields and
 * avatar into stored user info. Worker threads reach the UI only through mHandler messages.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.bean.UserInfo;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSdcardUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.AddCommodityGoodsPhotoPopupWindow;
import scale.bt.android.com.fingerprint_lock.utils.PicassoImageViewUtil;
import scale.bt.android.com.fingerprint_lock.utils.RoundImageView;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rel_back;
    private TextView text_sure;
    private EditText text_name;
    private EditText text_phone;
    private EditText text_where;
    private EditText edit_message;
    private LinearLayout rel_title;
    private RoundImageView img_touxiang;

    /**
     * Message codes for mHandler; the two image codes come from the upload thread, the update code
     * from the save callback.
     */
    private static final int MSG_UP_USERHEAD_IMAGE_FAIL = 4301;
    private static final int MSG_UP_USERHEAD_IMAGE_SUCCEED = 4302;
    private static final int MSG_UPDATE_SUCCEED = 4303;
    /**
     * File name returned by a successful upload; written on the upload thread and read on the main
     * thread, and null until an upload succeeds, so a save without a new avatar sends null for it.
     */
    private String imgUrl;
    private AddCommodityGoodsPhotoPopupWindow mAddGoodsPhotoPopupWindow;
    /**
     * Request codes that tell the three results apart in onActivityResult: crop, gallery pick,
     * camera capture.
     */
    private static final int SCREENSHOT = 13;
    private static final int FORM_ALBUM = 12;
    private static final int FORM_TAKEPHOTOS = 11;
    /**
     * Crop output file, created in startPhotoZoom and read by the upload thread.
     */
    private File shotPhotoFile;
    /**
     * Camera output file, set just before each capture.
     */
    private File takePhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        initview();
    }

    private void initview() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
        text_sure = (TextView) findViewById(R.id.text_sure);
        text_name = (EditText) findViewById(R.id.text_name);
        text_phone = (EditText) findViewById(R.id.text_phone);
        text_where = (EditText) findViewById(R.id.text_where);
        edit_message = (EditText) findViewById(R.id.edit_message);
        img_touxiang = (RoundImageView) findViewById(R.id.img_touxiang);
        img_touxiang.setOnClickListener(this);
        text_sure.setOnClickListener(this);
        // The popup receives this activity as its second argument, and onClick handles the popup's
        // camera and album row ids.
        mAddGoodsPhotoPopupWindow = new AddCommodityGoodsPhotoPopupWindow(this, this);
        if (SocSharedPreUtil.getUserInfo(this).getAvatar() != null) {
            String url = "https://cloud.example/lockUnitImages/" + SocSharedPreUtil.getUserInfo(this).getUnionId() + "/" + SocSharedPreUtil.getUserInfo(this).getAvatar();
            PicassoImageViewUtil.loaderNetUseHeadImage(this, url, img_touxiang, 180);
        } else {
            PicassoImageViewUtil.loaderRUseHeadImage(this, img_touxiang, R.mipmap.def_touxiang, 180);
        }


        // Each field is filled only when the stored value is non-null, so a missing value leaves
        // the field's layout text.
        if (SocSharedPreUtil.getUserInfo(this).getPhoneNo() != null) {
            text_phone.setText(SocSharedPreUtil.getUserInfo(this).getPhoneNo());
        }
        if (SocSharedPreUtil.getUserInfo(this).getNickname() != null) {
            text_name.setText(SocSharedPreUtil.getUserInfo(this).getNickname());
        }
        if (SocSharedPreUtil.getUserInfo(this).getAddress() != null) {
            text_where.setText(SocSharedPreUtil.getUserInfo(this).getAddress());
        }
        if (SocSharedPreUtil.getUserInfo(this).getDescription() != null) {
            edit_message.setText(SocSharedPreUtil.getUserInfo(this).getDescription());
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UP_USERHEAD_IMAGE_FAIL:
                    closeWaitDialog();
                    ToastUtils.showTextToast(getString(R.string.fail));
                    break;
                // Saves what the fields show when the message runs, not the values that were sent;
                // the wait dialog was already closed in onResponse.
                case MSG_UPDATE_SUCCEED:
                    String nam = text_name.getText().toString().trim();
                    String whe = text_where.getText().toString().trim();
                    String pho = text_phone.getText().toString().trim();
                    String mes = edit_message.getText().toString();
                    UserInfo userinfo = SocSharedPreUtil.getUserInfo(MyMessageActivity.this);
                    userinfo.setNickname(nam);
                    userinfo.setPhoneNo(pho);
                    userinfo.setAddress(whe);
                    userinfo.setDescription(mes);
                    // The stored avatar is replaced only after an upload succeeded in this
                    // session.
                    if (imgUrl != null) {
                        userinfo.setAvatar(imgUrl);
                    }
                    SocSharedPreUtil.saveUserInfo(MyMessageActivity.this, userinfo);
                    ToastUtils.showTextToast(getString(R.string.success));
                    break;
                // Shows the new avatar at once from imgUrl, but stored user info keeps the old
                // avatar until a save succeeds.
                case MSG_UP_USERHEAD_IMAGE_SUCCEED:
                    closeWaitDialog();
                    if (imgUrl != null) {
                        String url = "https://cloud.example/lockUnitImages/" + SocSharedPreUtil.getUserInfo(MyMessageActivity.this).getUnionId() + "/" + imgUrl;
                        SocLogUtils.d("okhttp", url);
                        PicassoImageViewUtil.loaderNetUseHeadImage(MyMessageActivity.this, url, img_touxiang, 180);
                    } else {
                        PicassoImageViewUtil.loaderRUseHeadImage(MyMessageActivity.this, img_touxiang, R.mipmap.def_touxiang, 180);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back://返回
                finish();
                break;
            case R.id.text_sure://确定
                // The dialog is closed by whichever callback of updateOwnerUserInfo runs.
                showWaitDialog();
                updateOwnerUserInfo();
                break;
            case R.id.img_touxiang://更改头像
                    /*更换头像*/
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the popup opens at the bottom of the screen.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                mAddGoodsPhotoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.addphoto_by_takephoto_ll:// 拍照
                // A timestamped name gives each capture its own file in the user image directory.
                takePhotoFile = new File(SocSdcardUtils.SOC_USER_IMAGE_DIR + File.separator + "take_" + System.currentTimeMillis() + ".jpg");
                Intent it2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                it2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                startActivityForResult(it2, FORM_TAKEPHOTOS);
                break;
            case R.id.addphoto_by_album_ll:// 从相册选择
                // The picked image's URI comes back as the data of the result intent.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, FORM_ALBUM);
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FORM_TAKEPHOTOS:// 拍照选取
                // Cropping starts only if the capture file exists; the result code is not checked
                // here.
                if (takePhotoFile != null && takePhotoFile.exists()) {
                    startPhotoZoom(Uri.fromFile(takePhotoFile));
                }
                // The popup is closed once either source returns, whether or not cropping started.
                if (mAddGoodsPhotoPopupWindow.isShowing()) {
                    mAddGoodsPhotoPopupWindow.dismiss();
                }
                break;
            case FORM_ALBUM:// 相册选取
                // With no data intent the pick is skipped and no crop starts.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                if (mAddGoodsPhotoPopupWindow.isShowing()) {
                    mAddGoodsPhotoPopupWindow.dismiss();
                }
                break;
            // The crop output was written to shotPhotoFile, which the upload reads; a cancelled crop uploads nothing.
            case SCREENSHOT:// 截图返回
                // The dialog shown here is closed by the upload thread's success or failure
                // message.
                if (resultCode == RESULT_OK) {
                    showWaitDialog();
                    updateUserHeadImg();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the upload off the main thread because the POST below blocks. Each failure — no crop
     * file, null compressed path, missing compressed file, null base64, unsuccessful response,
     * codeId other than 1, or any exception — falls through to the cleanup and failure message at
     * the end; only success returns early.
     */
    private void updateUserHeadImg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (shotPhotoFile != null && shotPhotoFile.exists()) {
                    String path = SocUtil.compressImage(shotPhotoFile.getAbsolutePath());
                    if (path != null) {
                        File img = new File(path);
                        if (img.exists()) {
                            String base64img = SocUtil.fileToBase64String(img);
                            if (base64img != null) {
                                String requestJson = SocOkHttpUtil.uploadImage(MyMessageActivity.this, SocSharedPreUtil.getLoginToken(MyMessageActivity.this), base64img);
                                String url = "https://cloud.example/lock-unit/api/v2/tool/uploadImage";
                                try {
                                    // Synchronous execute, so the response is read on this worker
                                    // thread.
                                    Response response = OkHttpUtils
                                            .post()
                                            .tag(MyMessageActivity.this)
                                            .url(url)
                                            .addParams("json", requestJson)
                                            .build()
                                            .execute();
                                    if (response != null && response.isSuccessful()) {
                                        String json = response.body().string();
                                        JSONObject obj = new JSONObject(json);
                                        // codeId 1 means success, and dataObject holds the stored
                                        // file name later joined into the avatar URL.
                                        if (obj.getInt("codeId") == 1) {
                                            imgUrl = obj.getString("dataObject");
                                            // 删除原始图片
                                            SocSdcardUtils.deleteUserDirFile();
                                            mHandler.sendEmptyMessage(MSG_UP_USERHEAD_IMAGE_SUCCEED);
                                            return;
                                        }


                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // 删除原始图片
                SocSdcardUtils.deleteUserDirFile();
                mHandler.sendEmptyMessage(MSG_UP_USERHEAD_IMAGE_FAIL);
            }
        }).start();
    }

    /**
     * Sends the trimmed field values, the login token and the last uploaded image name as one json
     * parameter.
     */
    private void updateOwnerUserInfo() {
        String url = "https://cloud.example/lock-unit/api/v2/shopService/updateUser";
        String nickNmae = text_name.getText().toString().trim();
        String phoneNo = text_phone.getText().toString().trim();
        String address = text_where.getText().toString().trim();
        String description = edit_message.getText().toString().trim();
        String json = SocOkHttpUtil.updateOwnerUserInfo(this, SocSharedPreUtil.getLoginToken(this), nickNmae, phoneNo, address, description, imgUrl);
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On a network error the wait dialog is closed and nothing is saved
                        // locally.
                        ToastUtils.showTextToast(getString(R.string.http_error));
                        closeWaitDialog();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        // The dialog is closed before parsing, so it closes however the response
                        // turns out.
                        closeWaitDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only codeId 1 leads to the local save; another code or unparsable
                            // JSON shows the failure toast.
                            if (obj.getInt("codeId") == 1) {
                                mHandler.sendEmptyMessage(MSG_UPDATE_SUCCEED);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ToastUtils.showTextToast(getString(R.string.fail));
                    }
                });

    }

    // 照片裁剪
    private void startPhotoZoom(Uri uri) {
        // Each crop writes to a new timestamped file; if it cannot be created, a warning toast
        // shows and no crop starts.
        shotPhotoFile = new File(SocSdcardUtils.SOC_USER_IMAGE_DIR + File.separator + "shot_" + System.currentTimeMillis() + ".jpg");
        if (!shotPhotoFile.exists()) {
            try {
                shotPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showTextToast(getString(R.string.toast_jingao));
                return;
            }
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputFormat", "JPGE");// 图片格式
        // getDimensionPixelSize gives whole pixels, as the crop screen reads them, so the size depends on screen density.
        intent.putExtra("outputX", getResources().getDimensionPixelSize(R.dimen.dimen_135));// 图片宽度
        intent.putExtra("outputY", getResources().getDimensionPixelSize(R.dimen.dimen_135));// 图片高度
        // With return-data false the cropped image comes back only through the file given as
        // EXTRA_OUTPUT.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(shotPhotoFile));
        startActivityForResult(intent, SCREENSHOT);
    }
}
