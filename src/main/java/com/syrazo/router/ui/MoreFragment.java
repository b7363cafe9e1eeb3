/*
 * Builds the settings tab: rows that open the account, favourites, gesture-lock and about screens,
 * a toggle for the jpjc_position preference, and a cache row. onActivityCreated fills the labels
 * from PreferencesUtils and the "pisentong" SharedPreferences. onStart runs UpdateTextTask, which
 * sums the file sizes under RouterApplication.CACHE_PATH into the shared field size. Clearing the
 * cache runs delTextTask, whose toast reads that same size, so it reports the total from the last
 * count rather than recounting.
 */
package com.syrazo.router.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.izy.preference.PreferencesUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.ui.file.FileFavoActivity;
import com.syrazo.router.ui.file.utils.Helper;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.util.JsonHelper;
import com.syrazo.router.widget.CustomProgressDialog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class MoreFragment extends Fragment implements OnClickListener {

	private Activity activity;
	private LayoutInflater inflater;
	private View layoutView;

	private SharedPreferences preferences;
	private CustomProgressDialog progressDialog = null;

	private TextView txtGestureLockSet,txtName;// 手势密码设置
	private ToggleButton tbtnJpjcPosition;
	private TextView txtCache, txtJpjcPosition;// 清除缓存
	private String gestureFlag;
	/**
	 * Byte total that fileCount writes on a background thread and both tasks' onPostExecute read.
	 * It is set to 0 only at the start of UpdateTextTask and after a clear that was over the
	 * threshold.
	 */
	long size = 0; // 缓存大小
	/**
	 * Threshold in bytes compared with size: below it, a clear reports that nothing needed
	 * clearing. It is also passed to Helper.formatSizeToMB when the count is shown.
	 */
	final static double CACHE_IGNORE_SIZE = 10485.76; // 忽略文件的大小

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		layoutView = inflater.inflate(R.layout.router_tab_more, null);
		// SetGestActivity writes the gestureFlag key to this same preferences file, so initUI
		// reflects its choice.
		preferences = activity.getSharedPreferences("pisentong", Context.MODE_PRIVATE);

		txtGestureLockSet = (TextView) layoutView.findViewById(R.id.txt_gestureLockSet);
		txtCache = (TextView) layoutView.findViewById(R.id.txt_cache);

		layoutView.findViewById(R.id.ltrow_user).setOnClickListener(this);
		layoutView.findViewById(R.id.ltrow_favourites).setOnClickListener(this);
		layoutView.findViewById(R.id.ltrow_rowGestureLock).setOnClickListener(this);
		layoutView.findViewById(R.id.ltrow_rowClearCache).setOnClickListener(this);
		layoutView.findViewById(R.id.jpjcPositionRow).setOnClickListener(this);
		layoutView.findViewById(R.id.ltrow_rowAbout).setOnClickListener(this);

		txtName = (TextView) layoutView.findViewById(R.id.txt_name);
		txtJpjcPosition = (TextView) layoutView.findViewById(R.id.txtJpjcPosition);
		tbtnJpjcPosition = (ToggleButton) layoutView.findViewById(R.id.tbtnJpjcPosition);
		tbtnJpjcPosition.setOnClickListener(this);
		return layoutView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so coming back from another screen recounts the cache; an AsyncTask
		// instance can execute only once, hence a new one each time.
		UpdateTextTask updateTextTask = new UpdateTextTask();
		updateTextTask.execute();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Defaults to true when the key was never stored; setJpjcPositionView writes the value
		// back, so the key exists after the first display.
		boolean jpjcPositionCheck = PreferencesUtils.getBoolean("jpjc_position", true);
		setJpjcPositionView(jpjcPositionCheck);

		//初始化用户帐号
		 txtName.setText("帐号管理");
		 // app_user holds a JSON array of account maps, and the first map whose "use" value trims
		 // to "1" supplies the shown name: [{"name":"a","use":"0"},{"name":"b","use":" 1"}] shows
		 // b. If no map is marked, the default label stays.
		 String user = PreferencesUtils.getString("app_user", null);
		 if(user != null){
			 LinkedList<LinkedHashMap<String, String>> list = JsonHelper.getArrayList(user);
				if (!list.isEmpty()) {
					for (LinkedHashMap<String, String> map : list) {
						String use = map.get("use");
						String newname = map.get("name");
						if(use != null && use.trim().equals(1+"")){
							txtName.setText(newname);
							break;
						}
					}
				}
		 }
		 initUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ltrow_user:
			startActivity(new Intent(activity, UserManagerActivity.class));
			break;
		case R.id.ltrow_favourites:
			Intent intent = new Intent();
			intent.setClass(activity, FileFavoActivity.class);
			startActivity(intent);
			break;

		case R.id.ltrow_rowGestureLock:
			Intent gestureLockSetItent = new Intent();
			gestureLockSetItent.setClass(activity, SetGestActivity.class);
			startActivity(gestureLockSetItent);
			break;
		case R.id.ltrow_rowClearCache:
			delTextTask delTask = new delTextTask();
			delTask.execute();
			break;
		case R.id.tbtnJpjcPosition:
			// The widget has already flipped its own state before this click, so its current value
			// is the new one.
			setJpjcPositionView(((ToggleButton) v).isChecked());
			break;
		case R.id.jpjcPositionRow:
			// A tap on the row itself inverts the toggle by hand.
			setJpjcPositionView(!tbtnJpjcPosition.isChecked());
			break;

		case R.id.ltrow_rowAbout:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(activity, MoreAboutActivity.class);
			startActivity(aboutIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * Persists the choice first, then updates the toggle and the label so all three agree.
	 */
	private void setJpjcPositionView(boolean isChecked) {
		PreferencesUtils.setBoolean("jpjc_position", isChecked);
		tbtnJpjcPosition.setChecked(isChecked);
		txtJpjcPosition.setText(getString(isChecked ? R.string.settings_jpjc_position_cloud : R.string.settings_jpjc_position_local));
	}

	private void initUI() {
		// Flag "1" shows on and "2" shows off; "0" (the default) or any other value keeps the
		// unset text.
		txtGestureLockSet.setText("未设置");
		gestureFlag = preferences.getString("gestureFlag", "0");
		if (gestureFlag.equals("1")) {
			txtGestureLockSet.setText("打开");
		} else if (gestureFlag.equals("2")) {
			txtGestureLockSet.setText("关闭");
		}
	}

	/**
	 * Walks the tree depth first. Directories are left in place, so CACHE_PATH keeps its folder
	 * structure after a clear.
	 */
	private void deleteDir(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteDir(files[i]);
			}
		} else {
			// 只删除文件,不删除文件夹
			file.delete();
		}
	}

	/**
	 * Adds every regular file's length to size without resetting it, so callers must zero size
	 * first, as UpdateTextTask does.
	 */
	private void fileCount(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				fileCount(files[i]);
			}
		} else {
			size += file.length();
		}
	}

	// 获得缓存信息的任务类
	class UpdateTextTask extends AsyncTask<Object, Object, Object> {

		protected Object doInBackground(Object... params) {
			File file = RouterApplication.CACHE_PATH;

			// Zeroed here because fileCount only adds; if the cache directory does not exist, the
			// total stays 0.
			size = 0;
			if (file.exists()) {
				fileCount(file);
			}
			return null;
		}

		protected void onPostExecute(Object result) { // 执行完成以后触发
			txtCache.setText(Helper.formatSizeToMB(size, CACHE_IGNORE_SIZE));
		}

	}

	// 清除缓存的任务类
	class delTextTask extends AsyncTask<Object, Object, Object> {

		protected Object doInBackground(Object... params) {
			File file = RouterApplication.CACHE_PATH;
			if (file.exists()) {
				deleteDir(file);

			}
			return null;
		}

		protected void onPostExecute(Object result) { // 执行完成以后触发

			stopProgressDialog();
			// size still holds the last count from UpdateTextTask, because clearing does not
			// recount; below the threshold the toast says nothing needed clearing even though the
			// files were still passed to deleteDir.
			if (size < CACHE_IGNORE_SIZE) {
				ViewEffect.showToast(activity, "无需清除缓存");

			} else {
				ViewEffect.showToast(activity, "总共清理" + Helper.formatSizeToMB(size));
				size = 0;
			}
			// The label is reset in both branches.
			txtCache.setText("0.0M");
		}

		protected void onPreExecute() { // 任务开始的时候触发
			startProgressDialog();
		};

	}

	/**
	 * Creates the dialog once and reuses it while it is non-null; stopProgressDialog sets it to
	 * null, so the next clear builds a new one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(activity);
			progressDialog.setMessage("正在清理中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
