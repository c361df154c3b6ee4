/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday and signature. On
 * creation it loads the profile from the server, and handleMessage copies the shared fields into
 * the labels. Nickname and signature are edited in EditInfoActivity and come back through
 * editLauncher. Sex and birthday are picked in popups and saved with updateProfile. A new avatar
 * goes through the gallery picker, an OSS upload and then updateProfile, with handler message 3
 * joining the upload callback to the save.
 */
package com.eldenor.semiknow.core.mine.setting.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.image.ImageBrowseActivity;
import com.eldenor.semiknow.core.mine.address.AddressListActivity;
import com.eldenor.semiknow.core.mine.scan.QRCodeActivity;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.TimePickerPopup;
import com.eldenor.semiknow.view.TopBar;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.ui.ClickEventTracker;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.dialog.ActionSheet;
import app.dialog.LoadingManager;
import app.dialog.PermissionDialog;
import storage.AuthManager;
import selector.ImageCompressEngine;
import selector.EditMediaInterceptor;
import selector.ImageEngineProvider;
import com.permissionx.guolindev.PermissionX;
import com.lxj.xpopup.XPopup;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Profile values loaded by loadUserInfo. handleMessage renders them, and the edit, QR-code and
     * image-browse intents read them. Nickname and sign are also overwritten by the
     * EditInfoActivity results.
     */
    public String headPhoto,userName,sex,birthday,sign;
    public AppCompatImageView headImage;
    public AppCompatTextView nameText,sexText,ageText,signText;
    /**
     * The calendar and year/month/day are shared by the loaded birthday and the date picker. Month
     * is zero-based, as in Calendar, so it is shown as month+1.
     */
    public Calendar calendar;
    public int year, month, day;

    /**
     * Public URL of the avatar uploaded in this session. The large-image view and the QR page use
     * it instead of headPhoto, because headPhoto only ever holds the loaded value.
     */
    public String uploadedHeadUrl;

    /**
     * Starts EditInfoActivity for nickname or signature and receives the edited text back.
     */
    public ActivityResultLauncher<Intent> editLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_mine);
        edgeToEdge();
        // initViews must run before loadUserInfo: the response's message 0 writes to the labels
        // and to calendar, and both are assigned in initViews.
        initViews();
        loadUserInfo();
    }

    public void edgeToEdge() {
        TopBar topBar=findViewById(R.id.topBar_mineinfo);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_mineinfo,topBar,false);
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Message codes: 0 renders every field after loading, 1 and 2 re-render only the nickname
        // or signature after an edit, and 3 saves the uploaded avatar URL.
        switch (msg.what){
            case 0:
                // An empty value shows placeholder text in the lighter black3 colour; a real value
                // uses black2.
                if (!TextUtils.isEmpty(userName)){
                    nameText.setTextColor(ContextCompat.getColor(MineInfoActivity.this, R.color.fontColor_black2));
                    nameText.setText(userName);
                }else {
                    nameText.setTextColor(ContextCompat.getColor(MineInfoActivity.this,R.color.fontColor_black3));
                    nameText.setText("请输入昵称");
                }
                if (!TextUtils.isEmpty(sex)){
                    sexText.setTextColor(ContextCompat.getColor(MineInfoActivity.this, R.color.fontColor_black2));
                    sexText.setText(sex);
                }else {
                    sexText.setTextColor(ContextCompat.getColor(MineInfoActivity.this,R.color.fontColor_black3));
                    sexText.setText("请选择性别");
                }
                if (!TextUtils.isEmpty(birthday)){
                    ageText.setTextColor(ContextCompat.getColor(MineInfoActivity.this, R.color.fontColor_black2));
                    ageText.setText(birthday);
                    // The birthday is expected as year-month-day. For example "1995-07-04" gives
                    // year 1995, month 6 (zero-based) and day 4, so the date picker opens on that
                    // date.
                    String[] date=birthday.split("-");
                    // Any other number of parts leaves the calendar at its current date, although
                    // the label still shows the raw text.
                    if (date.length==3){
                        year=Integer.parseInt(date[0]);
                        month=Integer.parseInt(date[1])-1;
                        day=Integer.parseInt(date[2]);
                        calendar.set(year,month,day);
                    }
                }else {
                    ageText.setTextColor(ContextCompat.getColor(MineInfoActivity.this,R.color.fontColor_black3));
                    ageText.setText("请输入生日");
                }
                if (!TextUtils.isEmpty(sign)){
                    signText.setTextColor(ContextCompat.getColor(MineInfoActivity.this, R.color.fontColor_black2));
                    signText.setText(sign);
                }else {
                    signText.setTextColor(ContextCompat.getColor(MineInfoActivity.this,R.color.fontColor_black3));
                    signText.setText("请输入个性签名");
                }
                // With no photo URL the image view keeps whatever its layout sets.
                if (!TextUtils.isEmpty(headPhoto)){
                    Glide.with(MineInfoActivity.this.getApplicationContext())
                            .load(headPhoto)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headImage);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(userName)){
                    nameText.setTextColor(ContextCompat.getColor(MineInfoActivity.this, R.color.fontColor_black2));
                    nameText.setText(userName);
                }else {
                    nameText.setTextColor(ContextCompat.getColor(MineInfoActivity.this,R.color.fontColor_black3));
                    nameText.setText("请输入昵称");
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(sign)){
                    signText.setTextColor(ContextCompat.getColor(MineInfoActivity.this, R.color.fontColor_black2));
                    signText.setText(sign);
                }else {
                    signText.setTextColor(ContextCompat.getColor(MineInfoActivity.this,R.color.fontColor_black3));
                    signText.setText("请输入个性签名");
                }
                break;
            case 3:
                //修改头像资料
                updateProfile(uploadedHeadUrl,null,null);
                break;
        }
        return false;
    }

    private void initViews(){
        LinearLayout nameItem =findViewById(R.id.nameItem_mineinfo);
        LinearLayout sexItem =findViewById(R.id.sexItem_mineinfo);
        LinearLayout ageItem =findViewById(R.id.ageItem_mineinfo);
        LinearLayout signItem =findViewById(R.id.signItem_mineinfo);
        LinearLayout qrCodeItem =findViewById(R.id.qrcodeItem_mineinfo);
        LinearLayout addressItem =findViewById(R.id.addressItem_mineinfo);

        headImage =findViewById(R.id.head_mineinfo);
        nameText =findViewById(R.id.name_mineinfo);
        sexText =findViewById(R.id.sex_mineinfo);
        ageText =findViewById(R.id.age_mineinfo);
        signText =findViewById(R.id.sign_mineinfo);

        // Each clickable view gets its own ClickEventTracker that wraps this activity, so every
        // tap ends in onClick.
        headImage.setOnClickListener(new ClickEventTracker(this));
        nameItem.setOnClickListener(new ClickEventTracker(this));
        sexItem.setOnClickListener(new ClickEventTracker(this));
        ageItem.setOnClickListener(new ClickEventTracker(this));
        signItem.setOnClickListener(new ClickEventTracker(this));
        qrCodeItem.setOnClickListener(new ClickEventTracker(this));
        addressItem.setOnClickListener(new ClickEventTracker(this));
        
        // Created here so the calendar exists before any message 0 tries to set the loaded
        // birthday into it.
        calendar=Calendar.getInstance();

        // 注册 Activity 结果契约
        editLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The launcher is registered from onCreate, because the Activity Result API
                    // needs registration before the activity starts. Result code 1 carries a
                    // nickname and 2 a signature, matching the "code" extra sent in onClick. Any
                    // other code, including a cancel, changes nothing.
                    int code = result.getResultCode();
                    if (code == 1) {
                        if (result.getData() != null) {
                            userName = result.getData().getStringExtra("editCode");
                            handler.sendEmptyMessage(1);
                        }
                    } else if (code == 2) {
                        if (result.getData() != null) {
                            sign = result.getData().getStringExtra("editCode");
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // The avatar action sheet offers two actions: pick and upload a new image, or open the
        // current avatar full screen.
        if (v.getId()==R.id.head_mineinfo){
            new ActionSheet(MineInfoActivity.this)
                    .build()
                    .addItem("更换头像",ActionSheet.ItemColor.black,which -> requestPickImage())
                    .addItem("查看大图",ActionSheet.ItemColor.black,which -> {
                        Intent intent=new Intent(MineInfoActivity.this, ImageBrowseActivity.class);
                        // The URL uploaded in this session wins. Otherwise the loaded headPhoto is
                        // shown.
                        String url=TextUtils.isEmpty(uploadedHeadUrl)?headPhoto:uploadedHeadUrl;
                        intent.putExtra("url",url);
                        // Opens the viewer with an empty watermark and the watermark turned off.
                        intent.putExtra("watermark","");
                        intent.putExtra("isWatermark",false);
                        startActivity(intent);
                    })
                    .show();
        }else if (v.getId()==R.id.nameItem_mineinfo){
            //启动昵称编辑界面
            Intent intent=new Intent(this, EditInfoActivity.class);
            // Code 1 tells the editor it is editing the nickname. The same number comes back as
            // the result code handled by the launcher callback.
            intent.putExtra("code",1);
            intent.putExtra("content",userName);
            editLauncher.launch(intent);
        }else if (v.getId()==R.id.sexItem_mineinfo){
            // Picking a sex updates the label at once and then sends only that field to the
            // server.
            new ActionSheet(MineInfoActivity.this)
                    .build()
                    .addItem("男",ActionSheet.ItemColor.black,which -> {
                        sexText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black2));
                        sexText.setText("男");
                        // Only the sex argument is non-null, so the request body holds just "sex",
                        // and updateProfile shows its own loading dialog.
                        updateProfile(null,"男",null);
                    })
                    .addItem("女",ActionSheet.ItemColor.black,which -> {
                        sexText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black2));
                        sexText.setText("女");
                        updateProfile(null,"女",null);
                    })
                    .show();
        }else if (v.getId()==R.id.ageItem_mineinfo){
            // The date picker opens on the calendar's date, which is the loaded birthday when that
            // parsed, or today.
            new XPopup.Builder(this)
                    .asCustom(new TimePickerPopup(this)
                            .setDefaultDate(calendar)
                            .setDefaultDateRange(true)
                            .setCyclic(true)
                            .setTimePickerListener(new TimePickerPopup.TimePickerListener() {
                                @Override
                                public void onTimeChanged(Date date) {

                                }
                                @Override
                                public void onTimeConfirm(Date date, View view) {
                                    // The chosen date is written back into the shared calendar and
                                    // fields, so reopening the picker starts from it.
                                    calendar.setTime(date);
                                    year = calendar.get(Calendar.YEAR);
                                    month = calendar.get(Calendar.MONTH);
                                    day = calendar.get(Calendar.DAY_OF_MONTH);
                                    ageText.setTextColor(ContextCompat.getColor(MineInfoActivity.this, R.color.fontColor_black2));
                                    // Zero-padded year-month-day with the month turned back to
                                    // one-based. For example year 2001, month 2 and day 9 become
                                    // "2001-03-09", the same shape that handleMessage parses.
                                    ageText.setText(String.format(Locale.getDefault(),"%04d-%02d-%02d",year,month+1,day));
                                    //更新用户信息
                                    updateProfile(null,null,ageText.getText().toString());
                                }
                                @Override
                                public void onCancel() {

                                }
                            }))
                    .show();
        }else if (v.getId()==R.id.signItem_mineinfo){
            //启动个人签名编辑界面
            Intent intent=new Intent(this, EditInfoActivity.class);
            // Code 2 selects signature editing, and the launcher callback handles result code 2.
            intent.putExtra("code",2);
            intent.putExtra("content",sign);
            editLauncher.launch(intent);
        }else if (v.getId()==R.id.qrcodeItem_mineinfo){
            Intent intent=new Intent(MineInfoActivity.this,QRCodeActivity.class);
            intent.putExtra("userName",userName);
            // Same preference as the large-image view: the freshly uploaded avatar first, then the
            // loaded one.
            if (TextUtils.isEmpty(uploadedHeadUrl))
                intent.putExtra("userHead",headPhoto);
            else
                intent.putExtra("userHead",uploadedHeadUrl);
            startActivity(intent);
        }else if (v.getId()==R.id.addressItem_mineinfo){
            // The address list needs no data from this screen.
            NavUtils.openActivity(MineInfoActivity.this, AddressListActivity.class);
        }
    }

    private void loadUserInfo(){
        // The loading dialog stays up until onFinish dismisses it, whatever the outcome.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder=new RequestHelper.CallbackHolder();
        Map<String,Object> par=new HashMap<>();
        // The body has no parameters, so the user is not named in it. The log tag is passed along
        // with the request.
        RequestHelper.post(this,callbackHolder,par, ServerUrls.queryUserUrl,"CXC_MineInfo");
        callbackHolder.callback=new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    // Fields are read only when code is 200 and both content and data objects
                    // exist. In every other case they stay unset, and no message is sent, so the
                    // labels keep their layout text.
                    if (object.optInt("code")==200){
                        JSONObject objectContent=object.optJSONObject("content");
                        if (objectContent!=null){
                            JSONObject objectData=objectContent.optJSONObject("data");
                            if (objectData!=null){
                                // optString gives an empty string for a missing key, which
                                // handleMessage then shows as placeholder text.
                                headPhoto=objectData.optString("photo");
                                userName=objectData.optString("userName");
                                sex=objectData.optString("sex");
                                birthday=objectData.optString("birthday");
                                sign=objectData.optString("sign");
                                // Rendering happens in handleMessage, which reads the fields just
                                // assigned.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, so the screen shows no data and no
                    // error message.
                    LogUtils.e("CXC_MineInfo","JSONException: "+e.getMessage());
                }
            }
        };
    }

    private void requestPickImage() {
        // The permission group with index 1 is requested. A PermissionDialog is shown first to
        // explain why the permissions are needed.
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(1))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList, beforeRequest) -> scope.showRequestReasonDialog(new PermissionDialog(MineInfoActivity.this,deniedList,1))).request((allGranted, grantedList, deniedList) -> {
                    LogUtils.d("CXC_MineInfo","onNext: "+allGranted);
                    // The gallery opens when every permission was granted, or when PermissionUtils
                    // still reports media access after a partial grant.
                    if (allGranted || PermissionUtils.hasMediaPermission(this)) {
                        // At most one image can be chosen, and it is compressed and can be edited
                        // before the result arrives.
                        PictureSelector.create(this)
                                .openGallery(SelectMimeType.ofImage())
                                .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                                .setImageEngine(ImageEngineProvider.getEngine())
                                .setCompressEngine(new ImageCompressEngine())
                                .setEditMediaInterceptListener(new EditMediaInterceptor(this))
                                .setMaxSelectNum(1)
                                .forResult(new OnResultCallbackListener() {
                                    @Override
                                    public void onResult(ArrayList result) {
                                        // The result list goes straight to the upload step.
                                        uploadSelectedImages(result);
                                    }
                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        // Without media access the user is told to enable album permission in the
                        // system settings.
                        ToastUtils.shortMessage(MineInfoActivity.this,"权限已禁止，可在设置中开启相册权限",false);
                    }
                });
    }

    private void uploadSelectedImages(ArrayList result) {
            // The picker delivers a raw list, so it is cast to LocalMedia here. With one selection
            // allowed, this normally uploads one file.
            for (LocalMedia media : (List<LocalMedia>)result) {
                Object imageUri;
                // A compressed image is uploaded from its file path as a String. Otherwise the
                // original path is parsed as a Uri, and uploadHeadImage picks the request
                // constructor by this type.
                if (media.isCompressed()) {
                    imageUri = media.getCompressPath();
                } else {
                    imageUri = Uri.parse(media.getPath());
                }
                // Each upload gets a new random name, so the object key looks like
                // app/avatar/user/<userId>/<uuid>.png and earlier avatars are never overwritten.
                String imageName=RandomUUID.randomUUID();
                //定义上传路径用户头像/用户id/RandomUUID.png
                String fileName="app/avatar/user/"+ UserSession.userId+"/"+imageName+".png";
                uploadHeadImage(fileName,imageUri);
            }
    }

    public void uploadHeadImage(String fileName, Object imagePath) {
        // This dialog is closed either by the failure callback below or, on success, by the
        // onFinish of the updateProfile call that message 3 triggers.
        LoadingManager.show(this, null);
        // 1. 获取单例 OSS
        OSS oss = AuthManager.getInstance().getOss();

        // 2. 构建请求对象
        PutObjectRequest request;
        // Both branches upload to the same bucket under the same key. Only the data source
        // differs.
        if (imagePath instanceof Uri) {
            request = new PutObjectRequest("avatar-bucket", fileName, (Uri) imagePath);
        } else {
            request = new PutObjectRequest("avatar-bucket", fileName, (String) imagePath);
        }

        // 开启 CRC64 校验
        request.setCRC64(OSSRequest.CRC64Config.YES);

        // 3. 异步上传
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Builds the public URL from the object key just uploaded. Later code reads this
                // field in preference to headPhoto.
                // With -Dsemiknow.server the object is stored on that server, path style.
                uploadedHeadUrl= ServerUrls.address("/avatar-bucket/", "https://avatar-bucket.oss.example/")+request.getObjectKey();
                // The save runs through the handler rather than directly from the SDK callback.
                handler.sendEmptyMessage(3);
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // When both exceptions are present, the service exception's text replaces the
                // client one in the final log line.
                String info = "";
                if (clientException != null) {
                    // 本地异常如网络异常等
                    LogUtils.e("CXC_MineInfo", "clientExcepion：本地异常如网络异常等");
                    info = clientException.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("CXC_MineInfo", "ErrorCode" + serviceException.getErrorCode());
                    LogUtils.e("CXC_MineInfo", "RequestId" + serviceException.getRequestId());
                    LogUtils.e("CXC_MineInfo", "HostId" + serviceException.getHostId());
                    LogUtils.e("CXC_MineInfo", "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                LogUtils.e("CXC_MineInfo", "onFailure" + info);
                // The dialog and toast are moved onto the UI thread, because this callback is not
                // assumed to run there.
                MineInfoActivity.this.runOnUiThread(() -> {
                    LoadingManager.dismiss();
                    ToastUtils.shortMessage(MineInfoActivity.this, "图片上传失败", false);
                });
            }
        });
    }

    //修改用户个人信息
    public final void updateProfile(String photo,String sex,String birthday){
        // Each argument is put into the body only when it is non-empty, so callers pass null for
        // fields they are not changing. For example, updateProfile(null,null,"2001-03-09") sends
        // only the birthday.
        RequestHelper.CallbackHolder holder=new RequestHelper.CallbackHolder();
        Map<String,Object> par=new HashMap<>();
        // With a photo, the caller is the upload path, whose loading dialog is still open. Only
        // the other calls open one here.
        if (!TextUtils.isEmpty(photo)){
            par.put("photo",photo);
        }else {
            LoadingManager.show(this, null);
        }
        if (!TextUtils.isEmpty(sex)){
            par.put("sex",sex);
        }
        if (!TextUtils.isEmpty(birthday)){
            par.put("birthday",birthday);
        }
        // The callback is set on the holder after post has been called, as in loadUserInfo.
        RequestHelper.post(this,holder,par, ServerUrls.updateBasicUrl,"CXC_MineInfo");
        holder.callback=new BaseCallback() {
            @Override
            public void onFinish() {
                // Closes the dialog from either source: the one opened above or the one left open
                // by uploadHeadImage.
                LoadingManager.dismiss();
            }
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    int code=object.optInt("code");
                    String message= object.optString("message");
                    // A 200 means the change was accepted. Labels already show the new sex or
                    // birthday, so only the avatar needs more work.
                    if (code==200) {
                        ToastUtils.shortMessage(MineInfoActivity.this, "修改成功", true);
                        // The new avatar URL becomes the session avatar and is saved under the
                        // "user_Head" preference before being loaded into the image view.
                        if (!TextUtils.isEmpty(photo)){
                            UserSession.userAvatar =photo;
                            SharedPreferenceUtils.putString(MineInfoActivity.this,"user_Head", UserSession.userAvatar);
                            // 加载新头像
                            Glide.with(MineInfoActivity.this.getApplicationContext())
                                    .load(photo)
                                    .apply(GlideOptionsUtils.CircleImageOptions())
                                    .into(headImage);
                        }
                    }else {
                        // On any other code the server's message text is shown as the error toast.
                        ToastUtils.shortMessage(MineInfoActivity.this,message,false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_MineInfo","JSONException: "+e.getMessage());
                }
            }
        };
    }
}
