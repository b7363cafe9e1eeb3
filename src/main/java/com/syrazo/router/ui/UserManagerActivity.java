/*
 * Shows the saved accounts, stored as a JSON array under the "app_user" preference, as one
 * inflated row each. It lets the user pick the active account, remove entries in an edit mode, or
 * drop the active account. refresh rebuilds every row from preferences on each resume and after
 * each write. The field list mirrors those rows by position, so row i and list.get(i) must
 * describe the same account. A row tapped outside edit mode becomes the only entry with "use" set
 * to "1".
 */
package com.syrazo.router.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.izy.preference.PreferencesUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.util.JsonHelper;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class UserManagerActivity extends RouterActivity implements View.OnClickListener {
	private Button btnClick;
	private LinearLayout llinInfo;
	private LinearLayout llin_exit;
	/**
	 * Parsed copy of the stored accounts, kept index-aligned with the children of llinInfo. It is
	 * reassigned by refresh, delete() and row selection.
	 */
	private LinkedList<LinkedHashMap<String, String>> list;
	/**
	 * True while rows show delete markers. Row taps check it, so they do nothing while editing.
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manager_activity);
		llinInfo = (LinearLayout) findViewById(R.id.llin_info);
		btnClick = (Button) findViewById(R.id.btn_click);
		llin_exit = (LinearLayout) findViewById(R.id.llin_exit);
		btnClick.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume makes accounts added in AddUserActivity appear on return.
		refresh();
	}

	public void backOnclick(View v) {
		finish();
	}

	public void refresh() {
		// changeStyle decides the mode from this label, not from isEdit, so resetting it makes the
		// next press enter edit mode.
		btnClick.setText("编辑");
		if (llinInfo != null)
			llinInfo.removeAllViews();
		llin_exit.setVisibility(View.VISIBLE);
		btnClick.setVisibility(View.VISIBLE);
		// 读取当前有多少个用户数据
		String userInfo = PreferencesUtils.getString("app_user", null);
		// A missing preference and an empty array both hide the edit and exit controls, because
		// there is nothing to act on.
		if (userInfo != null) {
			list = JsonHelper.getSetList(userInfo);
			if (list.isEmpty()) {
				llin_exit.setVisibility(View.GONE);
				btnClick.setVisibility(View.GONE);
			} else {
				int len = list.size();
				for (int i = 0; i < len; i++) {
					LinkedHashMap<String, String> map = list.get(i);

					View view = LayoutInflater.from(this).inflate(R.layout.user_manager_item, null);
					LinearLayout llin = (LinearLayout) view.findViewById(R.id.llin_info);
					// The first row keeps the layout's own background, and each later row gets the
					// center-row drawable.
					if (i > 0) {
						llin.setBackgroundResource(R.drawable.setting_row_center_normal);
					}

					ImageView imgMark = (ImageView) view.findViewById(R.id.img_mark);
					imgMark.setVisibility(View.GONE);
					Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
					btnDelete.setVisibility(View.GONE);
					ImageView imgUserMark = (ImageView) view.findViewById(R.id.img_userMark);
					TextView txtName = (TextView) view.findViewById(R.id.txt_name);
					txtName.setText(map.get("name"));
					String use = map.get("use");
					// An entry counts as active only when "use" trims to "1"; a missing key means
					// inactive.
					if (use != null && use.trim().equals("1")) {
						imgUserMark.setVisibility(View.VISIBLE);
					} else {
						imgUserMark.setVisibility(View.GONE);
					}
					// The captured index matches the row's position only until rows are removed,
					// which is why each save calls refresh.
					view.setOnClickListener(new ChangeUserOnClickListener(llinInfo, i));
					llinInfo.addView(view);
				}
			}
		} else {
			llin_exit.setVisibility(View.GONE);
			btnClick.setVisibility(View.GONE);
		}

	}

	public void delete(View v) {
		// On confirmation the entry marked active is removed from storage and the rows are
		// rebuilt.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("你是否要退出当前帐号");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserManagerActivity.this.delete();
				refresh();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Rereads storage and keeps only inactive entries, writing back just their "name". For
	 * example, [{a, use 1}, {b, use 0}] becomes [{name b}], which leaves no active account.
	 */
	private void delete() {
		String userInfo = PreferencesUtils.getString("app_user", null);
		if (userInfo != null) {
			JSONArray array = new JSONArray();
			list = JsonHelper.getSetList(userInfo);
			int len = list.size();
			for (int i = 0; i < len; i++) {
				LinkedHashMap<String, String> map = list.get(i);
				String use = map.get("use");
				if (use == null || !use.trim().equals("1")) {
					String name = map.get("name");
					JSONObject obj = new JSONObject();
					obj.put("name", name);
					array.add(obj);
				}
			}
			PreferencesUtils.setString("app_user", array.toString());
		}
	}

	public void addUser(View v) {
		startActivity(new Intent(this, AddUserActivity.class));
	}

	// 改变样式
	private void changeStyle(Button v) {
		// The label "完成" means edit mode is on, so this branch leaves it and persists the list.
		if (v.getText().toString().equals("完成")) {
			isEdit = false;
			v.setText("编辑");
			JSONArray array = new JSONArray();
			for (int i = 0; i < llinInfo.getChildCount(); i++) {
				View view = llinInfo.getChildAt(i);
				ImageView imgMark = (ImageView) view.findViewById(R.id.img_mark);
				Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
				ImageView imgUserMark = (ImageView) view.findViewById(R.id.img_userMark);
				imgMark.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				if (list != null && !list.isEmpty()) {
					LinkedHashMap<String, String> map = list.get(i);
					// Each entry is copied with all its keys, unlike delete(). A null or empty
					// entry returns at once, which skips both the save and the refresh.
					if (map != null && !map.isEmpty()) {
						String use = map.get("use");
						if (use != null && use.trim().equals("1")) {
							imgUserMark.setVisibility(View.VISIBLE);
						} else {
							imgUserMark.setVisibility(View.GONE);
						}
						JSONObject obj = new JSONObject();
						for (Map.Entry<String, String> entry : map.entrySet()) {
							obj.put(entry.getKey(), entry.getValue());
						}
						array.add(obj);
					} else {
						return;
					}
				}
			}
			// Saving makes the deletions done in edit mode permanent. refresh then rebuilds the
			// rows so every listener index matches its position again.
			PreferencesUtils.setString("app_user", array.toString());
			refresh();
		} else {
			isEdit = true;
			v.setText("完成");
			for (int i = 0; i < llinInfo.getChildCount(); i++) {
				View view = llinInfo.getChildAt(i);
				ImageView imgMark = (ImageView) view.findViewById(R.id.img_mark);
				imgMark.setVisibility(View.VISIBLE);
				// Each row starts with its delete button hidden. The counter handed to
				// MyOnClickListener starts at 1, so the first tap reveals the button.
				imgMark.setBackgroundResource(R.drawable.user_manager_deleteclick_icon);
				Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
				btnDelete.setOnClickListener(new MyDeleteOnClickListener(view, llinInfo, i));
				ImageView imgUserMark = (ImageView) view.findViewById(R.id.img_userMark);
				imgMark.setOnClickListener(new MyOnClickListener(btnDelete, 1, imgMark));
				imgUserMark.setVisibility(View.GONE);
			}
		}
	}

	// 获取删除按钮显示/隐藏的动画
	private Animation getAnimationToDeleteButton(boolean isShow) {
		Animation scaleAnimation;
		if (isShow) {
			// Only the width scales, between 10% and full size. With the default pivot at the left
			// edge, the button grows or shrinks from that side over 200 ms.
			scaleAnimation = new ScaleAnimation(0.1f, 1f, 1f, 1f);
		} else {
			scaleAnimation = new ScaleAnimation(1f, 0.1f, 1f, 1f);
		}
		scaleAnimation.setDuration(200);
		return scaleAnimation;
	}

	private class MyOnClickListener implements View.OnClickListener {
		private View v;
		private int mark;
		private ImageView imgMark;

		public MyOnClickListener(View v, int mark, ImageView imgMark) {
			this.v = v;
			this.mark = mark;
			this.imgMark = imgMark;
		}

		@Override
		public void onClick(View v) {
			// The counter's parity picks the state. Starting at 1, the first tap gives 2 (even:
			// show with the alternate icon), and the next gives 3 (odd: hide).
			mark++;
			if (mark % 2 == 0) {
				imgMark.setBackgroundResource(R.drawable.user_manager_deleteclick_icon1);
				this.v.startAnimation(getAnimationToDeleteButton(true));
				this.v.setVisibility(View.VISIBLE);
			} else {
				imgMark.setBackgroundResource(R.drawable.user_manager_deleteclick_icon);
				this.v.startAnimation(getAnimationToDeleteButton(false));
				this.v.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_click:
			changeStyle(btnClick);
			break;
		default:
			break;
		}
	}

	private class MyDeleteOnClickListener implements View.OnClickListener {
		private View view;
		private LinearLayout llinInfo;
		private int index;

		public MyDeleteOnClickListener(View view, LinearLayout llinInfo, int index) {
			this.view = view;
			this.llinInfo = llinInfo;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (llinInfo != null) {
				// The row and its list entry are removed at the same index. Setting the label to
				// "编辑" makes changeStyle take its enter-edit branch, which re-binds every listener
				// with the current positions. Nothing is saved until "完成" is pressed.
				llinInfo.removeView(view);
				UserManagerActivity.this.list.remove(index);
				btnClick.setText("编辑");
				changeStyle(btnClick);
			}
		}
	}

	private class ChangeUserOnClickListener implements View.OnClickListener {
		private LinearLayout llinInfo;
		private int index;

		public ChangeUserOnClickListener(LinearLayout llinInfo, int index) {
			this.llinInfo = llinInfo;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Every row is rewritten from its on-screen name, with "use" "1" only for the tapped
			// position and "0" for the rest. Any other stored keys are dropped.
			if (llinInfo != null && llinInfo.getChildCount() > 0) {
				if (!isEdit) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < llinInfo.getChildCount(); i++) {
						View view = llinInfo.getChildAt(i);
						TextView txtName = (TextView) view.findViewById(R.id.txt_name);
						JSONObject obj = new JSONObject();
						obj.put("name", txtName.getText().toString());
						ImageView imgUser = (ImageView) view.findViewById(R.id.img_userMark);
						if (i == index) {
							imgUser.setVisibility(View.VISIBLE);
							obj.put("use", "1");
						} else {
							imgUser.setVisibility(View.GONE);
							obj.put("use", "0");
						}
						array.add(obj);
					}
					PreferencesUtils.setString("app_user", array.toString());
					// 编辑 then 完成 saves this list, so it takes the switch too.
					list = JsonHelper.getSetList(array.toString());
				}
			}
		}
	}
}
