/*
 * Drives the music player's playlist panel. It takes a supplied layout, wires its header and
 * transport buttons, shows a local list on page 0 and a remote ("smb") list on page 1 of a
 * ViewPager, and passes playback actions to the owning activity. setLayout must run before any
 * other method, since it creates the views, the adapter and both lists. initPlaylist chooses the
 * active list and refreshes both lists; while no song is selected, the first refresh callback that
 * finds a song at position 0 of the active list starts playing it. The play mode is held in a
 * field and in the static AppConstant.cycleStyle, and every mode change writes both.
 */
package com.syrazo.router.ui.musicplayer.v2.pager;

import android.izy.widget.BasePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.ui.musicplayer.bean.Music;
import com.syrazo.router.ui.musicplayer.constant.AppConstant;
import com.syrazo.router.ui.musicplayer.v2.DlnaMusicPlayerActivity;

/**
 * 列表滑动
 */
public class MusicPlaylistViewPager implements View.OnClickListener, ViewPager.OnPageChangeListener,
		MusicPlaylistListView.PlaylistItemClickListener {

	private View parentLayout;

	private ImageButton btnBack;
	private TextView txtTitle;
	private ImageButton btnLoopIcon;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnPlay;

	private ViewPager mViewPager;

	private Button btnLocal;
	private Button btnCloud;

	public LocalMusicPlayerlistListView mLocalMPLL;
	public RemoteMusicPlayerlistListView mRemoteMPLL;

	private PlayerlistPagerAdapter playerlistAdapter;
	
	/**
	 * The list that getCurrentMusic, getNextMusic and getPrevMusic delegate to; it is set by
	 * initPlaylist or by an item click.
	 */
	private MusicPlaylistListView playlistSelected;

	/**
	 * While false, a finished refresh may auto-start the first song; it becomes true on an item
	 * click, on entering play state, or after that auto-start.
	 */
	private boolean isMusicSelected;

	private DlnaMusicPlayerActivity activity;

	/**
	 * valueEnum maps any value other than 0, 1 or 2 to CyclePlay.
	 */
	private PlayMode playMode = PlayMode.valueEnum(AppConstant.cycleStyle);
	private ImageView iv_player_audio_song_fengmian_list;
	private TextView tv_player_audio_song_songer2;
	private TextView tv_player_audio_song_albums2;

	public MusicPlaylistViewPager(DlnaMusicPlayerActivity activity) {
		this.activity = activity;
	}

	public void setLayout(View layout) {
		parentLayout = layout;
		btnBack = (ImageButton) layout.findViewById(R.id.iv_player_audio_back2);
		btnBack.setOnClickListener(this);
		btnLoopIcon = (ImageButton) layout.findViewById(R.id.bt_player_audio_operation_loop_list);
		btnLoopIcon.setOnClickListener(this);
		iv_player_audio_song_fengmian_list = (ImageView) layout.findViewById(R.id.iv_player_audio_song_fengmian_list);
		iv_player_audio_song_fengmian_list.setOnClickListener(this);
		tv_player_audio_song_songer2 = (TextView) layout.findViewById(R.id.tv_player_audio_song_songer2);
		tv_player_audio_song_albums2 = (TextView) layout.findViewById(R.id.tv_player_audio_song_albums2);
		btnPrev = (ImageButton) layout.findViewById(R.id.bt_player_audio_operation_previous_list);
		btnPrev.setOnClickListener(this);
		btnPlay = (ImageButton) layout.findViewById(R.id.bt_player_audio_operation_play_list);
		btnPlay.setOnClickListener(this);
		btnNext = (ImageButton) layout.findViewById(R.id.bt_player_audio_operation_next_list);
		btnNext.setOnClickListener(this);

		mViewPager = (ViewPager) layout.findViewById(R.id.player_audio_viewpager);
		playerlistAdapter = new PlayerlistPagerAdapter();

		// Both lists get this object as their pager and as their item click listener, so their
		// clicks reach onPlaylistItemClick here first.
		mLocalMPLL = new LocalMusicPlayerlistListView(activity, this, this);
		mRemoteMPLL = new RemoteMusicPlayerlistListView(activity, this, this);

		// The order of adding fixes the page indices (local is 0, remote is 1), which
		// initPlaylist, onClick and onPageSelected rely on.
		playerlistAdapter.add(mLocalMPLL);
		playerlistAdapter.add(mRemoteMPLL);

		mViewPager.setAdapter(playerlistAdapter);
		mViewPager.setOnPageChangeListener(this);

		btnLocal = (Button) layout.findViewById(R.id.tv_player_audio_title2);
		btnCloud = (Button) layout.findViewById(R.id.tv_player_audio_title3);
		btnLocal.setOnClickListener(this);
		btnCloud.setOnClickListener(this);

	}

	/**
	 * isKeepPlay set to true means a song is already chosen, so the refresh callbacks only update
	 * the matching list and do not start a new song.
	 */
	public void initPlaylist(boolean isKeepPlay, final Music mus) {

		isMusicSelected = isKeepPlay;

		int itemCount = playerlistAdapter.getCount();
		
		initPlaylist(itemCount, mus);
	}

	private void initPlaylist(int itemCount, final Music music) {
		// 本地列表在第 0 页, 云音乐列表在第 1 页
		if (null != music) {
			// Only the file type "smb" selects the remote page; any other type, or a null music,
			// selects the local page 0.
			if (music.getFileType().equals("smb")) {
				playlistSelected = mRemoteMPLL;
				mViewPager.setCurrentItem(1);
			}else{
				playlistSelected = mLocalMPLL;
				mViewPager.setCurrentItem(0);
			}
		} else {
			playlistSelected = mLocalMPLL;
			mViewPager.setCurrentItem(0);
		}
		
		
		// Both callbacks read position 0 of playlistSelected, not of their own list. If that gives
		// null, nothing starts and the other callback gets its turn.
		mLocalMPLL.refresh(new MusicPlaylistListView.OnRefreshListener() {
			@Override
			public void onRefreshFinished() {

				if (!isMusicSelected) {
					Music sMus = playlistSelected.getMusic(0);
					if (sMus != null) {
						playlistSelected.setClickPosition(0);
						activity.setPlayDataSource(sMus, 0);
						isMusicSelected = true;
					}
				}else {
					// With a song already selected, only the list that matches its type
					// ("location" here, "smb" below) receives it through updateMusic.
					if (music != null && music.getFileType().equals("location")) {
						mLocalMPLL.updateMusic(music);
					}
				}
			}
		});
		
		mRemoteMPLL.refresh(new MusicPlaylistListView.OnRefreshListener() {
			@Override
			public void onRefreshFinished() {
				if (!isMusicSelected) {
					
					Music sMus = playlistSelected.getMusic(0);
					if (sMus != null) {
						playlistSelected.setClickPosition(0);
						activity.setPlayDataSource(sMus, 0);
						isMusicSelected = true;
					}
				}else {
					if (music != null && music.getFileType().equals("smb")) {
						mRemoteMPLL.updateMusic(music);
					}
				}
			}
		});
	}

	public void setItemClickListener(MusicPlaylistListView.PlaylistItemClickListener listener) {
		this.itemClickListener = listener;
	}

	private MusicPlaylistListView.PlaylistItemClickListener itemClickListener;
	
	public void setMusicInfo(String song, String album) {
		tv_player_audio_song_songer2.setText(song);
		tv_player_audio_song_albums2.setText(album);
	}

	public void setPlayButtonPlayState() {
		// Entering play state also counts as a selection, so a later refresh will not replace the
		// song that is playing.
		isMusicSelected = true;
		btnPlay.setImageResource(R.drawable.audioplayer_playbutton_play_list);
	}

	public void setPlayButtonPauseState() {
		btnPlay.setImageResource(R.drawable.audioplayer_playbutton_pause_list);
	}

	public enum PlayMode {
		SinglePlay(0), CyclePlay(1), ShufflePlay(2);

		private int val;

		PlayMode(int val) {
			this.val = val;
		}

		public int getVal() {
			return val;
		}

		/**
		 * Maps 0, 1 and 2 to Single, Cycle and Shuffle; any other value falls back to CyclePlay,
		 * so 7 gives CyclePlay.
		 */
		public static PlayMode valueEnum(int val) {
			PlayMode em = CyclePlay;
			switch (val) {
			case 0:
				em = SinglePlay;
				break;
			case 1:
				em = CyclePlay;
				break;
			case 2:
				em = ShufflePlay;
				break;
			}
			return em;
		}

	}

	/**
	 * Writes both the field and the shared static but, unlike nextPlayMode, leaves the loop icon
	 * as it is.
	 */
	public void setPlayMode(PlayMode mode) {
		playMode = mode;
		AppConstant.cycleStyle = mode.getVal();
	}

	/**
	 * Steps through the modes Single, then Cycle, then Shuffle, then back to Single, keeping the
	 * shared static in step and redrawing the icon.
	 */
	public void nextPlayMode() {
		switch (playMode) {
		case SinglePlay:
			playMode = PlayMode.CyclePlay;
			AppConstant.cycleStyle = playMode.getVal();
			break;
		case CyclePlay:
			playMode = PlayMode.ShufflePlay;
			AppConstant.cycleStyle = playMode.getVal();
			break;
		case ShufflePlay:
			playMode = PlayMode.SinglePlay;
			AppConstant.cycleStyle = playMode.getVal();
			break;
		}
		updateLoopUI();
	}

	public PlayMode getPlayMode() {
		return playMode;
	}

	public void setPlayModeImageResource(int resId) {
		btnLoopIcon.setImageResource(resId);
	}

	/**
	 * When shown, the panel re-reads the mode from the shared static, so a change made through
	 * AppConstant.cycleStyle appears here, and it notifies every list's adapter; when hidden, it
	 * calls activity.updateFavUI.
	 */
	public void setVisibility(int visibility) {
		parentLayout.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			playMode = PlayMode.valueEnum(AppConstant.cycleStyle);
			updateLoopUI();
		
			for (MusicPlaylistListView listView : playerlistAdapter.getData()) {
				listView.notifyAdapterChanged();
			}
		} else {
			activity.updateFavUI();
		}
	}

	public boolean isVisible() {
		return parentLayout.getVisibility() == View.VISIBLE;
	}

	public Music getCurrentMusic() {
		return playlistSelected.getCurrentMusic();
	}

	public Music getNextMusic() {
		return playlistSelected.getNextMusic();
	}

	public Music getPrevMusic() {
		return playlistSelected.getPrevMusic();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button and the cover image both hide the panel.
		case R.id.iv_player_audio_back2:
		case R.id.iv_player_audio_song_fengmian_list:
			setVisibility(View.GONE);
			break;
		case R.id.tv_player_audio_title2:
			setTabBackground(true);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_player_audio_title3:
			setTabBackground(false);
			mViewPager.setCurrentItem(1);
			break;
		case R.id.bt_player_audio_operation_loop_list:
			// This panel's icon is updated first, then the activity refreshes its own loop UI.
			nextPlayMode();
			activity.updateLoopUI();
			break;
		case R.id.bt_player_audio_operation_previous_list:
			// The static isOnClick is true only while prevPlay runs and is cleared right after it;
			// the next button does the same.
			DlnaMusicPlayerActivity.isOnClick = true;
			activity.prevPlay();
			DlnaMusicPlayerActivity.isOnClick = false;
			break;
		case R.id.bt_player_audio_operation_play_list:
			activity.playOrPause();
			break;
		case R.id.bt_player_audio_operation_next_list:
			DlnaMusicPlayerActivity.isOnClick = true;
			activity.nextPlay();
			DlnaMusicPlayerActivity.isOnClick = false;
			break;
		}
	}

	/**
	 * The button of the current tab is disabled and the other is enabled; true disables Local and
	 * enables Cloud.
	 */
	public void setTabBackground(boolean isLeftBtn) {
		btnLocal.setEnabled(!isLeftBtn);
		btnCloud.setEnabled(isLeftBtn);
	}

	private static class PlayerlistPagerAdapter extends BasePagerAdapter<MusicPlaylistListView> {
		@Override
		public MusicPlaylistListView getItem(int positon) {
			return this.getData().get(positon);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int curIndex) {
		Log.i("position", "position: " + curIndex);
		setTabBackground(curIndex == 0);
		playerlistAdapter.getItem(curIndex);

	}

	private void updateLoopUI() {
		switch (playMode) {
		case SinglePlay:
			btnLoopIcon.setImageResource(R.drawable.audioplayer_playbutton_loop_list0);
			break;
		case ShufflePlay:
			btnLoopIcon.setImageResource(R.drawable.audioplayer_playbutton_loop_list2);
			break;
		case CyclePlay:
			btnLoopIcon.setImageResource(R.drawable.audioplayer_playbutton_loop_list1);
			break;
		}
	}

	@Override
	public void onPlaylistItemClick(MusicPlaylistListView playlistListView, Music music) {
		playlistSelected = playlistListView;
		isMusicSelected = true;
		if (itemClickListener != null) {
			itemClickListener.onPlaylistItemClick(playlistListView, music);
		}
		if (music.getFileType().equals("smb")) {
			mLocalMPLL.mItemsAdapter.setClickPosition(-1);
		} else {
			mRemoteMPLL.mItemsAdapter.setClickPosition(-1);
		}
	}

}
