/*
 * Lets the user add a new delivery address or edit an existing one. onCreate reads showDefault,
 * isEdit and the AddressBean from the launching intent, binds the views, then posts message 0 so
 * handleMessage fills the form. The initial fill, every text edit and every region pick rerun
 * updateSubmitState, which enables submitting only when the form is complete. Submitting posts the
 * fields and up to three region codes to the add or alter endpoint. A 200 reply replaces the
 * address and posts message 1, which shows a toast and returns isRefresh to the caller.
 */
package com.eldenor.semiknow.core.mine.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.AddressBean;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.PopupAddressSelect;
import com.eldenor.semiknow.view.SwitchCompatMinWidth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.dialog.LoadingManager;
import com.lxj.xpopup.XPopup;
import androidx.core.content.ContextCompat;

// 地址编辑页面（新增/编辑地址）
public class AddressEditActivity extends BaseActivity implements View.OnClickListener {

    // 地区选择未选中时的提示文本
    public final String regionHint = "选择省市区";

    // 视图组件
    public AppCompatTextView cityText;                 // 城市选择显示
    public FixedLineHeightEditText detailEdit,         // 详细地址
            consigneeEdit,  phoneEdit;                               // 收件人、手机号
    public LinearLayout defaultItem;                   // 默认地址选项容器
    public SwitchCompatMinWidth defaultSwitch;         // 默认地址开关
    public AppCompatButton submitButton;               // 提交按钮

    // 状态变量
    public String selectedRegion = ""; // 已选地区
    /**
     * In edit mode this holds the address from the intent. The region popup reads its regional
     * records, and each selection overwrites them. After a successful save it is replaced by the
     * server's parsed content.
     */
    public AddressBean address;         // 地址Bean（新增/编辑共用）
    /**
     * Also sets the switch state in new mode: when the default option is hidden the switch starts
     * checked, so the address is sent with defaultAddress 1.
     */
    public boolean showDefault = true;  // 是否显示默认地址选项
    public boolean editMode = false;    // 是否编辑模式


    /**
     * 全面屏适配
     */
    public void edgeToEdge() {
        Space space = findViewById(R.id.space_edit_address);
        applyInsetsWithAssist(R.id.edgeToEdge_edit_address, space, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        // Runs after setContentView because it looks up views in the inflated layout.
        edgeToEdge();
        // 初始化数据和视图
        showDefault = getIntent().getBooleanExtra("showDefault", true);
        // If the extras are missing, the defaults mean new mode with the default-address option
        // shown.
        editMode = getIntent().getBooleanExtra("isEdit", false);
        // Read in both modes, because buildRegionPopup and submitAddress use its regional records
        // whether or not isEdit is set.
        address = getIntent().getParcelableExtra("data_address");
        initViews();
    }

    // 初始化视图组件及事件
    private void initViews() {
        // 绑定控件
        AppCompatImageView backView = findViewById(R.id.back_edit_address);
        cityText = findViewById(R.id.titleItem_edit_address);
        detailEdit = findViewById(R.id.content_edit_address);
        consigneeEdit = findViewById(R.id.name_edit_address);
        phoneEdit = findViewById(R.id.phone_edit_address);
        defaultItem = findViewById(R.id.addressDefaultItem_edit_address);
        defaultSwitch = findViewById(R.id.addressDefaultSwitch_edit_address);
        submitButton = findViewById(R.id.upData_edit_address);

        // 点击事件
        backView.setOnClickListener(this);
        cityText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 输入框监听和状态刷新
        addTextWatchers();
        // The first call happens before any region is chosen, so the button starts disabled and
        // the city text takes the hint colour; message 0 calls it again after the fill.
        updateSubmitState();

        // 触发handler初始化数据
        handler.sendEmptyMessage(0);
    }

    // 处理异步消息
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                // 初始化视图数据
                if (editMode) {
                    // 编辑模式：填充已有数据
                    selectedRegion = address.getAddressCityValue();
                    // selectedRegion mirrors the shown text so that updateSubmitState can tell a
                    // chosen region from the hint.
                    cityText.setText(selectedRegion);
                    String content = address.getDetailAddress();
                    // Stored text is cut before display, the detail to 100 characters and the
                    // consignee to 20. A 120-character address shows only characters 0 to 99, and
                    // that shortened text is what submitAddress later sends.
                    detailEdit.setText(content.length() > 100 ? content.substring(0, 100) : content);
                    String nameText = address.getConsignee();
                    consigneeEdit.setText(nameText.length() > 20 ? nameText.substring(0, 20) : nameText);
                    phoneEdit.setText(address.getPhone());
                    defaultSwitch.setChecked(address.isDefaultAddress());
                } else {
                    // 新增模式：默认值
                    cityText.setText(regionHint);
                    // New mode leaves selectedRegion empty, so the form stays invalid until a
                    // region is picked. The switch starts unchecked when the option is visible and
                    // checked when it is hidden.
                    defaultSwitch.setChecked(!showDefault);
                }
                // 默认地址选项显示控制
                defaultItem.setVisibility(showDefault ? View.VISIBLE : View.GONE);
                // In new mode no EditText is set, so no watcher fires; this call refreshes the
                // button and the city colour.
                updateSubmitState();
                break;
            case 1:
                // 提交成功处理
                ToastUtils.shortMessage(this, "保存成功", true);
                // Reached only through the message onSuccess posts, so the toast and finish run
                // from the handler rather than inside the network callback.
                returnResultAndFinish();
                break;
        }
        return false;
    }

    // 添加输入框文本监听
    public final void addTextWatchers() {
        // 通用文本监听
        detailEdit.addTextChangedListener(new TextWatcher() {
            // All three watchers act only in afterTextChanged, so any change re-evaluates the
            // form, including setText during the fill.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 刷新提交按钮状态
                updateSubmitState();
            }
        });
        consigneeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 刷新提交按钮状态
                updateSubmitState();
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 刷新提交按钮状态
                updateSubmitState();
            }
        });
    }


    // 更新提交按钮状态和城市颜色（根据输入完整性）
    public final void updateSubmitState() {
        // 判断条件：已选地区有效、详细地址/收货人非空，且手机号11位
        boolean valid = !TextUtils.isEmpty(selectedRegion)
                && !TextUtils.equals(selectedRegion, regionHint)
                && !EditTextUtils.isEditEmpty(detailEdit) // 详细地址
                && !EditTextUtils.isEditEmpty(consigneeEdit) // 收货人
                && EditTextUtils.getEditString(phoneEdit).length() == 11; // 手机号
        // 更新城市文本颜色（提示态/已选态）
        int cityColor;
        // Uses the same region test as valid. A phone of 10 characters keeps the button disabled
        // and 11 enables it, because only the length is checked.
        if (TextUtils.isEmpty(selectedRegion) || TextUtils.equals(selectedRegion, regionHint)) {
            cityColor = ContextCompat.getColor(this, R.color.fontColor_black3); // 提示文本色
        } else {
            cityColor = ContextCompat.getColor(this, R.color.fontColor_black1); // 已选文本色
        }
        // 更新城市文本颜色
        cityText.setTextColor(cityColor);
        // 更新按钮启用状态
        submitButton.setEnabled(valid);
    }


    // 视图点击事件处理
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back icon, the city text and the submit button are registered to this listener
        // in initViews.
        if (id == R.id.back_edit_address) {
            // 返回/取消
            // 退出
            finish();
        } else if (id == R.id.titleItem_edit_address) {
            // 地区选择
            PopupAddressSelect addressPopup = buildRegionPopup();
            // A new popup is built and shown on every tap of the city text.
            new XPopup.Builder(this)
                    .isDestroyOnDismiss(true)
                    .asCustom(addressPopup)
                    .show();
        } else if (id == R.id.upData_edit_address) {
            // 提交按钮
            submitAddress();
        }
    }

    // 构建地区选择弹窗
    @NonNull
    public final PopupAddressSelect buildRegionPopup() {
        // The popup is given the address's current regional records.
        PopupAddressSelect addressPopup = new PopupAddressSelect(this, address.getRegionalRecords());
        addressPopup.setOnAddressSelectedListener(addressBeans -> {
            // A null or empty selection is ignored, so the previous region and button state stay
            // as they were.
            if (addressBeans != null && !addressBeans.isEmpty()) {
                // 更新地址Bean和选中的地区文本
                address.setRegionalRecords(addressBeans);
                // The region text is derived from the records just stored, and selectedRegion
                // mirrors it so the validity check sees the new value.
                selectedRegion = address.getAddressCityValue();
                cityText.setText(selectedRegion);
                updateSubmitState();
            }
        });
        return addressPopup;
    }

    // 提交地址（新增/编辑）
    public final void submitAddress() {
        // The loading indicator is dismissed in the callback's onFinish below.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        // Only edit mode sends id; together with the chosen URL, this separates an update from an
        // add.
        if (editMode) {
            map.put("id", address.getId());
        }
        map.put("detailAddress", EditTextUtils.getEditString(detailEdit)); // 详细地址
        map.put("consignee", EditTextUtils.getEditString(consigneeEdit)); // 收货人
        map.put("phone", EditTextUtils.getEditString(phoneEdit)); // 手机号
        // The switch is sent as 1 or 0. In new mode with the option hidden it is checked, so the
        // value is 1.
        map.put("defaultAddress", defaultSwitch.isChecked() ? 1 : 0); // 是否默认

        // 地区编码（根据地址列表层级填充）
        map.put("zeroLevel", address.getRegionalRecords().isEmpty() ? "" : address.getRegionalRecords().get(0).getCode());
        // Each level gets a code only if the list reaches that depth, otherwise an empty string.
        // For example, two records give zeroLevel and oneLevel their codes and twoLevel "", and an
        // empty list gives three empty strings.
        map.put("oneLevel", address.getRegionalRecords().size() > 1 ? address.getRegionalRecords().get(1).getCode() : "");
        map.put("twoLevel", address.getRegionalRecords().size() > 2 ? address.getRegionalRecords().get(2).getCode() : "");

        // 发送请求（根据模式选择接口）
        RequestHelper.post(this, holder,  map,
                editMode ? ServerUrls.alterAddressUrl : ServerUrls.addUserAddressUrl, "CXC_AddressEdit");

        // The response handling sits on the holder passed to post; onFinish dismisses the
        // indicator shown at the top of this method.
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String text) {
                try {
                    JSONObject dataJson = new JSONObject(text);
                    int code = dataJson.optInt("code");
                    String bodyString = dataJson.optString("content");
                    String message = dataJson.optString("message");
                    // Only code 200 counts as success. Any other code shows the server's message
                    // field and leaves the page open for another try.
                    if (code == 200) {
                        Gson gson = new Gson();
                        // The content field is parsed into a new AddressBean that replaces the
                        // current one, and finishing is posted as message 1 rather than done here.
                        address = gson.fromJson(bodyString, AddressBean.class);
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.shortMessage(AddressEditActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; no toast appears and the page
                    // stays open.
                    LogUtils.e("CXC_AddressEdit", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    // 返回结果并结束页面（通知调用方刷新）
    private void returnResultAndFinish() {
        Intent data = new Intent();
        data.putExtra("isRefresh", true);
        // The caller has to match result code 1, which is not RESULT_OK (-1), and read the
        // isRefresh flag from the returned data.
        setResult(1, data);
        finish();
    }
}
