/*
 * Records microphone audio to AMR files, lets the user pause and resume, asks for a name when
 * recording stops, and queues the file as an upload task. It also lists recordings on a second
 * layout and plays them one at a time. Pausing closes the current file and later starts a new one;
 * on stop, the segment files kept in list are joined into one file and then deleted. The record,
 * pause and stop buttons and the phone-call receiver share the flags isStopRecord, isPause,
 * inThePause and pausedByCall. The list rows and the player share playposition, clickview, sbar
 * and mState. A successful start() must come before any stop or pause, because both cancel timer,
 * which only start() creates.
 */
package com.syrazo.router.ui.recorder;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.fileshare.util.FileUtils;
import com.syrazo.router.ui.file.utils.Helper;
import com.syrazo.router.ui.file.utils.OnPositiveClickListener;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.ui.filetransfer.service.TransferInfo;
import com.syrazo.router.ui.filetransfer.service.TransferManager;
import com.syrazo.router.ui.musicplayer.utils.MediaUtil;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Takes the player's completion and error callbacks, so a list playback resets its row and player
 * itself when the file ends or fails.
 */
public class RecorderActivity extends RouterActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Every file made by start() and getInputCollection gets this extension, which matches the
	 * AMR_NB output format; the rename dialog keeps the old file's extension.
	 */
	private final String SUFFIX = ".amr";
	private Button backEdit;
	/**
	 * mState only ever holds one of these three values. It is changed only through setState, by
	 * the playback methods below.
	 */
	public static final int IDLE_STATE = 0;// 空闲状态
	public static final int PLAYING_PAUSED_STATE = 3;// 暂停
	public static final int PLAYING_STATE = 2;// 播放
	/**
	 * False from a successful start() until the stop click, and it stays false while the recording
	 * is paused. procBack and PhoneStatReceiver use this flag to tell whether a recording session
	 * is active.
	 */
	private boolean isStopRecord = true;
	/**
	 * Row view of the item now playing or paused; the UI setters and the seek bar refresh look up
	 * their child views in it.
	 */
	private View clickview;
	/**
	 * Size text built when a recording that was never paused is stopped. It is only printed.
	 */
	private String length1 = null;
	private TextView mReListTip;
	/**
	 * Elapsed recording time. The Timer thread advances it and the handler shows it; it is reset
	 * when a new recording starts and when a write failure is detected.
	 */
	int hour = 00;
	int second = 00;
	int minute = 00;
	private RecordListAdapter adapter;
	private MyListView lstRecord;
	private ProgressBar mProgressBar;
	Timer timer;
	private LinearLayout fl_recorder_record_LinearLayout2;
	private LinearLayout fl_recorder_record_LinearLayout1;
	/**
	 * True while the recorder layout is shown, false while the recording list layout is shown.
	 */
	private boolean layout1showFlag = true;
	private AnimationDrawable animationDrawable;
	/**
	 * Filled by query() on a background thread; the what=1 message to handlerdata then hands it to
	 * the adapter on the main thread.
	 */
	private ArrayList<RecorderBeans> data = new ArrayList<RecorderBeans>();
	private MediaRecorder mMediaRecorder01;
	private File myRecAudioFile;
	private File myRecAudioDir;
	private ImageButton backButton0;
	private Button buttonList;
	private ImageView imgSignal, imgSignalBg;
	private Button buttonStop, buttonPlay, buttonPause, buttonPlayList;
	private TextView txtRecName;
	private TextView txtRecordTip;
	private Thread queryDataThread;
	/**
	 * Adapter index of the item playing or paused, or -1 when nothing is playing; stopPlayback
	 * resets it to -1.
	 */
	private int playposition=-1 ;
	private PhoneStatReceiver phonereceiver;
	private Dialog renameDialog;
	/**
	 * Set by the first pause() of a session. It tells the stop click that the audio is split into
	 * segment files that must be merged.
	 */
	private boolean isPause;
	/**
	 * Paths of the finished segment files, in recording order; getInputCollection joins them in
	 * this order.
	 */
	private ArrayList<String> list;
	/**
	 * True while the recorder is stopped by a pause and waiting for the next pause() call, which
	 * resumes it.
	 */
	private boolean inThePause;
	private boolean pausedByCall; // a call paused the recording, so the call's end resumes it
	private TransferManager transferManager=null;
	private View recoderView;
	
	/**
	 * WebDAV client; the delete handler uses it to remove recordings that live on the remote side.
	 */
	Sardine sardine; 
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sardine = SardineFactory.begin();
		// The receiver is registered before the layout is built and unregistered in onDestroy.
		regiestBroadCast();
		recoderView = LayoutInflater.from(this).inflate(
				R.layout.router_recorder, null);
		setContentView(recoderView);
		isPause = false;
		inThePause = false; 
		list = new ArrayList<String>();
		fl_recorder_record_LinearLayout1 = (LinearLayout) recoderView
				.findViewById(R.id.fl_recorder_record_LinearLayout1);
		fl_recorder_record_LinearLayout2 = (LinearLayout) recoderView
				.findViewById(R.id.fl_recorder_record_LinearLayout2);
		buttonStop = (Button) findViewById(R.id.imgStop);
		buttonPlay = (Button) findViewById(R.id.imgPlay);
		buttonPause = (Button) findViewById(R.id.imgPause);
		buttonList = (Button) findViewById(R.id.imgList);
		buttonPlayList = (Button) findViewById(R.id.imgPlayList);
		txtRecName = (TextView) findViewById(R.id.txtRecName);
		txtRecordTip = (TextView) findViewById(R.id.txtRecordTip);
		imgSignal = (ImageView) findViewById(R.id.imgSignal);
		imgSignalBg = (ImageView) findViewById(R.id.imgSignalBg);
		backEdit = (Button) findViewById(R.id.btnEdit);
		backEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.toggleEdit();
				adapter.notifyDataSetChanged();
				backEdit.setText(adapter.isEdit() ? "完成" : "编辑");
			}
		});
		backButton0 = (ImageButton) findViewById(R.id.backButton0);
		lstRecord = (MyListView) findViewById(R.id.lstRecord);
		mProgressBar = (ProgressBar) findViewById(R.id.lstrecord_progress);
		mReListTip = (TextView) findViewById(R.id.lstrecord_tips);
		// Stop stays disabled until start() succeeds; start() enables it.
		buttonStop.setEnabled(false);
		stopPlayAnim();
		// With no SD card, myRecAudioDir stays null. The record button checks the same condition
		// before start() can use the directory.
		if (Helper.isSdcardExist()) {
			myRecAudioDir = RouterApplication.RECORDER_PATH;
			if (!myRecAudioDir.exists()) {
				myRecAudioDir.mkdirs();
			}
		}
		// The adapter gets the list's right-side view width, which it uses to lay out the row's
		// right-hand item control.
		adapter = new RecordListAdapter(this, data,
				lstRecord.getRightViewWidth());
		adapter.setOnRightItemClickListener(new RecordListAdapter.onRightItemClickListener() {

			@Override
			public void onRightItemClick(View v, int position) {
				// Deleting a row first closes the row's right view and stops any playback, then
				// removes the item from both data and the adapter, and shows the empty tip when
				// nothing is left.
				lstRecord.hiddenRight(lstRecord.mPreItemView);
				final RecorderBeans  rb = data.get(position);
				final RecorderBeans  rb1 = (RecorderBeans) adapter.getItem(position);
				stopPlayback();
				stopDelayed();
				data.remove(rb);
				adapter.remove(rb1);
				adapter.notifyDataSetChanged();
				if (data == null || data.isEmpty()) {
					mReListTip.setVisibility(View.VISIBLE);
				}
				if (transferManager == null) {
					transferManager = new TransferManager(
							RecorderActivity.this);
				}
				// The transfer record with this id has its custom_tag column set to empty text.
				ContentValues values = new ContentValues();
				values.put("custom_tag", "");
				transferManager.update(rb1.getId(),values);
				// Items of type "location" are local files, deleted from disk. Other items are
				// deleted over WebDAV on an AsyncTask worker, because network calls are not
				// allowed on the main thread.
				if (rb1.getLocType().equals("location")) { //删除本地上传成功文件
					File file = new File(rb1.getFileUrl());
					if(file.exists()){
						file.delete();
					}
				} else {
					AsyncTask.execute(new Runnable() {  
						@Override
						public void run() {
							try {
								// The same URL-encoded form is used for the exists check, the
								// delete and the cache key.
								if(sardine.exists(Helper.getURLEncode(rb1.getFileUrl()))){//删除下载成功远程文件
									sardine.delete(Helper.getURLEncode(rb1.getFileUrl()));
									RouterApplication.getResourceCache().removeCache(Helper.getURLEncode(rb1.getFileUrl()));
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});

		adapter.setonPlayItemClickListener(new RecordListAdapter.onPlayItemClickListener() {

			@Override
			public void onPlayItemClick(View v, int position) {
				// Tapping the play control of the row already chosen toggles between pause and
				// resume. The resume position comes from sbar.getProgress(), which is in
				// milliseconds because the refresh sets the bar's max to the duration in
				// milliseconds. For example, a bar at 12345 resumes with seekTo(12345).
				if (playposition == position) {
					if (clickview != null) { // 先停止播放
						if (state() == PLAYING_STATE) {// 如果正在播放
							setPlayPauseUI();// 显示UI
							pausePlayback();// 停止播放
							stopDelayed();
						} else {// 如果没在播放
							setPlayPausePlayUI();// 显示UI
							final RecorderBeans rb = (RecorderBeans) adapter.getItem(position);
							String url = getEffectUrl(rb,position);
							if(!TextUtils.isEmpty(url)){
								// This call only does something when state() is
								// PLAYING_PAUSED_STATE; the url is not used there.
								startNewPlaybackForPause(sbar.getProgress(), url);
								startDelayed();
							}
						}
					}
				} else {// 播放新的音频
					// Choosing a different row resets the old row's UI and releases the old player
					// before this row's view, progress bar and position are bound.
					if (clickview != null) {// 如果前面有播放则停止前面播放
						setPlayFinishUI();// 重置UI
					}
					stopPlayback();
					// 播放新的音频文件
					clickview = v;
					sbar = (ProgressBar) clickview.findViewById(R.id.sekProgress);
					playposition = position;
					adapter.setClickPosition(position);
					setPlayStartUI();// 更改UI
					final RecorderBeans rb = (RecorderBeans) adapter.getItem(position);
					String url = getEffectUrl(rb, position);
					if(!TextUtils.isEmpty(url)){
						startNewPlayback(0, url);
						startDelayed();
					}
				}
			}
		});

		lstRecord.setAdapter(adapter);
		lstRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In edit mode, taps on rows do nothing.
				if (adapter.isEdit()) {
				}else{
					final RecorderBeans rb = (RecorderBeans) adapter.getItem(position);
					// A tap on the row that is already playing is ignored here; only its play
					// control pauses or resumes it.
					if(position != playposition){
						if (rb != null) {
							stopPlayback(); //停止之前播放
							clickview = view;
							sbar = (ProgressBar) clickview.findViewById(R.id.sekProgress);
							
							playposition = position;
							adapter.setClickPosition(playposition);
							adapter.notifyDataSetChanged();
							
							// The url is empty when a cloud file cannot be played without Wi-Fi.
							// In that case nothing starts, and this row's UI is not switched to
							// playing.
							String url = getEffectUrl(rb,position);
							if(!TextUtils.isEmpty(url)){
								setPlayStartUI();// 更改UI
								startNewPlayback(0, url);
								startDelayed();
							}
						}
					}
				}
				
			}
		});

		backButton0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					procBack();
			}

		});

		buttonPlayList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fl_recorder_record_LinearLayout1.setVisibility(View.VISIBLE);
				fl_recorder_record_LinearLayout2.setVisibility(View.GONE);
				layout1showFlag = true;
				stopPlayback();
				stopDelayed();
			}
		});

		buttonList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press flips between the two layouts and starts a new thread that queries
				// the list again. query() posts to handlerdata, so the views are only touched on
				// the main thread.
				if (layout1showFlag) {
					fl_recorder_record_LinearLayout1.setVisibility(View.GONE);
					fl_recorder_record_LinearLayout2
							.setVisibility(View.VISIBLE);
					layout1showFlag = false;
				} else {
					fl_recorder_record_LinearLayout1
							.setVisibility(View.VISIBLE);
					fl_recorder_record_LinearLayout2.setVisibility(View.GONE);
					layout1showFlag = true;
				}
				queryDataThread = new RefreshDataThread();
				queryDataThread.start();
			}

		});
		// 通过Button开始录音
		buttonPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Helper.isSdcardExist()) {
					Toast.makeText(RecorderActivity.this, "请插入SD card", Toast.LENGTH_LONG).show();
					return;
				}
				// A new session starts with zeroed counters and no leftover segments from the last
				// one.
				second = 00;
				minute = 00;
				hour = 00;
				list.clear();
				// start() returns false after it has shown a toast and finished the activity, so
				// the UI is only changed when recording really began.
				if (start()) {
					startPlayAnim();
					updateMicStatus();
					buttonPlay.setVisibility(View.GONE);// Button开始不可用
					buttonPause.setBackgroundResource(R.drawable.recorder_pause);
					buttonPause.setVisibility(View.VISIBLE);// 暂停可用
					txtRecordTip.setText("正在录音...");
				}
			}
		});

		// 通过Button停止录音
		buttonStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String savePath = "";
				// Stop is only enabled after a successful start(), so timer exists here.
				timer.cancel();
				txtRecName.setText("00:00:00");
				txtRecordTip.setText("");
				stopPlayAnim();
				// For a paused session, the current file was already added to list, so the
				// segments are only merged. For a running session, the current file is added, the
				// recorder is stopped, and then everything is merged. The segment files are
				// deleted after the merge in both cases.
				if(isPause){
					if(inThePause){
						savePath = getInputCollection(list,false);
					}else{
						list.add(myRecAudioFile.getPath());
						recodeStop();
						savePath = getInputCollection(list,true);
					}
					isPause = false;
					inThePause = false;
					pausedByCall = false;
					txtRecordTip.setText("");
					buttonPause.setBackgroundResource(R.drawable.recorder_pause);
					buttonStop.setEnabled(false);
				}else {
					// A session that was never paused has one file, which is the result. If stop()
					// throws, that file is deleted and the size check below shows the failure
					// toast.
					if (null != myRecAudioFile) {
						savePath = myRecAudioFile.getAbsolutePath();
						if (null != mMediaRecorder01) {
							// 停止录音. stop() throws when no data was recorded; the unfinished
							// file is then deleted, so the failure toast below shows.
							try {
								mMediaRecorder01.stop();
							} catch (RuntimeException e) {
								myRecAudioFile.delete();
							}
							// 释放资源
							mMediaRecorder01.release();
							mMediaRecorder01 = null;
						}
						// The pattern "#.000" always has three decimals and may drop the integer
						// digit. For example, 512 bytes gives 0.5, shown as ".500K", and 2097152
						// bytes is over 1 MiB and gives "2.000M".
						DecimalFormat df = new DecimalFormat("#.000");
						if (myRecAudioFile.length() <= 1024 * 1024) {
							// 不超过1M时按KB显示文件大小
							length1 = df.format((double) myRecAudioFile.length() / 1024) + "K";
						} else {
							length1 = df.format((double) myRecAudioFile.length() / 1024 / 1024) + "M";
						}
						System.out.println(length1);
						buttonStop.setEnabled(false);
					}
				}
				
				buttonPlay.setVisibility(View.VISIBLE);// 开始录音可用
				buttonPause.setVisibility(View.GONE);
				// With isStopRecord set, the call receiver and the back key no longer treat a
				// recording as active.
				isStopRecord = true;
				// 弹出重命名对话框
				if(!savePath.equals("")){
					final String savePath1 = savePath;
					File file = new File(savePath);
					if(file != null && file.length() > 0){
						final String oldpath = file.getName();
						// The dialog opens with the name without its extension;
						// "Rec_<timestamp>.amr" shows as "Rec_<timestamp>".
						String oldname = oldpath.substring(0, oldpath.lastIndexOf("."));
						
						renameDialog = ViewEffect.createRenameDialogForJLJC(
								RecorderActivity.this, R.string.title_rename_jljc,
								oldname, new OnPositiveClickListener() {
									File file1 = new File(savePath1);
									@Override
									public void onPositiveClick(
											DialogInterface dialog) {
										String prePath = file1.getParent();
										String oldpath = file1.getName();
										// The new name is the trimmed text plus the old extension,
										// in the same directory. addTrasport only queues a path
										// that exists.
										String filetype = oldpath.substring(oldpath.lastIndexOf("."));
										EditText et = ((EditText) renameDialog
												.findViewById(R.id.rename));
										String newName = et.getText().toString().trim() + filetype;
										String newpath = prePath + File.separator + newName;
										file1.renameTo(new File(newpath));
										addTrasport(newpath);
										renameDialog.dismiss();
									}
									// Cancelling the dialog deletes the recording, so a cancelled
									// recording is never uploaded.
									@Override
									public void onCancel(DialogInterface dialog) {
										super.onCancel(dialog);
										if(file1.exists()){
											file1.delete();
										}
									}
								});
						renameDialog.show();
					}else{
						Toast.makeText(RecorderActivity.this, "录音失败,请检查SD卡是否正常或者录音权限正常开启", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		buttonPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pause();
			}
		});
	}
	
	/**
	 * Returns the path or URL to play, or an empty string to skip playback. A transfer marked
	 * STATUS_SUCCESS plays from storage_dir plus fileName, but only while Wi-Fi is connected. Any
	 * other item plays its local fileUrl. If that file is missing, the record is read again by id
	 * and the adapter row is replaced. If the record has since reached STATUS_SUCCESS, its remote
	 * path is used under the same Wi-Fi rule; otherwise the local path is returned as it is.
	 */
	private String getEffectUrl(final RecorderBeans rb, int pos){
		String effectUrl = "";
		if(rb.getCompleted_status() == TransferInfo.STATUS_SUCCESS){ //下载完成
			effectUrl = rb.getStorage_dir() + rb.getFileName();
			Log.e(TAG, "网络路径："+effectUrl);
			RouterInfo info = RouterApplication.getInstance().getRouterInfo();
			if(!info.isWifiConnected()){
				Toast.makeText(this, "网络异常,无法播放云文件.", Toast.LENGTH_SHORT).show();
				effectUrl = "";
			}
		}else{
			effectUrl = rb.getFileUrl();
			File file = new File(effectUrl);
			if(!file.exists()){ //本地没有文件
				Log.e(TAG, "本地录音文件路径无效："+effectUrl);
				TransferManager transferManager = new TransferManager(this);
				RecorderBeans  bean = transferManager.getRecorder("video_record", rb.getId());
				if(bean != null){ //更新已下载的任务
					adapter.setData(pos, bean);
					if(bean.getCompleted_status() == TransferInfo.STATUS_SUCCESS){ //云端上已下载完成
						effectUrl = bean.getStorage_dir() + bean.getFileName();
						Log.e(TAG, "网络路径："+effectUrl);
						RouterInfo info = RouterApplication.getInstance().getRouterInfo();
						if(!info.isWifiConnected()){
							Toast.makeText(this, "网络异常,无法播放云文件.", Toast.LENGTH_SHORT).show();
							effectUrl = "";
						}
					}
				}
			}
		}
		return effectUrl;
	}

	/**
	 * Each call toggles the state. When paused, it starts a new timestamped segment through
	 * start(); the counters keep their values, so the clock continues from where it stopped. When
	 * running, it adds the current file to list, stops the recorder and cancels the timer. isPause
	 * is set on every call, which marks the session as one that needs merging.
	 */
	protected void pause() {
		isPause = true;
		if(inThePause){
			if(start()){
				startPlayAnim();
				txtRecordTip.setText("正在录音...");
				buttonPause.setBackgroundResource(R.drawable.recorder_pause);
				updateMicStatus();
			}
			inThePause = false;
		}else {
			stopPlayAnim();
			if(null!=myRecAudioFile){
				list.add(myRecAudioFile.getPath());
			}
			inThePause = true;
			recodeStop();
			txtRecordTip.setText("已暂停,点击继续...");
			buttonPause.setBackgroundResource(R.drawable.recorder_play);
			timer.cancel();
		}
	}

	/**
	 * The recorder is stopped only while a recording is active, and released even when stop()
	 * throws. timer is cancelled in every case, so start() must have run at least once.
	 */
	protected void recodeStop() {
		// While a session is active, isStopRecord is false, so each pause releases that segment's
		// recorder here. A failing stop() is only logged, and the file is kept.
		if (null != mMediaRecorder01&&isStopRecord!=true) {
			try {
				mMediaRecorder01.stop(); // 停止录音
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecorder01.release(); // 释放资源
			mMediaRecorder01 = null;
		}
		timer.cancel();
	}

	@Override
	protected void onStop() {
		if (mMediaRecorder01 != null) {
			
		}
		super.onStop();
	}

	/**
	 * The file name has one-second precision. The recorder is set to MIC input with AMR_NB format
	 * and encoding, and is then prepared and started. After that, a Timer ticks first at 1500 ms
	 * and then every 1000 ms. If any step throws, the recorder is stopped, reset and released with
	 * 100 ms pauses between steps. A toast is then shown, the activity is finished, and false is
	 * returned.
	 */
	private boolean start() {
		boolean started = false;
		try {
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.getDefault());
			String filename = String.format("Rec_%s",
					dateTimeFormat.format(new Date()));
			// 创建录音文件
			myRecAudioFile = new File(myRecAudioDir, filename + SUFFIX);
			// MediaRecorder requires this call order: source, output format, encoder, output file,
			// prepare, and then start.
			mMediaRecorder01 = new MediaRecorder();// 创建mediaRecorder对象
			// 错误回调
			mMediaRecorder01.setOnErrorListener(new MediaRecorder.OnErrorListener() {

				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					// A recorder error releases the recorder and timer and closes the screen.
					Log.e(TAG, "异常:" + mr.getMaxAmplitude()); // 获取最大录音信息
					recodeStop();
					finish();
				}
			});
			// 设置录音的声音来源
			mMediaRecorder01.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录音的格式
			mMediaRecorder01.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 设置音频编码
			mMediaRecorder01
					.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 设置录音文件输出地址
			mMediaRecorder01.setOutputFile(myRecAudioFile.getAbsolutePath());
			mMediaRecorder01.prepare();// 准备
			mMediaRecorder01.start();// 开始录音
			// This listener is only attached after start(); it shows the current maximum amplitude
			// as a toast.
			mMediaRecorder01.setOnInfoListener(new MediaRecorder.OnInfoListener() {

				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					int amplitude = mr.getMaxAmplitude();
					Toast.makeText(RecorderActivity.this, String.valueOf(amplitude), 500)
							.show();
				}
			});
			buttonStop.setEnabled(true);
			isStopRecord = false;
			// Runs on the Timer thread. It changes the counters there and sends the current file
			// path, so the main-thread handler can check the file has grown.
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					Bundle bund = new Bundle();
					bund.putString("savePath",
							myRecAudioFile.getAbsolutePath());
					msg.setData(bund);
					// Carries work as on a clock: 0:59:59 plus one tick gives second 0 and minute
					// 60, then minute 0 and hour 1, shown as "01:00:00".
					second++;
					if (second >= 60) {
						second = 0;
						minute++;
					}
					if (minute >= 60) {
						minute = 0;
						hour++;
					}
					handler.sendMessage(msg);
				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 1500, 1000);
			started = true;
		} catch (Exception e) {
			// Cleanup after a failed start. Each step has its own try block, so one failing step
			// does not skip the rest, and the recorder is set to null.
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				Log.e(TAG, "sleep for second stop error!!");
			}
			try {
				mMediaRecorder01.stop();
			} catch (Exception e2) {
				Log.e(TAG, "stop fail2", e2);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				Log.e("TAG", "sleep for reset error Error", ie);
			}
			mMediaRecorder01.reset();
			mMediaRecorder01.release();
			mMediaRecorder01 = null;
			Log.e(TAG, "初始化录音失败:" + e.toString());
			Toast.makeText(RecorderActivity.this, "初始化录音失败，请检查检查录音权限是否开启.",
					Toast.LENGTH_LONG).show();
			finish();
		}
		return started;
	}

	/**
	 * Joins the segments in list into a new timestamped file. The first segment is copied whole.
	 * Every later segment drops its first 6 bytes, which is the size of the header each AMR file
	 * begins with, so the result has one header. Segments of zero bytes are skipped. The segment
	 * files are deleted afterwards, and the path of the merged file is returned.
	 */
	@SuppressWarnings("rawtypes")
	public String getInputCollection(List list,boolean isAddLastRecord) {
		// 创建合并后的录音文件
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.getDefault());
		String filename = String.format("Rec_%s",
				dateTimeFormat.format(new Date()));
		File file1 = new File(myRecAudioDir, filename + SUFFIX);
		FileOutputStream fileOutputStream = null;
		if(!file1.exists()){
			try {
				file1.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			fileOutputStream = new FileOutputStream(file1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(int i=0;i<list.size();i++){
			File file = new File((String) list.get(i));
			FileInputStream fileInputStream;
			Log.d("list的长度",list.size()+"");
			try {
				fileInputStream = new FileInputStream(file);
				// Each segment is read into a single buffer sized by available(), and that whole
				// buffer is written.
				byte[] myByte = new byte[fileInputStream.available()];
				int length = myByte.length;
				if (file.length() > 0) {
					if(i==0){
							while (fileInputStream.read(myByte) != -1) {
								Log.i("tagsize", "size: " + myByte);
								fileOutputStream.write(myByte, 0, length);
							}
					}else{
							while (fileInputStream.read(myByte) != -1) {
								// 将音频文件的前6位去掉并写入一个新的文件中；
								fileOutputStream.write(myByte, 6, length-6);
							}
					}
				}
				fileOutputStream.flush();
				fileInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// isAddLastRecord also deletes myRecAudioFile, which is the segment that was recording
		// when stop was pressed.
		deleteListRecord(isAddLastRecord);
		return file1.getAbsolutePath();
	}
	
	//删除已添加的list里的音频
	private void deleteListRecord(boolean isAddLastRecord) {
		// Deletes every path still held in list.
		for (int i = 0; i < list.size(); i++) {
			File file = new File(list.get(i));
			if (file.exists()) {
				file.delete();
			}
		}
		if(isAddLastRecord){
			myRecAudioFile.delete();
		}
	}

	/**
	 * Mic level polling. Each updateMicStatus call posts the next one after SPACE ms, and the loop
	 * ends once the recorder is released and set to null.
	 */
	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};
	/**
	 * BASE divides the raw amplitude before the decibel step; SPACE is the sampling interval in
	 * milliseconds.
	 */
	private int BASE = 600;
	private int SPACE = 200;// 间隔取样时间

	private void updateMicStatus() {
		if (mMediaRecorder01 != null && null!=imgSignal) {
			// getMaxAmplitude returns the peak since the previous call. For example, 1200/600
			// gives 2, 20*log10(2) gives 6, and 6/4 gives case 1. 6000/600 gives 10, then 20 dB,
			// then case 5. 32767/600 gives 54, then 34 dB, then 8, which falls to the default
			// image.
			int ratio = mMediaRecorder01.getMaxAmplitude() / BASE;
			int db = 0;// 分贝
			// A ratio of 0 or 1 keeps db at 0, so quiet input shows recorder_none.
			if (ratio > 1)
				db = (int) (20 * Math.log10(ratio));
			switch (db / 4) {
			case 0:
				imgSignal.setImageResource(R.drawable.recorder_none);
				break;
			case 1:
				imgSignal.setImageResource(R.drawable.recorder_2);
				break;
			case 2:
				imgSignal.setImageResource(R.drawable.recorder_4);
				break;
			case 3:
				imgSignal.setImageResource(R.drawable.recorder_6);
				break;
			case 4:
				imgSignal.setImageResource(R.drawable.recorder_8);
				break;
			case 5:
				imgSignal.setImageResource(R.drawable.recorder_10);
				break;
			default:
				imgSignal.setImageResource(R.drawable.recorder_0);
				break;
			}
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each field is padded to two digits; for example, 1 h 5 min 9 s shows as "01:05:09".
			txtRecName.setText((hour < 10 ? "0" + hour : hour) + ":"
					+ (minute < 10 ? "0" + minute : minute) + ":"
					+ (second < 10 ? "0" + second : second));
			Bundle data = msg.getData();
			File file = new File(data.getString("savePath"));
			// If the file is still empty one tick after recording began, writing has failed.
			// pause() stops the recorder, the clock resets, and stop is disabled.
			if(file == null || file.length() <= 0){
				Toast.makeText(RecorderActivity.this, "录音失败,请检查SD卡是否正常或者录音权限正常开启", Toast.LENGTH_SHORT).show();
				pause();
				timer.cancel();
				txtRecName.setText("00:00:00");
				hour = 00;
				minute = 00;
				second = 00;
				txtRecordTip.setText("");
				buttonStop.setEnabled(false);
			}
		};

	};

	//录音文件上传列队、记录文件传输任务
    private void addTrasport(String filepath){
    		// Uploads into a folder named after the file's last-modified day. The "video_record"
    		// tag is the same one used by query() and getEffectUrl, so the upload appears in the
    		// list.
    		File file = new File(filepath);
		if(file.exists()){
			String saveFiler = FileUtils.getyyyMMdd(file.lastModified());
			//创建文件信息。
			TransferManager transferManager = new TransferManager(RecorderActivity.this);
			TransferManager.Request request = new TransferManager.Request(file.getPath());
			request.setDestinationInExternalPublicDir(String.format("即录即传/%s",saveFiler), file.getName());
			//添加上传任务
			transferManager.addUploadTask(request, true, "video_record");
		}
    }
    
	

	/**
	 * Runs on RefreshDataThread. A what=0 message shows the progress bar, then data is cleared and
	 * refilled, then what=1 hands it to the adapter. Remote entries are requested only when Wi-Fi
	 * is connected and reading the config has not failed.
	 */
	private void query() {
		boolean isWifiOk = false;
		Message msg = handlerdata.obtainMessage();
		msg.what = 0;
		handlerdata.sendMessage(msg);
		data.clear();
		RouterInfo routerInfo = RouterApplication.getInstance().getRouterInfo();
		if (routerInfo.isWifiConnected()&&!routerInfo.isReadConfigError()){
			isWifiOk=true;
		}
		TransferManager transferManager= new TransferManager(this);
		List<RecorderBeans> list = transferManager.queryTransferTask("video_record", isWifiOk);
		data.addAll(list);
		Message msg1 = handlerdata.obtainMessage();
		msg1.what = 1;
		handlerdata.sendMessage(msg1);
	}

	/**
	 * The background drawable of imgSignalBg must be an AnimationDrawable; stopPlayAnim casts the
	 * same drawable.
	 */
	public void startPlayAnim() {
		imgSignalBg.setImageResource(R.drawable.recorder_play_loop_bg);
		animationDrawable = (AnimationDrawable) imgSignalBg.getDrawable();
		animationDrawable.start();
	}

	public void stopPlayAnim() {
		animationDrawable = (AnimationDrawable) imgSignalBg.getDrawable();
		if (null != animationDrawable) {
			animationDrawable.stop();
		}
	}

	/**
	 * Runs on the main thread: message 0 shows the progress bar, and message 1 binds data and
	 * shows the empty tip when it has no items.
	 */
	Handler handlerdata = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgressBar.setVisibility(View.VISIBLE);
				mReListTip.setVisibility(View.GONE);
				break;
			case 1:
				adapter.setData(data);
				mProgressBar.setVisibility(View.GONE);
				if (data == null || data.isEmpty()) {
					mReListTip.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	class RefreshDataThread extends Thread {
		@Override
		public void run() {
			query();
		}
	}

// ---------------------------------播放自定义--------------------------------
	

	private MediaPlayer mPlayer = null;// 音频播放器
	/**
	 * Player state. Only the seek bar loop reads it, and it keeps refreshing only while this is
	 * PLAYING_STATE.
	 */
	private int mState = IDLE_STATE;
	private boolean mStopUiUpdate = true; // 为true时进度刷新不再更新界面
	/**
	 * Locks list scrolling and hides the edit button during playback; only stopPlayback brings
	 * them back. The percentage value is passed to seekTo as milliseconds. A paused player resumes
	 * at that point; otherwise the old player is released and a new one is created for url.
	 */
	public void startPlayback(final float percentage,final String url) { //percentage 拖拉百分比
		lstRecord.setIsScroll(false);
		backEdit.setVisibility(View.INVISIBLE);
		if (state() == PLAYING_PAUSED_STATE) { //如果暂停则继续播放
			mStopUiUpdate = false;
			mPlayer.seekTo((int) percentage); // 重新开始
			mPlayer.start();
			setState(PLAYING_STATE);
		} else {
			// A setDataSource or prepare failure of the two caught types sets mPlayer to null and
			// leaves the state unchanged.
			stopPlayback();
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(url);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.prepare();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mPlayer.seekTo((int) percentage); // 重新开始
						mPlayer.start();
						length = mPlayer.getDuration();
						String Timetext = MediaUtil.formatTime(length);
						TextView tvendtime = (TextView) clickview.findViewById(R.id.txtEndTime);
						tvendtime.setText(Timetext);
						setState(PLAYING_STATE);
						mStopUiUpdate = false;
					}
				});
			} catch (IllegalArgumentException e) {
				mPlayer = null;
			} catch (IOException e) {
				mPlayer = null;
			}
		}
	}

	//暂停后继续播放
	public void startNewPlaybackForPause(final float percentage,final String url) { //percentage 拖拉百分比
		// Used only to resume a paused player; when the state is not PLAYING_PAUSED_STATE, nothing
		// plays.
		lstRecord.setIsScroll(false);
		backEdit.setVisibility(View.INVISIBLE);
		if (state() == PLAYING_PAUSED_STATE) {
			mStopUiUpdate = false;
			mPlayer.seekTo((int) percentage); // 重新开始
			mPlayer.start();
			setState(PLAYING_STATE);
		}
	}
	
	//重新播放一个新的文件
	public void startNewPlayback(final float percentage,final String url){ //percentage 拖拉百分比
		// Unlike startPlayback, this does not release an existing player; both callers call
		// stopPlayback first.
		lstRecord.setIsScroll(false);
		backEdit.setVisibility(View.INVISIBLE);
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(url);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.prepare();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mPlayer.seekTo((int) percentage); // 重新开始
					mPlayer.start();
					length = mPlayer.getDuration();
					String Timetext = MediaUtil.formatTime(length);
					TextView tvendtime = (TextView) clickview.findViewById(R.id.txtEndTime);
					tvendtime.setText(Timetext);
					setState(PLAYING_STATE);
					mStopUiUpdate = false;
				}
			});
		} catch (IllegalArgumentException e) {
			mPlayer = null;
		} catch (IOException e) {
			mPlayer = null;
		}
	}
	
	/**
	 * Setting mStopUiUpdate stops the seek bar loop at its next run, so the bar keeps the paused
	 * position that the resume reads.
	 */
	public void pausePlayback() {
		if (mPlayer != null) {
			lstRecord.setIsScroll(false);
			backEdit.setVisibility(View.INVISIBLE);
			mPlayer.pause();
			mStopUiUpdate = true;
			setState(PLAYING_PAUSED_STATE);
		}
	}

	/**
	 * Releases the player and returns the list to idle: scrolling and the edit button come back,
	 * and playposition and the adapter's click position become -1.
	 */
	public void stopPlayback() {
		if (mPlayer != null) {
			lstRecord.setIsScroll(true);
			backEdit.setVisibility(View.VISIBLE);
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			mStopUiUpdate = true;
			playposition = -1;
			adapter.setClickPosition(playposition);
			setState(IDLE_STATE);
		}
	}
	
	
	
	
	
	public int state() {
		return mState;
	}

	public void setState(int state) {
		if (state != mState) {
			mState = state;
		}
	}
	
	private final Handler updateHandler = new Handler();
	/**
	 * Refreshes the chosen row every 200 ms while playing. The bar's max is the duration in ms and
	 * its progress is the current position in ms; for example, 65000 and 30000 give a bar half
	 * full. Pausing, stopping or a missing sbar ends the loop, because it only posts again from
	 * inside these checks.
	 */
	private Runnable mUpdateSeekBar = new Runnable() {
		public void run() {
			if (!mStopUiUpdate && state()==PLAYING_STATE) {
				if(sbar!=null){
			    	  sbar.setMax(getLength());
			    	  sbar.setProgress((int)playProgress());
			    	  String Timetext = MediaUtil.formatTime((int)playProgress());
			    	  TextView tvstarttime = (TextView) clickview.findViewById(R.id.txtStartTime);
			    	  tvstarttime.setText(Timetext);
			    	  updateHandler.removeCallbacks(this);
			    	  startDelayed();
				}
			}
		}
	};
	
	/**
	 * Removing callbacks first leaves at most one pending refresh, even when called repeatedly.
	 */
	private synchronized void startDelayed() {
        updateHandler.removeCallbacks(mUpdateSeekBar);
        updateHandler.postDelayed(mUpdateSeekBar, 200);
    }
    
    private synchronized void stopDelayed() {
        updateHandler.removeCallbacks(mUpdateSeekBar);
    }
	
	public float playProgress() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}
	
	public void regiestBroadCast(){
		phonereceiver = new PhoneStatReceiver();
		IntentFilter phoneintentFilter = new IntentFilter();
		// One receiver gets both outgoing-call and phone-state broadcasts; onReceive tells them
		// apart by action.
		phoneintentFilter.setPriority(Integer.MAX_VALUE);
		phoneintentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");// 拨出
		phoneintentFilter.addAction("android.intent.action.PHONE_STATE");// 来电
		registerReceiver(phonereceiver, phoneintentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(phonereceiver != null){
			unregisterReceiver(phonereceiver);
		}
		// Releases the recorder and its timer (the mic polling loop ends with the recorder), and
		// the player with its progress updates.
		if (timer != null) {
			// timer is non-null only after a successful start(), which recodeStop needs because it
			// cancels timer without checking it.
			recodeStop();
		}
		stopPlayback();
		stopDelayed();
		super.onDestroy();
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayback();
		stopDelayed();
		setPlayFinishUI();
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayback();
		stopDelayed();
		setPlayFinishUI();
	}

	/**
	 * Duration in milliseconds of the current file, set in onPrepared and used as the seek bar's
	 * max.
	 */
	private int length = 0;

	public int getLength() {
		return length;
	}

	// UI的状态
	public void setPlayFinishUI() {
		// Resets the row to its idle look: play icon, both times at 00:00 and an empty progress
		// bar.
		if (clickview != null) {
			ImageView ivplay = (ImageView) clickview.findViewById(R.id.imageButplay);
			ivplay.setImageResource(R.drawable.recorder_btn_play);
			TextView tvstarttime = (TextView) clickview.findViewById(R.id.txtStartTime);
			TextView tvendtime = (TextView) clickview.findViewById(R.id.txtEndTime);
			tvstarttime.setText("00:00");
			tvendtime.setText("00:00");
			sbar = (ProgressBar) clickview.findViewById(R.id.sekProgress);
			sbar.setProgress(0);
		}
	}
	/**
	 * Progress bar of the row in clickview; it is bound again whenever the row changes.
	 */
	private ProgressBar sbar;
	/**
	 * Paused rows show the play icon; setPlayPausePlayUI and setPlayStartUI show the stop icon for
	 * a playing row.
	 */
	public void setPlayPauseUI() {
		if (clickview != null) {
			ImageView ivplay = (ImageView) clickview.findViewById(R.id.imageButplay);
			ivplay.setImageResource(R.drawable.recorder_btn_play);
		}
	}

	public void setPlayPausePlayUI() {
		if (clickview != null) {
			ImageView ivplay = (ImageView) clickview.findViewById(R.id.imageButplay);
			ivplay.setImageResource(R.drawable.recorder_btn_stop);
		}
	}
	public void setPlayStartUI() {
		if (clickview != null) {
			ImageView ivplay = (ImageView) clickview.findViewById(R.id.imageButplay);
			ivplay.setImageResource(R.drawable.recorder_btn_stop);
			TextView tvstarttime = (TextView) clickview.findViewById(R.id.txtStartTime);
			TextView tvendtime = (TextView) clickview.findViewById(R.id.txtEndTime);
			tvstarttime.setText("00:00");
			tvendtime.setText("00:00");
			sbar = (ProgressBar) clickview.findViewById(R.id.sekProgress);
			sbar.setProgress(0);
		}
	}
	/**
	 * 窗口返回键处理：录音中、列表模式
	 */
	private void procBack(){
		// Back handling in order of priority: an active recording is stopped through the stop
		// button, which opens the rename dialog. Otherwise the list layout returns to the recorder
		// layout. Otherwise playback stops and the screen closes.
		if (!isStopRecord) {
			buttonStop.performClick();
		}
		else if (!layout1showFlag) {
			fl_recorder_record_LinearLayout1.setVisibility(View.VISIBLE);
			fl_recorder_record_LinearLayout2.setVisibility(View.GONE);
			layout1showFlag = true;
			stopPlayback();
			stopDelayed();
		}else{
			stopPlayback();
			stopDelayed();
			finish();
		}
	}
	
	/**
	 * 手机侦听处理
	 */
	public class PhoneStatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Calls are ignored unless a recording session is active; paused sessions count as
			// active.
			if (!isStopRecord) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// An outgoing call pauses a running recording and marks it as paused by the call.
				// The call's end comes later as a PHONE_STATE idle broadcast in the other branch,
				// which resumes it.
				if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {// 去电
					switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE: // 挂机
						if (!inThePause) {
							pausedByCall = true;
							pause();
						}
						stopPlayback();
						stopDelayed();
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK: // 通话
						if (!inThePause) {
							pausedByCall = true;
							pause();
						}
						stopPlayback();
						stopDelayed();
						break;
					}
				} else {
					// The RINGING broadcast pauses a running recording and the later IDLE
					// broadcast resumes it only if the call paused it; a recording the user
					// paused stays paused. isStopRecord stays false while paused, so both
					// broadcasts reach this branch.
					switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE: // 挂机
						if (pausedByCall && inThePause) {
							pause();
						}
						pausedByCall = false;
						stopPlayback();
						stopDelayed();
						break;
					case TelephonyManager.CALL_STATE_RINGING: // 来电
						if (!inThePause) {
							pausedByCall = true;
							pause();
						}
						stopPlayback();
						stopDelayed();
						break;
					}
				}
			}
		}
	}
	/**
	 * The back key goes to procBack instead of super.onKeyDown; other keys keep the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean re = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			re = false;
			procBack();
		} else {
			re = super.onKeyDown(keyCode, event);
		}
		return re;
	}
}
