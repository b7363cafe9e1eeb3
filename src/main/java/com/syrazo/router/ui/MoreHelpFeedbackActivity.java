/*
 * Collects feedback text, a name and a contact and posts them as JSON to the AddFeedback endpoint.
 * onSubmitClick validates first: the content must be non-empty, and the contact may be blank or
 * else must pass the phone or email check; only then does submit build the request. A TextWatcher
 * on the content field keeps the remaining-character hint current and cuts the input back once it
 * passes 200 characters. The server reply is parsed as JsonResponse, and only a non-null reply
 * with IsError false counts as success.
 */
package com.syrazo.router.ui;

import android.izy.util.ValidatorUtils;
import android.izy.util.parse.GsonUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.ui.phone.settings.upgrade.JsonResponse;
import com.syrazo.router.http.HttpJsonRequest;
import com.syrazo.router.http.HttpManager;
import com.syrazo.router.ui.file.utils.ViewEffect;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreHelpFeedbackActivity extends RouterActivity {

	// 反馈
	private EditText edtFeedbackContent, edtFeedbackName, edtFeedbackContact;
	private TextView txtFeedbackFaceCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_tab_more_about_feedback);
		initViews();
	}

	public void onSubmitClick(View view) {
		try {
			if (ValidatorUtils.isEmpty(edtFeedbackContent.getText().toString())) { // 验证是否为空
				ViewEffect.showToast(this, "请输入您反馈的内容!");
			} else {
				String feedbackContact = edtFeedbackContact.getText().toString();
				// A blank contact is allowed: "   " trims to empty and submits, while "abc" fails
				// both checks and shows the format toast.
				if (feedbackContact == null || feedbackContact.trim().equals("")) {
					submit();
				} else if (ValidatorUtils.isMobilePhone(feedbackContact)) {
					submit();
				} else if (ValidatorUtils.isEmail(feedbackContact)) {
					submit();
				} else {
					ViewEffect.showToast(this, "您输入的手机或邮箱格式不正确");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ViewEffect.showToast(this, "无法连接到网络，请检查网络配置");
		}
	}

	public void onSubmitBack(View view) {
		finish();
	}

	private void initViews() {
		edtFeedbackContent = (EditText) findViewById(R.id.edt_feedback_content);
		edtFeedbackName = (EditText) findViewById(R.id.edt_feedback_name);
		edtFeedbackContact = (EditText) findViewById(R.id.edt_feedback_contact);
		txtFeedbackFaceCount = (TextView) findViewById(R.id.txt_feedback_face_count);

		// 实时监听输入文字
		TextWatcher renameTextWatcher = new TextWatcher() {
			private boolean isEdit = true;
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s; // 记录当前输入的文字
			}

			public void afterTextChanged(Editable s) { // 输入后的字符变量的获取和逻辑处理
				selectionStart = edtFeedbackContent.getSelectionStart();
				selectionEnd = edtFeedbackContent.getSelectionEnd();
				// temp is the full current text, so the hint counts down from 200: 150 characters
				// shows 50 left.
				if (temp.length() <= 200) {
					txtFeedbackFaceCount.setHint("你还可以输入" + (200 - temp.length()) + "字");
				} else {
					// Over the limit, this removes the character before the cursor together with
					// any selection, which undoes the latest typed character. setText then fires
					// this watcher again with the shorter text, which updates the hint.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					edtFeedbackContent.setText(s);
					edtFeedbackContent.setSelection(tempSelection);// 恢复光标位置
					edtFeedbackContent.setHint("你已经输入最多200字");
				}
			}
		};

		edtFeedbackContent.addTextChangedListener(renameTextWatcher);

	}

	private void submit() throws JSONException {
		HttpJsonRequest jsonRequest = new HttpJsonRequest(this);
		jsonRequest.setDialogShow();

		JSONObject data = new JSONObject();
		data.put("content", edtFeedbackContent.getText().toString());
		data.put("name", edtFeedbackName.getText().toString());
		data.put("contact", edtFeedbackContact.getText().toString());

		String url = HostSetting.url("http://cloud.router-vendor.example/route/CloudService.svc/AddFeedback");
		jsonRequest.execute(new String[] { "", "正在提交，请稍后..." }, url, data.toString(), new HttpManager.OnHttpCallBack() {

			@Override
			public void getHttpResult(String result) {
				JsonResponse response = GsonUtils.jsonDeserializer(result, JsonResponse.class);
				// A reply that fails to parse gives null and is treated the same as a
				// server-reported error.
				if (response != null && !response.IsError) {
					ViewEffect.showToast(MoreHelpFeedbackActivity.this, "发送成功，谢谢您的意见反馈");
				} else {
					ViewEffect.showToast(MoreHelpFeedbackActivity.this, "无法连接到网络，请检查网络配置");
				}
			}
		});
	}

}
