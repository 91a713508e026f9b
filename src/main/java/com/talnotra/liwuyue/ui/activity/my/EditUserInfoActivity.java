/*
 * A single-field editor that sets up its input from the "type" extra (nickname, phone, qq, wechat
 * or introduction). On Complete it checks the trimmed text, then returns it to the caller as
 * "returnValue" with RESULT_OK. initDatas reads type, content and title from the extras and sets
 * the input type, hint and length cap. The click listener applies per-type minimum-length or
 * phone-format checks before finishing.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;

public class EditUserInfoActivity extends BaseActivity {

	/**
	 * Picks both the input setup and the validation. An absent or unknown type gets no setup and
	 * only the empty check, which leaves toastText null.
	 */
	private String type;
	/** 应该显示的内容 */
	private String content;
	private EditText inputEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_edit_user_info);
	}

	@Override
	protected void findViews() {
		super.findViews();
		inputEt = (EditText) findViewById(R.id.et_input);
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		isCountPage = true;
		
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("type")) {
			type = bundle.getString("type");
		}
		if (bundle.containsKey("content")) {
			content = bundle.getString("content");
			// The previous value is prefilled so the user edits it rather than retyping it.
			inputEt.setText(content);
		}
		
		String title = null;
		if (bundle.containsKey("title")) {
			title = bundle.getString("title");
		}
		// The default title is used when the "title" extra is missing or empty.
		if (StringUtils.isEmpty(title)) {
			title = "编辑个人资料";
		}
		setCurrentTitle(title);
		
		if (bundle.containsKey("content")) {
			content = bundle.getString("content");
		}
		
		if (!StringUtils.isEmpty(type)) {
			if (StringUtils.equals("nickname", type)) {
				inputEt.setInputType(InputType.TYPE_CLASS_TEXT);
				inputEt.setHint("请输入昵称");
				// setFilters replaces any existing filters with a 16-character cap. The cursor is
				// then moved to the end of the prefilled nickname.
				inputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
				if (!StringUtils.isEmpty(content)) {
					inputEt.setSelection(content.length());
				}
			} else if (StringUtils.equals("phone", type)) {
				inputEt.setInputType(InputType.TYPE_CLASS_PHONE);
				inputEt.setHint("请输入手机号码");
			} else if (StringUtils.equals("qq", type)) {
				inputEt.setInputType(InputType.TYPE_CLASS_PHONE);
				inputEt.setHint("请输入QQ号");
				// QQ uses the phone keypad class with the same 16-character cap, but, unlike
				// phone, no format check happens later.
				inputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			} else if (StringUtils.equals("wechat", type)) {
				inputEt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				inputEt.setHint("请输入微信号");
				inputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			} else if (StringUtils.equals("introduction", type)) {
				inputEt.setText(content);
				// Introduction keeps the layout's input type and only gets a 100-character cap.
				inputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
			}
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces counts as empty and gets
				// the per-type "please enter" toast.
				String inputContent = inputEt.getText().toString().trim();
				if (StringUtils.isEmpty(inputContent)) {
					String toastText = null;
					if (StringUtils.equals("nickname", type)) {
						toastText = "请输入昵称！";
					} else if (StringUtils.equals("phone", type)) {
						toastText = "请输入手机号码！";
					} else if (StringUtils.equals("qq", type)) {
						toastText = "请输入QQ号！";
					} else if (StringUtils.equals("wechat", type)) {
						toastText = "请输入微信号！";
					} else if (StringUtils.equals("introduction", type)) {
						toastText = "请输入自我介绍！";
					}
					ToastUtils.shortToast(EditUserInfoActivity.this, toastText);
					return;
				} else {
					// 验证长度
					// 验证手机格式
					if (StringUtils.equals("nickname", type) && StringUtils.length(inputContent) < 2) {
						ToastUtils.shortToast(EditUserInfoActivity.this, "昵称太短了，至少2个字哦！");
						return;
					} else if (StringUtils.equals("phone", type)) {
						if (!StringUtils.isMobileNo(inputContent)) {
							ToastUtils.shortToast(EditUserInfoActivity.this, "手机号码格式不正确！");
							return;
						}
					} else if (StringUtils.equals("qq", type) && StringUtils.length(inputContent) < 5) {
						ToastUtils.shortToast(EditUserInfoActivity.this, "请再次确认，QQ长度至少5位！");
						return;
					} else if (StringUtils.equals("wechat", type) && StringUtils.length(inputContent) < 3) {
						ToastUtils.shortToast(EditUserInfoActivity.this, "请再次确认，微信长度至少3位！");
						return;
					} else if (StringUtils.equals("introduction", type) && StringUtils.length(inputContent) < 5) {
						ToastUtils.shortToast(EditUserInfoActivity.this, "多说几句吧，至少5个字哦！");
						return;
					}
				}

				// The trimmed text that passed the checks goes back to the caller; the activity
				// then closes.
				Intent intent = new Intent();
				intent.putExtra("returnValue", inputContent);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
