/*
 * Shows stored push messages ordered by time descending and marks them read when loaded. onCreate
 * wires the list, tap handling and long-press deletion, then starts QueryMessageTask to load rows
 * off the main thread and registers UpdateMsgReceiver so new messages appear at the top while the
 * screen exists. The static isForeground flag, set in onResume and cleared in onDestroy, tells
 * MessageManager which broadcast to send. After every change to the adapter data, refreshData
 * chooses between the empty tip and the list.
 */
package com.syrazo.router.message;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.izy.widget.BaseListAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.ui.NetWorkActivity;
import com.syrazo.router.ui.file.utils.KeyUtils;
import com.syrazo.router.ui.file.utils.OnPositiveClickListener;
import com.syrazo.router.ui.file.utils.ViewEffect;

import java.util.List;

public class MessageCenterActivity extends RouterActivity{

	private ListView mLstMessage;
	private MsgAdapter mLstAdapter;
	private TextView mTvTip;
	private ProgressBar mIvProgress;
	/**
	 * Action that MessageManager broadcasts for a new message while isForeground is true.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.syrazo.router.message.MESSAGE_RECEIVED_ACTION";
	private UpdateMsgReceiver mMessageReceiver;
	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while this screen is
	 * paused behind another.
	 */
	public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_activity);
		setTitle(getString(R.string.message));
		mIvProgress = (ProgressBar) findViewById(R.id.message_progress);
		mTvTip = (TextView) findViewById(R.id.message_tip);
		// Until the query finishes, the spinner shows and the empty tip stays hidden.
		mTvTip.setVisibility(View.GONE);
		mIvProgress.setVisibility(View.VISIBLE);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backButton);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLstMessage = (ListView) findViewById(R.id.message_listview);
		mLstAdapter = new MsgAdapter(this);
		mLstMessage.setAdapter(mLstAdapter);
		// A type 20 message with a non-empty parameter opens NetWorkActivity with its title and
		// parameter; other messages do nothing. The row click handler below applies the same
		// check, so tapping the content text or the whole row behaves alike.
		mLstAdapter.setMsgClickedListener(new MsgClickedListener() {
			@Override
			public void onMessageClicked(MessageInfo msg) {
				if (msg != null && msg.type == 20  && !TextUtils.isEmpty(msg.parameter)) {
					Intent intent = new Intent(MessageCenterActivity.this,NetWorkActivity.class);
					intent.putExtra("net_title", msg.title);
					intent.putExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE, msg.parameter);
					startActivity(intent);
				}
			}
		});
		mLstMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageInfo msg = (MessageInfo) parent.getItemAtPosition(position);
				if (msg != null && msg.type == 20  && !TextUtils.isEmpty(msg.parameter)) {
					Intent intent = new Intent(MessageCenterActivity.this,NetWorkActivity.class);
					intent.putExtra("net_title", msg.title);
					intent.putExtra(KeyUtils.MORE_ABOUT_HELP_WEB_ACTION_TYPE, msg.parameter);
					startActivity(intent);
				}
			}
		});

		mLstMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Deletes only after confirmation. deleteMessage returns the number of rows
				// removed, so 1 means this id went away and the row is dropped locally without
				// reloading; any other count shows a toast.
				final Dialog dialog = ViewEffect.showDoubleBtnDialog(MessageCenterActivity.this,
						R.string.message_content, R.string.message_title, new OnPositiveClickListener() {
							@Override
							public void onPositiveClick(DialogInterface positiveDialog) {
								positiveDialog.dismiss();
								int c = MessageManager.getInstance(MessageCenterActivity.this)
										.deleteMessage(mLstAdapter.getItem(position).id);
								if(c==1){
									mLstAdapter.getData().remove(position);
									refreshData();
								}
								else{
									ViewEffect.showToast(MessageCenterActivity.this,"删除消息失败");
								}
							}
						});
				dialog.show();
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});

		// Loading runs in the background; the list is filled in onPostExecute.
		new QueryMessageTask().execute();
		
		registerMessageReceiver();
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration done in onCreate.
		unregisterReceiver(mMessageReceiver);
		isForeground = false;
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new UpdateMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Hides the spinner in both branches and shows the tip only when the adapter is empty, then
	 * redraws the list.
	 */
	private void refreshData() {
		if (mLstAdapter != null) {
			if (mLstAdapter.getCount() > 0) {
				mTvTip.setVisibility(View.GONE);
				mIvProgress.setVisibility(View.GONE);
			} else {
				mTvTip.setVisibility(View.VISIBLE);
				mIvProgress.setVisibility(View.GONE);
			}
			mLstAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds MessageInfo rows, reusing row views through ViewHolder tags. setMsgClickedListener
	 * must be called before a type 20 row's content is tapped, because the click handler calls the
	 * listener directly.
	 */
	public class MsgAdapter extends BaseListAdapter<MessageInfo> {

		private Context context;
		public MsgClickedListener msgClickedListener;
		public MsgAdapter(Context context) {
			this.context = context;
		}
		
		public void setMsgClickedListener(MsgClickedListener msgClickedListener) {
			this.msgClickedListener = msgClickedListener;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A fresh row view is inflated and its holder stored as the tag; a recycled view gets
			// its holder back from that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.msgcenter_list_item, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.msg_title);
				holder.tvTime = (TextView) convertView.findViewById(R.id.msg_time);
				holder.tvContent = (TextView) convertView.findViewById(R.id.msg_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvTitle.setText(getItem(position).title);
			holder.tvTime.setText(getItem(position).time);
			// The "click to view" suffix and the click handler are added only for type 20 messages
			// that carry a parameter; a recycled row of any other message loses the handler.
			if(getItem(position).type == 20 && !TextUtils.isEmpty(getItem(position).parameter)){
				holder.tvContent.setText(getItem(position).content + " 【点击查看】 ");
				holder.tvContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						msgClickedListener.onMessageClicked(getItem(position));
					}
				});
			}else{
				holder.tvContent.setText(getItem(position).content);
				holder.tvContent.setOnClickListener(null);
			}
			return convertView;
		}
		
		
	}

	public class ViewHolder {
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvContent;
	}
	
	public interface MsgClickedListener {
		void onMessageClicked(MessageInfo msg);
	}

	/**
	 * Reads up to 2000 messages and marks all of them read on a background thread, then hands the
	 * list to the adapter on the main thread.
	 */
	public class QueryMessageTask extends AsyncTask<Void, Integer, List<MessageInfo>> {

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "get all messages from db start.");
			super.onPreExecute();
		}

		@Override
		protected List<MessageInfo> doInBackground(Void... params) {
			List<MessageInfo> allMsgList = MessageManager.getInstance(MessageCenterActivity.this).getAllMessage();
			// An empty result skips the update. Otherwise all loaded ids are marked read in one
			// statement, e.g. ids 3 and 7 give "(_id = ? OR _id = ? )" with args "3" and "7".
			if (allMsgList.size() > 0) {
				// 将查询到的消息状态从 未读 变成 已读
				long[] ids = new long[allMsgList.size()];
				for (int i = 0; i < allMsgList.size(); i++) {
					ids[i] = allMsgList.get(i).id;
				}
				MessageManager.getInstance(MessageCenterActivity.this).update(ids);
			}
			return allMsgList;
		}

		@Override
		protected void onPostExecute(List<MessageInfo> result) {
			// A null result leaves the adapter as it was, but refreshData still runs so the
			// spinner is hidden.
			if (mLstAdapter != null && result != null) {
				mLstAdapter.setData(result);
				Log.i(TAG, "get all messages from db success:" + result.size());
			}
			refreshData();
			super.onPostExecute(result);
		}
	}

	/**
	 * Puts the broadcast message at index 0 so it shows first; the message is not marked read
	 * here.
	 */
	public class UpdateMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent data) {
			String action = data.getAction();
			MessageInfo msg = null;
			if (MESSAGE_RECEIVED_ACTION.equals(action)) {
				msg = (MessageInfo) data.getSerializableExtra(MessageInfo.MESSAGE_NEW);
				if (mLstAdapter != null && msg != null) {
					mLstAdapter.getData().add(0, msg);
					refreshData();
				}
			}
		}
	}

}
