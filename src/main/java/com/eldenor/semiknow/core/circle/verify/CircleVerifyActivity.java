/*
 * Lets a user apply to join a circle through whichever of up to five verification methods the
 * server enables for it. Each onResume calls loadCircleInfo, which fills typeList, studentBeans,
 * the quiz counts and the photo settings, then posts what 0. handleMessage then builds the type
 * buttons and forms once, guarded by firstLoad, and refreshes the quiz text on every load. The
 * confirm button dispatches on selectedType: invite code, student info and manual review go
 * straight to submitVerify, while the quiz opens CircleVerifyQuestionActivity. For identity
 * photos, showUploadPopup and uploadImages first store the images through OSS, then post what 1 so
 * submitVerify sends their URLs.
 */
package com.eldenor.semiknow.core.circle.verify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.IdentityImageGridAdapter;
import app.dialog.LoadingManager;
import app.dialog.PermissionDialog;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lzy.okgo.model.Response;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.StudentBean;
import com.eldenor.semiknow.event.CircleVerifyEvent;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NonTouchSeekBar;
import com.eldenor.semiknow.view.TopBar;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import selector.EditMediaInterceptor;
import selector.ImageCompressEngine;
import selector.ImageEngineProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;

import com.permissionx.guolindev.PermissionX;

import storage.AuthManager;
import com.lxj.xpopup.XPopup;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every type button and the confirm button report to this class through onClick, so all user
 * actions on the form pass through one dispatcher.
 */
public class CircleVerifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Slot i shows whatever type code typeList holds at index i, so a slot's position says nothing
     * fixed about its verification method.
     */
    public AppCompatRadioButton[] typeButtons;
    public LinearLayout inviteItem, studentsItem, questionItem, checkItem, identityItem;
    public FixedLineHeightEditText inviteInput, nameInput, idInput, majorInput, gradeInput, classInput, otherInput, checkInput;
    public AppCompatTextView nameTip, idTip, majorTip, gradeTip, classTip, otherTip, questionTip, identityTip, identityCount;
    public RecyclerView identityList;
    public AppCompatButton confirmButton;
    public IdentityImageGridAdapter identityAdapter;
    public BasePopupView uploadPopup;

    //非视图相关变量
    public int circleId;
    public String circleName;
    /**
     * The codes match the "id" values in the server's auth config. Because they are final fields
     * with constant initializers, they are constant variables and can serve as switch case labels.
     */
    public final int inviteType = 1, studentType = 2, questionType = 3, checkType = 4, identityType = 5;//分别对应5种认证类型
    /**
     * Holds either a Uri or a compressed-file path String for each pick, and uploadImages branches
     * on instanceof to build the matching PutObjectRequest. The identity grid adapter is built
     * over this same list.
     */
    public final List selectedImages = new ArrayList();//用户已选择的图片
    /**
     * Filled by uploadImages in the same order as selectedImages, one URL per image, before any
     * upload finishes; submitVerify sends it as the "images" array.
     */
    public final List uploadedUrls = new ArrayList();//已上传的图片
    /**
     * Counts successful uploads in the multi-image path; it is incremented from the asynchronous
     * OSS callbacks and reset at the start of each attempt.
     */
    public final AtomicInteger uploadCounter = new AtomicInteger(0);
    /**
     * Distinct type codes in server order. It is never cleared, so the contains check keeps
     * repeated loads from onResume adding the same code twice.
     */
    public final List typeList = new ArrayList();
    /**
     * Maps a student-field id from the server to its StudentBean. handleMessage reads keys 1 to 6
     * and ties them to the name, id, major, grade, class and other inputs.
     */
    public final Map studentBeans = new HashMap();
    /**
     * Both stay 0 when the server omits them; with a quota of 0 the quiz text is never refreshed
     * and the quiz button reports no attempts left.
     */
    public int questionQuota = 0, questionAnswered = 0;//答题配额、已答题次数
    public String tipsText ;//关于证件信息的Tips
    /**
     * selectedType holds a type code such as questionType, not a button index; onClick switches on
     * it.
     */
    public int maxImages = 0, selectedType;
    /**
     * loadCircleInfo runs on every resume, so this flag limits button, form and grid setup to the
     * first successful load.
     */
    public boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_verify);
        edgeToEdge();
        // Falls back to 0 when the extra is missing, and that 0 is what gets sent as communityId.
        circleId = getIntent().getIntExtra("circleId", 0);
        circleName = getIntent().getStringExtra("circleName");
        // bindViews formats circleName into the title, so the extras must be read first; a missing
        // name prints as "null" through String.format.
        bindViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here lets onCircleVerifyEvent receive CircleVerifyEvent posts while the
        // screen is started.
        registerEventBus();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume lets quota and answered counts reflect attempts made in the
        // quiz screen once the user comes back.
        loadCircleInfo();
    }

    private void bindViews() {
        AppCompatTextView tipTopView = findViewById(R.id.TitleTip_verify_circle);
        // Fixed at five slots; handleMessage only sets them up when the server lists at most five
        // types.
        typeButtons = new AppCompatRadioButton[5];
        typeButtons[0] = findViewById(R.id.radioButton1_verify_circle);
        typeButtons[1] = findViewById(R.id.radioButton2_verify_circle);
        typeButtons[2] = findViewById(R.id.radioButton3_verify_circle);
        typeButtons[3] = findViewById(R.id.radioButton4_verify_circle);
        typeButtons[4] = findViewById(R.id.radioButton5_verify_circle);

        studentsItem = findViewById(R.id.studentsItem_verify_circle);
        nameTip = findViewById(R.id.nameTipStudents_verify_circle);
        nameInput = findViewById(R.id.nameStudents_verify_circle);
        idTip = findViewById(R.id.idTipStudents_verify_circle);
        idInput = findViewById(R.id.idStudents_verify_circle);
        majorTip = findViewById(R.id.majorTipStudents_verify_circle);
        majorInput = findViewById(R.id.majorStudents_verify_circle);
        gradeTip = findViewById(R.id.gradeTipStudents_verify_circle);
        gradeInput = findViewById(R.id.gradeStudents_verify_circle);
        classTip = findViewById(R.id.classesTipStudents_verify_circle);
        classInput = findViewById(R.id.classesStudents_verify_circle);
        otherTip = findViewById(R.id.otherTipStudents_verify_circle);
        otherInput = findViewById(R.id.otherStudents_verify_circle);

        inviteItem = findViewById(R.id.inviteItem_verify_circle);
        inviteInput = findViewById(R.id.codeInvite_verify_circle);

        checkItem = findViewById(R.id.checkItem_verify_circle);
        checkInput = findViewById(R.id.testCheck_verify_circle);

        questionItem = findViewById(R.id.questionItem_verify_circle);
        questionTip = findViewById(R.id.tipQuestion_verify_circle);

        identityItem = findViewById(R.id.identityItem_verify_circle);
        identityTip = findViewById(R.id.tipIdentity_verify_circle);
        identityCount = findViewById(R.id.numIdentity_verify_circle);
        identityList = findViewById(R.id.recyclerviewIdentity_verify_circle);

        confirmButton = findViewById(R.id.confirm_verify_circle);

        tipTopView.setText(String.format("你正在申请加入「%s」圈子，圈子管理员已开启加圈认证。", circleName));
    }

    private void loadCircleInfo() {
        // The holder is passed to post and its callback is set right after, the same order
        // submitVerify follows.
        RequestHelper.CallbackHolder loadCircleInfo = new RequestHelper.CallbackHolder();
        Map loadCircleInfoMap = new HashMap();
        loadCircleInfoMap.put("communityId", circleId);
        RequestHelper.post(this, loadCircleInfo, loadCircleInfoMap, ServerUrls.communityAuthConfigUrl, "CXC_CircleVerify");
        loadCircleInfo.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject bd = new JSONObject(body);
                    int code = bd.optInt("code");
                    // Any code other than 200 leaves the lists unchanged and posts nothing, so on
                    // a first load the form stays unbuilt.
                    if (code == 200) {
                        JSONArray authConfig = bd.optJSONArray("content");
                        if (authConfig != null && authConfig.length() > 0) {
                            int typeId;
                            for (int i = 0; i < authConfig.length(); i++) {
                                // Each config entry's "id" is a type code; its optional "data"
                                // object carries settings only for the student, quiz and identity
                                // types.
                                typeId = authConfig.optJSONObject(i).optInt("id");
                                if (!typeList.contains(typeId))
                                    typeList.add(typeId);
                                if (typeId == studentType) {
                                    JSONObject data = authConfig.optJSONObject(i).optJSONObject("data");
                                    if (data != null) {
                                        JSONArray students = data.optJSONArray("studentInfoList");
                                        if (students != null && students.length() > 0) {
                                            int studentId;
                                            String tip;
                                            boolean open;
                                            StudentBean studentBean;
                                            for (int j = 0; j < students.length(); j++) {
                                                studentId = students.optJSONObject(j).optInt("id");
                                                tip = students.optJSONObject(j).optString("name");
                                                // A missing "open" counts as true, so a student
                                                // field is shown unless the server turns it off
                                                // explicitly.
                                                open = students.optJSONObject(j).optBoolean("open", true);
                                                studentBean = new StudentBean(studentId, tip, open);
                                                // A later entry with the same id replaces the
                                                // earlier bean, since the map keeps one bean per id.
                                                studentBeans.put(studentId, studentBean);
                                            }
                                        }
                                    }
                                }
                                if (typeId == questionType) {
                                    JSONObject data = authConfig.optJSONObject(i).optJSONObject("data");
                                    if (data != null) {
                                        // For example, total 3 and answered 1 give a quiz text
                                        // that shows 3 attempts a day and 1 used.
                                        questionQuota = data.optInt("total");
                                        questionAnswered = data.optInt("answered");
                                    }
                                }
                                if(typeId == identityType){
                                    JSONObject data = authConfig.optJSONObject(i).optJSONObject("data");
                                    if (data !=null){
                                        tipsText = data.optString("tips");
                                        // For example, images 3 yields the caption "（最多3张）" and
                                        // lets the picker offer up to 3 minus the images already
                                        // chosen.
                                        maxImages = data.optInt("images");
                                    }
                                }
                            }
                        }
                        // Sent even when "content" is empty; handleMessage then shows no type
                        // buttons but still sets up the photo grid and confirm listener.
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleVerify", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The what codes 0 and 1 handled here are the ones posted through handler: 0 after the
        // config loads, 1 after every image upload succeeds.
        switch (msg.what) {
            case 0:
                if (firstLoad) {
                    firstLoad = false;
                    // With more than five types no button is set up and no type is selected,
                    // though the student fields, grid and confirm listener below are still
                    // initialised.
                    if (typeList.size() <= typeButtons.length) {
                        for (int i = 0; i < typeList.size(); i++) {
                            typeButtons[i].setVisibility(View.VISIBLE);
                            // Only the first slot starts checked, matching the selectType(0) call
                            // after the loop.
                            typeButtons[i].setChecked(i == 0);
                            typeButtons[i].setOnClickListener(this);
                            switch ((int) typeList.get(i)) {
                                case identityType:
                                    typeButtons[i].setText("  上传证件");
                                    break;
                                case checkType:
                                    typeButtons[i].setText("  人工审核");
                                    break;
                                case questionType:
                                    typeButtons[i].setText("  答题");
                                    break;
                                case studentType:
                                    typeButtons[i].setText("  填写学生信息");
                                    break;
                                case inviteType:
                                    typeButtons[i].setText("  填写邀请码");
                                    break;
                                // An unknown code hides its slot but keeps its index. If it sits
                                // at index 0, selectType(0) records it as selectedType, and
                                // confirm then matches no case.
                                default:
                                    typeButtons[i].setVisibility(View.GONE);
                                    break;
                            }
                        }
                        // Shows the form for whichever type the server listed first.
                        selectType(0);
                    }
                    //初始化学生信息
                    if (!studentBeans.isEmpty()) {
                        //根据类型设置数据
                        StudentBean bean1 = (StudentBean) studentBeans.get(1);
                        // The get calls box 1 to 6 as Integer, matching the Integer keys that
                        // optInt values were boxed into when put. A field stays hidden when its
                        // bean is absent or not open.
                        if (bean1 != null && bean1.isOpen()) {
                            nameTip.setText(bean1.getName());
                            nameTip.setVisibility(View.VISIBLE);
                            nameInput.setVisibility(View.VISIBLE);
                        }
                        bean1 = (StudentBean) studentBeans.get(2);
                        if (bean1 != null && bean1.isOpen()) {
                            idTip.setText(bean1.getName());
                            idTip.setVisibility(View.VISIBLE);
                            idInput.setVisibility(View.VISIBLE);
                        }
                        bean1 = (StudentBean) studentBeans.get(3);
                        if (bean1 != null && bean1.isOpen()) {
                            majorTip.setText(bean1.getName());
                            majorTip.setVisibility(View.VISIBLE);
                            majorInput.setVisibility(View.VISIBLE);
                        }
                        bean1 = (StudentBean) studentBeans.get(4);
                        if (bean1 != null && bean1.isOpen()) {
                            gradeTip.setText(bean1.getName());
                            gradeTip.setVisibility(View.VISIBLE);
                            gradeInput.setVisibility(View.VISIBLE);
                        }
                        bean1 = (StudentBean) studentBeans.get(5);
                        if (bean1 != null && bean1.isOpen()) {
                            classTip.setText(bean1.getName());
                            classTip.setVisibility(View.VISIBLE);
                            classInput.setVisibility(View.VISIBLE);
                        }
                        bean1 = (StudentBean) studentBeans.get(6);
                        if (bean1 != null && bean1.isOpen()) {
                            otherTip.setText(bean1.getName());
                            otherTip.setVisibility(View.VISIBLE);
                            otherInput.setVisibility(View.VISIBLE);
                        }
                    }
                    //初始化证件
                    if (!TextUtils.isEmpty(tipsText)) identityTip.setText(tipsText);
                    // For example, maxImages 3 gives "（最多3张）"; a missing value shows 0.
                    identityCount.setText(String.format(
                            Locale.getDefault(),
                            "（最多%d张）",
                            maxImages
                    ));
                    GridLayoutManager layoutManager = new GridLayoutManager(
                            this, 3, GridLayoutManager.VERTICAL, false);
                    identityAdapter = new IdentityImageGridAdapter(this, selectedImages);
                    // The adapter is given one more than maxImages, so 3 allowed images gives a
                    // limit of 4.
                    identityAdapter.setLimit(maxImages + 1);
                    identityList.setAdapter(identityAdapter);
                    identityList.setLayoutManager(layoutManager);
                    // Every grid item click opens the picker capped at the slots left: with a
                    // maximum of 3 and 1 image chosen, at most 2 more can be picked.
                    identityAdapter.setOnItemClickListener((v, pos) -> {
                        int remaining = maxImages - selectedImages.size();
                        openImagePicker(remaining);
                    });
                    //初始化点击事件
                    confirmButton.setOnClickListener(this);
                }
                //初始化答题
                if (questionQuota > 0) {
                    // Runs on every load, not only the first, so the attempt counts update after
                    // returning from the quiz screen.
                    refreshQuestionInfo();
                }
                break;
            case 1:
                // Only the photo submission needs posting from upload callbacks; the other fields
                // are null because identity submission reads only uploadedUrls.
                submitVerify(identityType,null,null,null,null,null,null,null, null);
                break;
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    /**
     * Picks one of three texts: no attempts used, all used, or some used. For quota 3, answered 0
     * highlights "3"; answered 3 shows the exhausted text; answered 1 colours "3" with the theme
     * and "1" with the warning colour. An answered count above the quota falls into the partial
     * branch.
     */
    public final void refreshQuestionInfo() {
        String totalStr = String.valueOf(questionQuota);
        String answeredStr = String.valueOf(questionAnswered);
        SpannableStringBuilder sBuilder;
        if (questionAnswered == 0) {
            sBuilder = new SpannableStringBuilder();
            sBuilder.append("「").append(circleName).append("」圈子每天有");
            // Offsets are taken from the builder length around each append so the span covers just
            // the digits. With circleName "Ab", the prefix 「Ab」圈子每天有 is 9 chars, so "3" spans 9 to
            // 10.
            int start = sBuilder.length();
            sBuilder.append(totalStr);
            int end = sBuilder.length();
            sBuilder.append("次答题机会。\n点击下方按钮开始答题。");
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends at either edge from picking up the
            // colour.
            sBuilder.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(this, R.color.generic_theme)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {
            if (questionQuota == questionAnswered) {
                // This branch needs no span, so the whole sentence is built in one constructor
                // call.
                sBuilder = new SpannableStringBuilder("今天你在⌈" + circleName + "⌋ 圈子的答题次数已经耗尽，请使用其他认证方式。");
            } else {
                sBuilder = new SpannableStringBuilder();
                sBuilder.append("「").append(circleName).append("」圈子每天有");
                int start = sBuilder.length();
                sBuilder.append(totalStr);
                int end = sBuilder.length();
                sBuilder.append("次答题机会。\n今天你已答题");
                int start2 = sBuilder.length();
                sBuilder.append(answeredStr);
                int end2 = sBuilder.length();
                sBuilder.append("次。\n点击下方按钮开始答题。");
                sBuilder.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.generic_theme)),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                sBuilder.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.warn)),
                        start2,
                        end2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }
        questionTip.setText(sBuilder);
    }

    /**
     * select is the button index and type the code it shows. Every other slot is unchecked by hand
     * so only the tapped one stays checked. Then exactly one form section is made visible; an
     * unmatched code still sets selectedType but leaves the views as they were.
     */
    public final void updateTypeView(int select, int type) {
        selectedType = type;
        for (int i = 0; i < typeButtons.length; i++) {
            if (i != select) typeButtons[i].setChecked(false);
        }
        switch (type) {
            case identityType:
                confirmButton.setText("提交审核");
                inviteItem.setVisibility(View.GONE);
                studentsItem.setVisibility(View.GONE);
                questionItem.setVisibility(View.GONE);
                checkItem.setVisibility(View.GONE);
                identityItem.setVisibility(View.VISIBLE);
                break;
            case checkType:
                confirmButton.setText("提交审核");
                inviteItem.setVisibility(View.GONE);
                studentsItem.setVisibility(View.GONE);
                questionItem.setVisibility(View.GONE);
                checkItem.setVisibility(View.VISIBLE);
                identityItem.setVisibility(View.GONE);
                break;
            case questionType:
                // Only the quiz type relabels the button as start, since it opens another screen
                // instead of submitting.
                confirmButton.setText("开始答题");
                inviteItem.setVisibility(View.GONE);
                studentsItem.setVisibility(View.GONE);
                questionItem.setVisibility(View.VISIBLE);
                checkItem.setVisibility(View.GONE);
                identityItem.setVisibility(View.GONE);
                break;
            case studentType:
                confirmButton.setText("提交审核");
                inviteItem.setVisibility(View.GONE);
                studentsItem.setVisibility(View.VISIBLE);
                questionItem.setVisibility(View.GONE);
                checkItem.setVisibility(View.GONE);
                identityItem.setVisibility(View.GONE);
                break;
            case inviteType:
                confirmButton.setText("提交审核");
                inviteItem.setVisibility(View.VISIBLE);
                studentsItem.setVisibility(View.GONE);
                questionItem.setVisibility(View.GONE);
                checkItem.setVisibility(View.GONE);
                identityItem.setVisibility(View.GONE);
                break;
        }
    }

    public final void selectType(int select) {
        // Ignores indexes with no type, such as a click on a slot beyond typeList. The get result
        // is an Object, so the cast unboxes the stored Integer.
        if (typeList.size() > select) {
            updateTypeView(select, (int) typeList.get(select));
            // Hides the keyboard so a field from the previous form does not keep focus over the
            // new one.
            KeyboardUtils.hideKeyboard(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The top bar's left arrow also uses this listener through edgeToEdge; an id matching none
        // of these branches does nothing here.
        int id = v.getId();
        if (id == R.id.radioButton1_verify_circle) {
            selectType(0);
        } else if (id == R.id.radioButton2_verify_circle) {
            selectType(1);
        } else if (id == R.id.radioButton3_verify_circle) {
            selectType(2);
        } else if (id == R.id.radioButton4_verify_circle) {
            selectType(3);
        } else if (id == R.id.radioButton5_verify_circle) {
            selectType(4);
        } else if (id == R.id.confirm_verify_circle) {
            // Each case checks its own input first and only calls submitVerify, the quiz screen or
            // the upload popup when that check passes.
            switch (selectedType) {
                case inviteType:
                    String userInviteCode = EditTextUtils.getEditString(inviteInput);
                    if (StringUtils.isNullOrTrimEmpty(userInviteCode)) {
                        ToastUtils.shortMessage(this, "邀请码不能为空", false);
                    } else submitVerify(inviteType, userInviteCode,null, null, null, null, null,null,null);
                    break;
                case studentType:
                    String studentFullName = EditTextUtils.getEditString(nameInput);
                    String studentId = EditTextUtils.getEditString(idInput);
                    String studentSpecialty = EditTextUtils.getEditString(majorInput);
                    String studentGrade = EditTextUtils.getEditString(gradeInput);
                    String studentClasses = EditTextUtils.getEditString(classInput);
                    String addInfo = EditTextUtils.getEditString(otherInput);
                    // All six fields are read, hidden ones included, and submission goes ahead
                    // when at least one is non-blank.
                    if (StringUtils.isNullOrTrimEmpty(studentFullName)
                            && StringUtils.isNullOrTrimEmpty(studentId)
                            && StringUtils.isNullOrTrimEmpty(studentSpecialty)
                            && StringUtils.isNullOrTrimEmpty(studentGrade)
                            && StringUtils.isNullOrTrimEmpty(studentClasses)
                            && StringUtils.isNullOrTrimEmpty(addInfo)) {
                        ToastUtils.shortMessage(this, "请填写学生信息", false);
                    } else submitVerify(studentType,null, studentFullName, studentId, studentSpecialty, studentGrade, studentClasses, addInfo,null);
                    break;
                case questionType:
                    // Equal counts block the quiz, which includes a quota of 0 with 0 answered.
                    if (questionQuota == questionAnswered){
                        ToastUtils.shortMessage(this, "答题次数已耗尽", false);
                    } else {
                        Intent questionIntent = new Intent(this, CircleVerifyQuestionActivity.class);
                        // Only the circle id is passed on; the quiz screen is started without a
                        // result request.
                        questionIntent.putExtra("circleId",circleId);
                        startActivity(questionIntent);
                    }
                    break;
                case checkType:
                    String userValidate = EditTextUtils.getEditString(checkInput);
                    if (StringUtils.isNullOrTrimEmpty(userValidate)){
                        ToastUtils.shortMessage(this, "验证信息不能为空", false);
                    } else submitVerify(checkType,null,null,null,null,null,null,null,userValidate);
                    break;
                case identityType:
                    // At least one picked image is required; the popup's creation starts the
                    // upload, and submission follows from its success.
                    if (selectedImages.isEmpty()) {
                        ToastUtils.shortMessage(this, "图片不能为空", false);
                    } else showUploadPopup();
                    break;
            }
        }
    }

    /**
     * One submit path serves four types; only the arguments for submitType are read and callers
     * pass null for the rest. Photo submissions use the already-open upload popup as the busy
     * indicator instead of LoadingManager.
     */
    public final void submitVerify(
            int submitType,
            String userInviteCode,
            String studentFullName,
            String studentId,
            String studentSpecialty,
            String studentGrade,
            String studentClasses,
            String addInfo,
            String userValidate
    ) {
        // The identity path skips the loading dialog because the upload popup is still on screen.
        if(submitType != identityType) LoadingManager.show(this,null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map params = new HashMap();
        params.put("communityId", circleId);
        switch (submitType) {
            case inviteType:
                params.put("inviteCode", userInviteCode);
                RequestHelper.post(this, holder, params, ServerUrls.communityAuthInviteCodeUrl, "CXC_CircleVerify");
                break;
            case studentType:
                // Blank student fields are left out of the payload rather than sent empty.
                if (!StringUtils.isNullOrTrimEmpty(studentFullName)) params.put("name", studentFullName);
                if (!StringUtils.isNullOrTrimEmpty(studentId)) params.put("studentId", studentId);
                if (!StringUtils.isNullOrTrimEmpty(studentSpecialty)) params.put("fullNameMajor", studentSpecialty);
                if (!StringUtils.isNullOrTrimEmpty(studentGrade)) params.put("grade", studentGrade);
                if (!StringUtils.isNullOrTrimEmpty(studentClasses)) params.put("className", studentClasses);
                if (!StringUtils.isNullOrTrimEmpty(addInfo)) params.put("addInfo", addInfo);
                RequestHelper.post(this,holder, params, ServerUrls.communityAuthStudentInfoUrl, "CXC_CircleVerify");
                break;
            case checkType:
                params.put("auditInfo", userValidate);
                RequestHelper.post(this, holder, params, ServerUrls.communityAuthManualReviewUrl, "CXC_CircleVerify");
                break;
            case identityType:
                // The raw list is copied into a String array; with no URLs the "images" key is
                // omitted entirely.
                String[] imagesArray = (String[]) uploadedUrls.toArray(new String[0]);
                if (imagesArray.length > 0) {
                    params.put("images", imagesArray);
                }
                RequestHelper.post(this, holder, params, ServerUrls.communityAuthStudentCertInfoUrl, "CXC_CircleVerify");
                break;
        }
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                // The indicator is dismissed before parsing, so a parse failure below leaves
                // nothing spinning.
                if(submitType == identityType) uploadPopup.dismiss();
                else LoadingManager.dismiss();
                try {
                    JSONObject bd = new JSONObject(body);
                    int code = bd.optInt("code");
                    String tip = bd.optString("message");
                    if (code == 200) {
                        // A 200 for an invite code means the user has joined, while the other
                        // types only report that the details were submitted; both close the
                        // screen.
                        if(submitType == inviteType) {
                            ToastUtils.shortMessage(CircleVerifyActivity.this, "加入成功", true);
                            finish();
                        } else {
                            ToastUtils.shortMessage(CircleVerifyActivity.this, "已提交信息", true);
                            finish();
                        }
                    } else {
                        if (submitType == identityType) uploadPopup.dismiss();
                        else LoadingManager.dismiss();
                        // A non-200 reply shows the server's "message" text and keeps the screen
                        // open so the user can retry.
                        ToastUtils.shortMessage(CircleVerifyActivity.this, tip, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleVerify", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onError(Response err) {
                // Base error handling runs first, then the indicator matching submitType is
                // dismissed.
                super.onError(err);
                if(submitType == identityType) uploadPopup.dismiss();
                else LoadingManager.dismiss();
            }

            @Override
            public void onFinish() {

            }
        };
    }

    //subscription
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCircleVerifyEvent(CircleVerifyEvent circleVerifyEvent) {
        // Events whose isFinish is false are ignored.
        if (circleVerifyEvent.isFinish()) {
            finish();
        }
    }

    private void openImagePicker(int maxCount) {
        // Requests permission group 1 from PermissionUtils. When a rationale is needed, a
        // PermissionDialog built with the denied list and group 1 is shown before asking again.
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(1))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((permissionRequest, list, beforeRequest) -> {
                    PermissionDialog dialog = new PermissionDialog(this, list, 1);//权限rationale弹窗
                    permissionRequest.showRequestReasonDialog(dialog);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    LogUtils.d("CXC_CircleVerify", "onNext: " + allGranted);
                    // The gallery also opens when not every permission was granted, as long as
                    // PermissionUtils.hasMediaPermission reports true.
                    if (allGranted || PermissionUtils.hasMediaPermission(this)) {
                        PictureSelector.create(this)
                                .openGallery(SelectMimeType.ofImage())
                                .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                                .setImageEngine(ImageEngineProvider.getEngine())
                                .setCompressEngine(new ImageCompressEngine())
                                .setEditMediaInterceptListener(new EditMediaInterceptor(this))
                                .setMaxSelectNum(maxCount)
                                .forResult(new PickResultListener(this));
                    } else {
                        ToastUtils.shortMessage(this, "权限已禁止，可在设置中开启相册权限", false);
                    }
                });
    }

    /**
     * A static nested listener holding an explicit activity reference, passed to forResult; a
     * cancelled pick leaves the selection as it was.
     */
    public static class PickResultListener implements OnResultCallbackListener<LocalMedia> {
        public final CircleVerifyActivity circleVerifyActivity;

        public PickResultListener(CircleVerifyActivity circleVerifyActivity) {
            this.circleVerifyActivity = circleVerifyActivity;
        }

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            circleVerifyActivity.addSelectedMedia(result);
        }

        @Override
        public void onCancel() {
        }
    }

    private void addSelectedMedia(ArrayList<LocalMedia> media) {
        for (LocalMedia selectedMedium : media) {
            // A compressed pick is stored as its compress-path String and any other as a Uri
            // parsed from its path, which is why the list mixes the two types. The grid refreshes
            // after each addition.
            selectedImages.add(selectedMedium.isCompressed() ? selectedMedium.getCompressPath() : Uri.parse(selectedMedium.getPath()));
            identityAdapter.refresh();
        }
    }

    private void showUploadPopup() {
        // No shadow or blur background is used; the popup's own layout shows the progress bar and
        // its number.
        uploadPopup = new XPopup.Builder(this)//设置xpopup
                .hasShadowBg(false)
                .hasBlurBg(false)
                .asCustom(new CenterPopupView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_up_post;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        NonTouchSeekBar seekBar = findViewById(R.id.progressBar_post_up_pop);
                        AppCompatTextView numText = findViewById(R.id.num_post_up_pop);
                        // Progress runs 0 to 100, so the text shows a percentage number with no
                        // sign.
                        seekBar.setMax(100);
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                numText.setText(String.valueOf(progress));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        // The upload starts from the popup's onCreate, so it only begins once the
                        // popup content is created by show.
                        uploadImages(seekBar);
                    }
                })
                .show();
    }

    /*图片上传圈成员认证以上传图片结尾*/

    public void uploadImages(final NonTouchSeekBar progressBar) {
        // A single image reports byte-level progress, while several images advance the bar one
        // finished file at a time.
        OSS oss = AuthManager.getInstance().getOss();
        // A new attempt starts from none uploaded, so a refused or failed one leaves nothing behind.
        uploadedUrls.clear();
        uploadCounter.set(0);
        if (selectedImages.size() == 1) {
            // Each object key combines the user id and a random UUID and always ends in .png,
            // whatever the picked file's format.
            String oosKey = "app/report/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
            // With -Dsemiknow.server the object is stored on that server, path style.
            uploadedUrls.add(ServerUrls.address("/media-0/", "https://media-0.storage.example/") + oosKey);
            PutObjectRequest request;
            if (selectedImages.get(0) instanceof Uri) {
                // The Uri and path overloads of PutObjectRequest match the two kinds of entries
                // addSelectedMedia stores.
                request = new PutObjectRequest("media-0", oosKey, (android.net.Uri) selectedImages.get(0));
            }else {
                request = new PutObjectRequest("media-0", oosKey, (String) selectedImages.get(0));
            }
            // CRC64 checking is requested for the upload.
            request.setCRC64(OSSRequest.CRC64Config.YES);
            //存储上一次的进度百分比
            final AtomicInteger progressPercent = new AtomicInteger(0);
            // 设置进度回调
            request.setProgressCallback((request1, currentSize, totalSize) -> {
                // For example, 512 of 2048 bytes gives (100*512)/2048 = 25. The bar is only
                // updated when the whole-percent value changes, so repeated callbacks within one
                // percent cost nothing.
                int uploadProgress = (int) ((100 * currentSize) / totalSize);
                if (uploadProgress != progressPercent.get()) {
                    progressPercent.set(uploadProgress);
                    progressBar.setProgress(uploadProgress);
                }
            });
            oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // Forces the bar to 100 before posting what 1, which leads handleMessage to
                    // call submitVerify for the photos.
                    progressBar.setProgress(100);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // A service exception's text replaces the client one when both are present, so
                    // only the last is included in the final log line.
                    String info = "";
                    if (clientExcepion != null) {
                        LogUtils.e("CXC_CircleVerify", "clientExcepion：本地异常如网络异常等");
                        info = clientExcepion.toString();
                    }
                    if (serviceException != null) {
                        LogUtils.e("CXC_CircleVerify", "ErrorCode" + serviceException.getErrorCode());
                        LogUtils.e("CXC_CircleVerify", "RequestId" + serviceException.getRequestId());
                        LogUtils.e("CXC_CircleVerify", "HostId" + serviceException.getHostId());
                        LogUtils.e("CXC_CircleVerify", "RawMessage" + serviceException.getRawMessage());
                        info = serviceException.toString();
                    }
                    LogUtils.e("CXC_CircleVerify", "onFailure" + info);
                    // Dismissal and the toast run on the UI thread; the popup closes and no
                    // submission is made for this attempt.
                    CircleVerifyActivity.this.runOnUiThread(() -> {
                        uploadPopup.dismiss();
                        ToastUtils.shortMessage(CircleVerifyActivity.this, "图片上传失败", false);
                    });
                }
            });
        }else {
            // Integer division gives each finished file an equal step: 3 images step 33, so the
            // bar shows 33 and 66, then is set to 100 on the last. With 7 images the step is 14,
            // so the last step would reach 98 before that final set.
            final int progress = 100 / selectedImages.size();
            for (int i = 0; i < selectedImages.size(); i++) {
                String oosKey = "app/report/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
                uploadedUrls.add(ServerUrls.address("/media-0/", "https://media-0.storage.example/") + oosKey);
                PutObjectRequest request;
                if (selectedImages.get(i) instanceof Uri) {
                    request = new PutObjectRequest("media-0", oosKey, (android.net.Uri) selectedImages.get(i));
                }else {
                    request = new PutObjectRequest("media-0", oosKey, (String) selectedImages.get(i));
                }

                request.setCRC64(OSSRequest.CRC64Config.YES);
                oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Only successes are counted, so once any upload fails the count never
                        // reaches the total and what 1 is not posted for this attempt.
                        int nowCount = uploadCounter.incrementAndGet();
                        progressBar.setProgress(progress * nowCount);
                        // Compared with the current size of selectedImages, the same count that
                        // set how many uploads were started.
                        if (nowCount == selectedImages.size()) {
                            progressBar.setProgress(100);
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        String info = "";
                        if (clientExcepion != null) {
                            LogUtils.e("CXC_CircleVerify", "clientExcepion：本地异常如网络异常等");
                            info = clientExcepion.toString();
                        }
                        if (serviceException != null) {
                            LogUtils.e("CXC_CircleVerify", "ErrorCode" + serviceException.getErrorCode());
                            LogUtils.e("CXC_CircleVerify", "RequestId" + serviceException.getRequestId());
                            LogUtils.e("CXC_CircleVerify", "HostId" + serviceException.getHostId());
                            LogUtils.e("CXC_CircleVerify", "RawMessage" + serviceException.getRawMessage());
                            info = serviceException.toString();
                        }
                        LogUtils.e("CXC_CircleVerify", "onFailure" + info);
                        // Each failing file runs this block separately, dismissing the popup and
                        // showing the failure toast.
                        CircleVerifyActivity.this.runOnUiThread(() -> {
                            uploadPopup.dismiss();
                            ToastUtils.shortMessage(CircleVerifyActivity.this, "图片上传失败", false);
                        });
                    }
                });
            }
        }
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_verify_circle);
        // Routing the left arrow to this activity sends its clicks into onClick.
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_verify_circle, topBar, true);
    }
}
