/*
 * Takes an import code typed by the user, posts it to the course-schedule check-code URL and, on a
 * successful answer, opens CircleCoursePreviewActivity with the returned course info. onClick
 * validates the input, requestCourseInfo sends the request and stores courseInfo from the
 * response, and message 0 hands off to handleMessage, which launches the preview through the
 * result launcher. When the preview returns result code 1 with isRefresh true, this screen
 * finishes too.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Space;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.ui.ClickEventTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleCoursePasswordActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "CXC_CircleCoursePassword";
	
	public FixedLineHeightEditText passwordEdit;
	/**
	 * Filled only from a code-200 response that carries a content object; read by handleMessage,
	 * which treats an empty value as a failure.
	 */
	public String courseInfo;
	
	public ActivityResultLauncher<Intent> resultLauncher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_tools_course_password);
		edgeToEdge();
		
		initViews();
	}
	
	public void edgeToEdge() {
		Space spaceView = findViewById(R.id.space_password_course_circle);
		applyInsetsWithAssist(R.id.edgeToEdge_password_course_circle, spaceView, false);
	}
	
	private void initViews() {
		AppCompatImageView backView = findViewById(R.id.back_password_course_circle);
		passwordEdit = findViewById(R.id.contentEdit_password_course_circle);
		AppCompatButton confirmView = findViewById(R.id.confirm_password_course_circle);
		
		backView.setOnClickListener(this);
		// Unlike the back button, the confirm button's listener is a ClickEventTracker built on
		// this activity, not the activity itself.
		confirmView.setOnClickListener(new ClickEventTracker(this));
		
		// 初始化 ActivityResultLauncher
		resultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			(ActivityResult result) -> {
				// Code 1 is a custom value, not RESULT_OK (which is -1), so the preview has to set
				// exactly 1; any other result, or isRefresh false, leaves this screen open.
				if (result.getResultCode() == 1 && result.getData() != null) {
					Intent data = result.getData();
					boolean isRefresh = data.getBooleanExtra("isRefresh", false);
					if (isRefresh) {
						finish();
					}
				}
			}
		);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_password_course_circle) {
			finish();
		} else if (view.getId() == R.id.confirm_password_course_circle) {
			String content = EditTextUtils.getEditString(passwordEdit);
			// Empty input stops here with a toast and sends no request.
			if (TextUtils.isEmpty(content)) {
				ToastUtils.shortMessage(this, "口令不能为空", false);
			} else requestCourseInfo(content);
		}
	}
	
	public final void requestCourseInfo(String importCode) {
		LoadingManager.show(this, null);
		
		// The holder is handed to post before its callback is assigned below; responses reach this
		// screen through holder.callback.
		RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
		// 制备请求参数
		Map<String, String> map = new HashMap<>();
		map.put("importCode", importCode);
		// 发送请求
		RequestHelper.post(this, holder, map, ServerUrls.courseScheduleCheckCodeUrl, TAG);
		// 请求回调
		holder.callback = new BaseCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.optInt("code");
					String msg = json.optString("message");
					
					// Only code 200 counts as success and any other code shows the server's
					// message; a 200 without a content object shows nothing and opens no page.
					if (code == 200) {
						JSONObject content = json.optJSONObject("content");
						if (content != null) {
							// optString yields an empty string when courseInfo is missing, which
							// handleMessage then reports as a network error.
							courseInfo = content.optString("courseInfo");
							// 显示导入页面
							handler.sendEmptyMessage(0);
						}
					} else {
						ToastUtils.shortMessage(CircleCoursePasswordActivity.this, msg, false);
					}
				} catch (JSONException e) {
					// A malformed body is logged and the user sees a generic network message.
					LogUtils.e(TAG, "JSONException: " + e.getMessage());
					ToastUtils.shortMessage(CircleCoursePasswordActivity.this, "网络异常，请稍后再试~");
				}
			}
			
			@Override
			public void onFinish() {
				// Dismisses the loading dialog shown at the start of requestCourseInfo.
				LoadingManager.dismiss();
			}
		};
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			if (TextUtils.isEmpty(courseInfo)) {
				ToastUtils.shortMessage(this, "网络异常，请稍后再试~");
			} else {
				// 显示 课程概览 页面，将 courseInfo 传入
				Intent intent = new Intent(this, CircleCoursePreviewActivity.class);
				intent.putExtra("courseInfo", courseInfo);
				resultLauncher.launch(intent);
			}
		}
		return false;
	}
}
