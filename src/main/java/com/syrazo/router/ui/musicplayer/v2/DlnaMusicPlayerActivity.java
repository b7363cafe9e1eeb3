/*
 * Plays one music track at a time, either on this device or on a DLNA media renderer, with a
 * playlist pager, seek bar, play-mode, favorite and upload/download controls. onCreate builds the
 * views, starts the local HTTP file service, binds the UPnP browsing service and takes the current
 * player from MusicPlayerSwitcher; if the launching intent carries data, that track is played at
 * once. Every track change runs through startPlay(Music, int), which stops, sets the data source
 * and then plays. The player reports back through the IPlayerView callbacks, and setProgress moves
 * on to nextPlay when the position reaches the track length. Play state, progress in milliseconds
 * and loop mode live in static AppConstant fields shared with the playlist code.
 */
package com.syrazo.router.ui.musicplayer.v2;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.engine.WifiAdmin;
import com.syrazo.router.fileshare.FavoriteDbHelper;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.service.webdav.IResourceCache;
import com.syrazo.router.service.webdav.SimpleCacheListener;
import com.syrazo.router.ui.file.CacheRouterActivity;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.file.playfile.service.FileHttpService;
import com.syrazo.router.ui.file.utils.Helper;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.ui.filetransfer.service.TransferManager;
import com.syrazo.router.ui.musicplayer.bean.Music;
import com.syrazo.router.ui.musicplayer.constant.AppConstant;
import com.syrazo.router.ui.musicplayer.dlan.BrowserUpnpService;
import com.syrazo.router.ui.musicplayer.dlan.UseDevice;
import com.syrazo.router.ui.musicplayer.v2.pager.MusicPlaylistListView;
import com.syrazo.router.ui.musicplayer.v2.pager.MusicPlaylistViewPager;
import com.syrazo.router.ui.musicplayer.v2.player.IMusicPlayer;
import com.syrazo.router.ui.musicplayer.v2.player.IPlayerView;
import com.syrazo.router.ui.musicplayer.v2.player.MusicPlayerSwitcher;
import com.syrazo.router.util.EspaceUtils;
import com.syrazo.router.util.ReturnRouterData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;

public class DlnaMusicPlayerActivity extends CacheRouterActivity
        implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, IPlayerView, MusicPlaylistListView.PlaylistItemClickListener,
        DlnaPopupWindow.DlnaItemClickListener {

    /**
     * Log tag built from the class's toString, so it reads "class " followed by the full class
     * name.
     */
    static String TAG = DlnaMusicPlayerActivity.class.toString();

    /**
     * Text shown for an empty or reset time, and the baseline that setProgress compares the
     * current position against before it enables seeking.
     */
    static final String ZERO_SECOND = "00:00:00";
    /**
     * True only while the current track came from the launching intent; isMusicExit uses it to
     * decide whether prev and next must first find the track in a playlist.
     */
    public static boolean intentMusic = false;
    /**
     * Set true only for the length of a prev or next button press, so any code that reads it while
     * prevPlay or nextPlay runs can tell a tap from an automatic advance.
     */
    public static boolean isOnClick = false; // 界面按键

    private ImageButton btnBack;
    private ImageButton tv_player_audio_golist;
    private TextView tv_player_audio_song_name, tv_player_audio_song_songer,
            tv_player_audio_song_albums;
    private ImageView iv_player_audio_song_fengmian;
    private SeekBar sekPlayerProgress;
    private TextView txtStartTime, txtEndTime;
    private Button btnUploadOrDownload, bt_player_audio_operation_loop, btnDlna, btnPlayerFav;
    private ImageButton btnPrev, btnPlay, btnNext;
    private MusicPlaylistViewPager musicPlayerlist; //播放列表界面
    private DlnaPopupWindow dlnaPopupWindow;          //投屏popupwindow

    /**
     * Set when BrowserUpnpService binds and cleared when it disconnects; onDestroy checks it for
     * null before it removes the registry listener.
     */
    private AndroidUpnpService upnpService;
    private List<UseDevice> dlnaList = new ArrayList<UseDevice>();
    private BrowseRegistryListener registryListener;  //搜索投屏设备监听
    private ControlPoint controlPoint;
    private AnimationDrawable animationDrawable;
    /**
     * The track now loaded into the player; null until one is chosen, and prevPlay can set it back
     * to null when the playlist has no previous track.
     */
    private Music music;
    private AudioManager audioManager;
    /**
     * The active player; onDlnaItemClickListener replaces it when the user picks a renderer, so
     * always call through this field and never through a cached copy.
     */
    private IMusicPlayer musicPlayer;
    private MusicPlayerSwitcher playerSwitcher;
    /**
     * Last mute state sent to the player, flipped on each mute key press.
     */
    private boolean mute;

    public void setMusic(Music music) {
        this.music = music;
    }


    /**
     * Order matters: the popup and views must exist before the service connection fills the popup
     * with devices, and the player must exist before startPlay is called for an intent track.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_player);
        registryListener = new BrowseRegistryListener();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        dlnaPopupWindow = new DlnaPopupWindow(this);
        int height = EspaceUtils.getScreenSize(this).heightPixels;
        // The popup takes a fixed share of the screen height; for example, a 1920 pixel screen
        // gives (int)(1920 / 2.9) = 662 pixels.
        dlnaPopupWindow.setHeight((int) (height / 2.9));
        dlnaPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dlnaPopupWindow.setItemClickListener(this);
        initView(); //初始化页面布局
        FileHttpService.startService(this); //开启本地http服务
        bindService(new Intent(this, BrowserUpnpService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        playerSwitcher = new MusicPlayerSwitcher(this, this);
        musicPlayer = playerSwitcher.getCurrentPlayer();
        // Reset on each create because the flag is static and may still hold the value from an
        // earlier instance.
        intentMusic=false;
        FileItemForOperation item = getFileItemForOperation();
        if (item != null) {
            FileItem fitem = item.getFileItem();
            // For a remote file the router check runs in the background; playback below starts at
            // once, and the activity finishes later if the callback reports no router connection.
            if (fitem.isRemote()) {
                WifiAdmin wifiAdmin = new WifiAdmin(this);
                wifiAdmin.new GetCloundUSBTask(new WifiAdmin.GetCloundUSBCallBack() {
                    @Override
                    public void getCloundUSBInfo(ReturnRouterData routerData) {
                        if (!routerData.isRoutercon()) {
                            ViewEffect.showToast(DlnaMusicPlayerActivity.this, "云路由未连接,请连接！");
                            DlnaMusicPlayerActivity.this.finish();
                        }

                    }
                }).execute();
            }
            // The favorite flag is put on the item before the Music is built from it.
            item.setIsfav(FavoriteDbHelper.getInstance().isFavorite(item.getFileItem().getFilePath()));
            intentMusic = true;

            music = Music.createMusic(item);
            startPlay(music, 0);
        }

        // Runs for intent launches and plain launches alike; with no intent data it gets
        // intentMusic false and whatever music holds, which may be null.
        musicPlayerlist.initPlaylist(intentMusic, music);

    }

    /**
     * Returns null when there is no intent or the intent has no data URI; onCreate treats null as
     * "no track to start".
     */
    private FileItemForOperation getFileItemForOperation() {
        Intent intent = getIntent();
        FileItemForOperation item = null;
        if (intent != null && intent.getData() != null) {
            Log.i(TAG, "Intent Data: " + intent.getData());
            item = FileItemForOperation
                    .createFileItemForOperation(intent.getData());
        }
        return item;
    }

    /**
     * 初始化播放界面的所有布局
     */
    private void initView() {
        //title_Activity 组件
        btnBack = (ImageButton) findViewById(R.id.iv_player_audio_back1);
        btnBack.setOnClickListener(this);
        tv_player_audio_song_name = (TextView) findViewById(R.id.tv_player_audio_song_name);
        tv_player_audio_golist = (ImageButton) findViewById(R.id.tv_player_audio_golist);
        tv_player_audio_golist.setOnClickListener(this);

        //专辑界面组件 //
        iv_player_audio_song_fengmian = (ImageView) findViewById(R.id.iv_player_audio_song_fengmian);
        tv_player_audio_song_songer = (TextView) findViewById(R.id.tv_player_audio_song_songer);
        tv_player_audio_song_albums = (TextView) findViewById(R.id.tv_player_audio_song_albums);
        bt_player_audio_operation_loop = (Button) findViewById(R.id.bt_player_audio_operation_loop);
        bt_player_audio_operation_loop.setOnClickListener(this);
        btnUploadOrDownload = (Button) findViewById(R.id.bt_player_audio_operation_down);
        btnUploadOrDownload.setOnClickListener(this);
        btnDlna = (Button) findViewById(R.id.bt_player_audio_operation_dlan);
        btnDlna.setOnClickListener(this);
        btnPlayerFav = (Button) findViewById(R.id.bt_player_audio_operation_fav);
        btnPlayerFav.setOnClickListener(this);

        //播放控制
        sekPlayerProgress = (SeekBar) findViewById(R.id.sb_player_audio_seekbar);
        sekPlayerProgress.setOnSeekBarChangeListener(this);
        sekPlayerProgress.setProgress(0);
        sekPlayerProgress.setEnabled(false);
        txtStartTime = (TextView) findViewById(R.id.tv_player_audio_time_star);
        txtEndTime = (TextView) findViewById(R.id.tv_player_audio_time_end);

        //播放控制按钮
        btnPrev = (ImageButton) findViewById(R.id.bt_player_audio_operation_previous);
        btnPrev.setOnClickListener(this);
        btnPlay = (ImageButton) findViewById(R.id.bt_player_audio_operation_play);
        btnPlay.setOnClickListener(this);
        btnNext = (ImageButton) findViewById(R.id.bt_player_audio_operation_next);
        btnNext.setOnClickListener(this);


        //初始化播放列表
        musicPlayerlist = new MusicPlaylistViewPager(this);
        musicPlayerlist.setLayout(findViewById(R.id.fl_player_audio_LinearLayout2));
        musicPlayerlist.setItemClickListener(this);

        // 初始化控件状态
        stopPlayPlayAnim();
        updateLoopUI();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_player_audio_back1:
                finishCurAct();
                break;
            case R.id.tv_player_audio_golist:
                showPlayerlistView();
                break;
            case R.id.bt_player_audio_operation_loop:
                musicPlayerlist.nextPlayMode();
                updateLoopUI();
                break;
            case R.id.bt_player_audio_operation_down:
                doUpOrDownMusic();
                break;
            case R.id.bt_player_audio_operation_dlan:
                showDlanServiceDialog();
                break;
            case R.id.bt_player_audio_operation_fav:
                doFav();
                break;
            // The flag is set only around the call; prevPlay runs synchronously, so it is false
            // again once the handler returns.
            case R.id.bt_player_audio_operation_previous: // 上一首
                isOnClick = true;
                prevPlay();
                isOnClick = false;
                break;
            case R.id.bt_player_audio_operation_play: // 播放或者停止
                playOrPause();
                break;
            case R.id.bt_player_audio_operation_next: // 下一首
                isOnClick = true;
                nextPlay();
                isOnClick = false;
                break;
            default:
                break;
        }
    }

    private void showPlayerlistView() {
        musicPlayerlist.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps in the player for the chosen renderer and restarts the current track where it was; for
     * example, current_progress 90000 resumes at 90 seconds. With no track chosen, only the player
     * changes.
     */
    @Override
    public void onDlnaItemClickListener(UseDevice item) {
        dlnaPopupWindow.dismiss();
        musicPlayer = playerSwitcher.switchPlayer(item);
        if (music != null) {
            startPlay(music, AppConstant.current_progress / 1000);
        }
    }

    protected void showDlanServiceDialog() {
        dlnaPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Progress is kept in milliseconds, the same units setProgress uses for the bar, and the
     * player takes whole seconds; dropping the thumb at 90500 stores 90500 and seeks to 90.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 当前播放进度
        AppConstant.current_progress = seekBar.getProgress();
        musicPlayer.onSeekSelected(seekBar.getProgress() / 1000);
    }

    /**
     * The back button and back key first close the playlist pager if it is open, and only a second
     * press finishes the activity.
     */
    private void finishCurAct() {
        if (musicPlayerlist.isVisible()) {
            musicPlayerlist.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled keys return true, so the system does not act on them a second time; all other
        // keys go to the superclass.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishCurAct();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustStreamVolume(audioManager, keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
                        : AudioManager.ADJUST_LOWER);
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE: // 静音键: mutes or unmutes the player
                // The assignment flips the field first, so the player always gets the new state.
                musicPlayer.onMuteSelected(mute = !mute);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Changes the system music stream, then tells the player the new level as a percentage of the
     * maximum; for example, 7 of 15 gives round(46.67) = 47.
     */
    private void adjustStreamVolume(AudioManager audioManager, int direction) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);

        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int total = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int percent = Math.round(current / (float) total * 100);
        musicPlayer.onVolumeSelected(percent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** The router list is listed again when the router file index is complete. */
    @Override
    protected SimpleCacheListener getCacheListener() {
        // Rebuilds the remote playlist once the router file index finishes loading.
        return new SimpleCacheListener() {
            @Override
            public void onComplete(IResourceCache cache) {
                musicPlayerlist.mRemoteMPLL.refresh();
            }
        };
    }

    /**
     * Teardown: dispose the player, detach the registry listener while the service is still bound,
     * unbind, then stop the local HTTP service that onCreate started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicPlayer.onDisposed();
        if (upnpService != null)
            upnpService.getRegistry().removeListener(registryListener);
        unbindService(serviceConnection);
        FileHttpService.stopService(this);
    }

    /**
     * A track picked from a list is no longer an intent track, so prev and next work on the list
     * from here on.
     */
    @Override
    public void onPlaylistItemClick(MusicPlaylistListView playlistListView, Music music) {
        this.music = music;
        intentMusic = false;
        musicPlayerlist.setVisibility(View.GONE);
        startPlay(music, 0);
    }

    /**
     * Shows the pause icon and spins the cover; it is called when playback starts, because the
     * button then offers pause.
     */
    public void doPauseButton() {
        setPlayButtonPauseState();
        startPlayAnim();
    }

    /**
     * Shows the play icon and stops the cover animation; it is called when playback stops or
     * pauses.
     */
    public void doPlayButton() {
        setPlayButtonPlayState();
        stopPlayPlayAnim();
    }

    /**
     * Chooses the action from the shared AppConstant.playState flag, not from the player itself.
     */
    public void playOrPause() {

        if (music == null) {
            ViewEffect.showToast(DlnaMusicPlayerActivity.this,
                    "未选择播放文件,请到列表选择！");
            return;
        }
        if (!AppConstant.playState) {
            startPlay();
        } else {
            pausePlay();
        }
    }

    /**
     * Sets the field, refreshes the track info on screen and hands the track and start time in
     * seconds to the player. A null track is only logged, and the player gets no new source.
     */
    public void setPlayDataSource(Music music, int time) {
        Log.i(TAG, String.format("setPlayDataSource 设置数据源: %s", music));
        this.music = music;
        if (music == null) {
            Log.e(TAG, "Music数据为空");
        } else {
            setMusicInfoShow();
            musicPlayer.onSetAVTransportURISelected(music, time);
        }
    }

    /**
     * The shared flag and the button change before the player is told to play, so the UI shows
     * playing even while a renderer is still starting.
     */
    public void startPlay() {
        Log.i(TAG, "startPlay 播放");
        AppConstant.playState = true;
        doPauseButton();
        musicPlayer.onPlaySelected();
    }


    //通过本地歌曲名称获取歌手，专辑信息
    private void getMusicInfo() {

        if (music != null) {
            ContentResolver cr = getContentResolver();
            //获得所有音乐文件的Cursor
            Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            //遍历
            while (cursor.moveToNext()) {
                String file_path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));//路径

                if (music.getUrl().equals(file_path)) {
                    String song_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));//歌曲名字
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));//歌手
                    String albums = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));//专辑
                    music.setAlbum(albums);
                    music.setName(song_name);
                    music.setSinger(artist);
                }
            }
            cursor.close();
        }
    }

    /**
     * Used for every track change: stopping first clears progress and disables seeking before the
     * new source is set and started.
     */
    public void startPlay(Music music, int time) {
        stopPlay();
        setPlayDataSource(music, time);
        startPlay();
    }

    public void pausePlay() {
        Log.i(TAG, "pausePlay 暂时");
        AppConstant.playState = false;
        doPlayButton();
        musicPlayer.onPauseSelected();
    }

    /**
     * Resets the shared progress to 0 as well, so a renderer switch after a stop resumes from the
     * start.
     */
    public void stopPlay() {
        Log.i(TAG, "stopPlay 停止");
        AppConstant.playState = false;
        AppConstant.current_progress = 0;
        sekPlayerProgress.setProgress(0);
        txtStartTime.setText(ZERO_SECOND);
        setSelectionEnabled(false);
        doPlayButton();
        musicPlayer.onStopSelected();
    }

    /**
     * Called from setProgress when the position reaches the duration, so the next track comes from
     * the playlist's current play mode.
     */
    @Override
    public void onPlayCompletion() {
        nextPlay();
    }

    private boolean isMusicExit(Music music) {
        // The check applies only when playback came from an intent. The track must then be in the
        // list that matches its type: "smb" uses the remote list, any other type uses the local
        // list. Otherwise, and once no track is chosen, prev and next are always allowed.
        if (intentMusic && music != null) {
            if (music.getFileType().equals("smb")) {
                return musicPlayerlist.mRemoteMPLL.isMusicExit(music);
            } else {
                return musicPlayerlist.mLocalMPLL.isMusicExit(music);
            }
        }
        return true;
    }

    /**
     * When the playlist has no previous track, music becomes null and nothing plays, but the
     * current playback is not stopped.
     */
    public void prevPlay() {
        if (isMusicExit(music)) {
            lazyPlayButton();
            music = musicPlayerlist.getPrevMusic();
            if (music != null) {
                startPlay(music, 0);
            }
        } else {
            Log.e(TAG, "当前为Intent播放方式，不能进行prevPlay");
        }
    }

    /**
     * Unlike prevPlay, running out of tracks stops playback, which also ends the sequence started
     * by onPlayCompletion.
     */
    public void nextPlay() {
        if (isMusicExit(music)) {
            lazyPlayButton();
            music = musicPlayerlist.getNextMusic();
            if (music != null) {
                startPlay(music, 0);
            } else {
                stopPlay();
            }
        } else {
            Log.e(TAG, "当前为Intent播放方式，不能进行prevPlay");
        }
    }

    /**
     * Disables prev and next for 500 ms, so a second tap in that time cannot start another track
     * switch; the Handler is created on the UI thread, so the re-enable runs there.
     */
    private void lazyPlayButton() {
        btnPrev.setEnabled(false);
        btnNext.setEnabled(false);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                btnPrev.setEnabled(true);
                btnNext.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Does nothing when no track is set, so the favorite button keeps its last look.
     */
    public void updateFavUI() {
        if (music != null) {
            btnPlayerFav.setCompoundDrawablesWithIntrinsicBounds(0, music
                    .isFav() ? R.drawable.collect
                    : R.drawable.audioplayer_playbutton_fav, 0, 0);
            btnPlayerFav.setText(music.isFav() ? "已收藏" : "收藏");
        }
    }

    private void setPlayButtonPlayState() {
        btnPlay.setImageResource(R.drawable.audioplayer_playbutton_play);
        musicPlayerlist.setPlayButtonPlayState();
    }

    private void setPlayButtonPauseState() {
        btnPlay.setImageResource(R.drawable.audioplayer_playbutton_pause);
        musicPlayerlist.setPlayButtonPauseState();
    }

    public void setMusicInfoShow(Music music) {
        this.music = music;
        setMusicInfoShow();
    }

    /**
     * Needs music to be non-null. The bar maximum is the track time divided by 1000 twice; for
     * example, a time of 240000000 gives a duration of 240000 and a maximum of 240. setProgress
     * later replaces the maximum with its own millisecond value.
     */
    private void setMusicInfoShow() {

        tv_player_audio_song_name.setText(music.getTitle());
        sekPlayerProgress.setProgress(0);
        txtStartTime.setText(ZERO_SECOND);
        final long duration = music.getTime() / 1000;
        String endtime = ModelUtil.toTimeString(duration / 1000);
        sekPlayerProgress.setMax((int) (duration / 1000));
        txtEndTime.setText(endtime);

        tv_player_audio_song_songer.setText(music.getSinger());
        tv_player_audio_song_albums.setText(music.getAlbum());
        musicPlayerlist.setMusicInfo(music.getName(), music.getSinger());
        // The button offers upload for a track that has a local file and download for any other
        // track; doUpOrDownMusic then decides from the location type.
        btnUploadOrDownload.setText(music.hasLocalFile() ? "上传到Cloud" : "下载到本地");
        Drawable top = getResources().getDrawable(music.hasLocalFile() ? R.drawable.audioplayer_playbutton_upload : R.drawable.audioplayer_playbutton_down);
        btnUploadOrDownload.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        updateFavUI();
    }


    /**
     * Fills every field with placeholder text and a 100-step bar; updateFavUI changes nothing here
     * when music is null.
     */
    public void serMusicIsNull() {

        tv_player_audio_song_name.setText("未知歌曲");
        sekPlayerProgress.setProgress(0);
        txtStartTime.setText(ZERO_SECOND);
        sekPlayerProgress.setMax(100);
        txtEndTime.setText(ZERO_SECOND);

        tv_player_audio_song_songer.setText("未知歌手");
        tv_player_audio_song_albums.setText("未知专辑");
        musicPlayerlist.setMusicInfo("未知歌曲", "未知专辑");
        btnUploadOrDownload.setText("上传到Cloud");
        Drawable top = getResources().getDrawable(R.drawable.audioplayer_playbutton_upload);
        btnUploadOrDownload.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        updateFavUI();
    }

    /**
     * Replaces the cover with the looping animation and starts it, and keeps the reference so
     * stopPlayPlayAnim can stop it.
     */
    private void startPlayAnim() {
        iv_player_audio_song_fengmian.setImageResource(R.drawable.music_play_loop_bg);
        animationDrawable = (AnimationDrawable) iv_player_audio_song_fengmian.getDrawable();
        animationDrawable.start();
    }

    /**
     * Casts whatever the cover view holds, so the cover drawable must be an AnimationDrawable or
     * null.
     */
    private void stopPlayPlayAnim() {
        animationDrawable = (AnimationDrawable) iv_player_audio_song_fengmian.getDrawable();
        if (animationDrawable != null) animationDrawable.stop();
    }

    /**
     * 更新播放循环样式
     */
    public void updateLoopUI() {
        // Values 0, 1 and 2 map to single-track loop, list loop and shuffle; any other value
        // leaves the button as it was.
        switch (AppConstant.cycleStyle) {
            case 0:
                setPlayModeImageResource(R.drawable.audioplayer_playbutton_loop0, "单曲循环");
                break;
            case 1:
                setPlayModeImageResource(R.drawable.audioplayer_playbutton_loop1, "列表循环");
                break;
            case 2:
                setPlayModeImageResource(R.drawable.audioplayer_playbutton_loop2, "随机播放");
                break;
            default:
                break;
        }
    }

    private void setPlayModeImageResource(int id, String modeText) {
        Drawable top = getResources().getDrawable(id);

        bt_player_audio_operation_loop.setCompoundDrawablesWithIntrinsicBounds(
                null, top, null, null);
        bt_player_audio_operation_loop.setText(modeText);
    }

    /**
     * 上传或者下载文件
     */
    private void doUpOrDownMusic() {

        // Both checks run before any network call; the later checks run inside the background
        // router callback.
        if (!Helper.isSdcardExist()) {
            Toast.makeText(this, "请先插入SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        if (music == null) {
            ViewEffect.showToast(DlnaMusicPlayerActivity.this,
                    "未选择播放文件,请到列表选择！");
            return;
        }
        final FileItemForOperation itemOperation = FileItemForOperation
                .createFileItemForOperation(music);
        FileItem fileItem = itemOperation.getFileItem();
        // Size in KB, worked out by integer division before the widening; 5000000 bytes gives
        // 4882.0, which is compared with the router's free space and the local free space.
        final double allSize = fileItem.getFileSize() / 1024L;
        String fileType = fileItem.getLocationType();
        // A "location" file is uploaded to the router's Upload folder only when the router is
        // connected, its USB disk is mounted and its free space is at least the file size. Any
        // location type other than "location" or "smb" does nothing.
        if (fileType.equals("location")) {
            WifiAdmin wifiAdmin = new WifiAdmin(this);
            wifiAdmin.new GetCloundUSBTask(new WifiAdmin.GetCloundUSBCallBack() {
                @Override
                public void getCloundUSBInfo(ReturnRouterData routerData) {
                    if (!routerData.isRoutercon()) {
                        ViewEffect.showToast(DlnaMusicPlayerActivity.this, "云路由未连接,请连接！");
                    } else if (!routerData.isRouterusbcon()) {
                        ViewEffect.showToast(DlnaMusicPlayerActivity.this, "磁盘未挂载！");
                        return;
                    } else if (routerData.getSmbusbfreesize() < allSize) {
                        ViewEffect.showToast(DlnaMusicPlayerActivity.this, "云路由磁盘空间不足！");
                        return;
                    } else {
                        String currFolder = RouterApplication.getInstance().getWebRootSectionURL() + "Upload/";
                        itemOperation.setDirFolder(currFolder);
                        TransferManager manager = new TransferManager(
                                DlnaMusicPlayerActivity.this);
                        manager.addUploadTask(itemOperation);
                        ViewEffect.showToast(DlnaMusicPlayerActivity.this,
                                "已添加到传输队列");
                    }

                }
            }).execute();
        } else if (fileType.equals("smb")) {
            WifiAdmin wifiAdmin = new WifiAdmin(this);
            wifiAdmin.new GetCloundUSBTask(new WifiAdmin.GetCloundUSBCallBack() {
                @Override
                public void getCloundUSBInfo(ReturnRouterData routerData) {
                    if (!routerData.isRoutercon()) {
                        ViewEffect.showToast(DlnaMusicPlayerActivity.this, "云路由未连接,请连接！");
                    } else if (EspaceUtils.getLocalHostSize(DlnaMusicPlayerActivity.this) > 0
                            && EspaceUtils.getLocalHostSize(DlnaMusicPlayerActivity.this) < allSize) {
                        ViewEffect.showToast(DlnaMusicPlayerActivity.this,
                                "本地空间不足");
                        return;
                    } else {
                        File currFolder = RouterApplication.DOWNLOAD_PATH;
                        itemOperation.setDirFolder(currFolder.getPath() + "/");
                        TransferManager manager = new TransferManager(
                                DlnaMusicPlayerActivity.this);
                        manager.addDownloadTask(itemOperation);
                        ViewEffect.showToast(DlnaMusicPlayerActivity.this,
                                "已添加到传输队列");
                    }

                }
            }).execute();
        }
    }

    /**
     * 收藏
     */
    private void doFav() {
        if (music == null) {
            ViewEffect.showToast(DlnaMusicPlayerActivity.this,
                    "未选择播放文件,请到列表选择！");
            return;
        }
        music.setFav(!music.isFav());
        FavoriteDbHelper.updateFavDb(this, music);
        updateFavUI();
        ViewEffect.showToast(this, music.isFav() ? R.string.added_favorite : R.string.removed_favorite);
    }
    // =======================================================================
    // UI结束
    // =======================================================================

    @Override
    public void setProgress(PositionInfo info) {

        if (info == null) {
            txtStartTime.setText(ZERO_SECOND);
            txtEndTime.setText(ZERO_SECOND);
            sekPlayerProgress.setProgress(0);
            setSelectionEnabled(false);
        } else {
            if (info.getTrackDurationSeconds() > 0) {
                String position = info.getRelTime();
                sekPlayerProgress.setMax((int) info.getTrackDurationSeconds() * 1000);
                txtStartTime.setText(position);
                txtEndTime.setText(info.getTrackDuration());
                AppConstant.current_progress = (int) info.getTrackElapsedSeconds() * 1000;
                sekPlayerProgress.setProgress((int) info.getTrackElapsedSeconds() * 1000);

                // Plain string comparison with "00:00:00", so any later position in that same
                // format enables seeking.
                setSelectionEnabled(position.compareTo(ZERO_SECOND) > 0);

                // 播放完成 播放下一首
                if (position.equals(info.getTrackDuration())) {
                    onPlayCompletion();
                }
            }
        }
    }

    @Override
    public void setCurrentMediaInfo(MediaInfo info) {
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public void setVolumeSelectionEnabled(boolean enabled) {

    }

    /**
     * Goes through runOnUiThread, so it can be called from any thread, including player callbacks.
     */
    @Override
    public void setSelectionEnabled(final boolean enabled) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sekPlayerProgress.setEnabled(enabled);

            }
        });
    }


    /**
     * On connect, the popup list is cleared and then filled with renderers the registry already
     * knows, before the listener is added and a new search starts, so devices found earlier are
     * not lost.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            dlnaPopupWindow.setUpnpService(upnpService);

            dlnaPopupWindow.removeUseDeviceAll();

            for (Device<?, ?, ?> device : upnpService.getRegistry().getDevices(UseDevice.MEDIA_RENDERER_TYPE)) {
                registryListener.deviceAdded(device);
            }
            upnpService.getRegistry().addListener(registryListener);
            controlPoint = upnpService.getControlPoint();
            controlPoint.search();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The popup is given null as well, so it drops its reference to the unbound service.
            upnpService = null;
            dlnaPopupWindow.setUpnpService(upnpService);
        }
    };

    /**
     * Forwards registry events to deviceAdded or deviceRemoved; a remote device whose discovery
     * has started is listed at once, and one whose discovery failed is removed.
     */
    private class BrowseRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, final Exception ex) {
            deviceRemoved(device);
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            deviceRemoved(device);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            deviceAdded(device);
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            deviceRemoved(device);
        }

        /**
         * Runs on the UI thread because the popup list is a view. Only media renderers are listed;
         * any entry equal to the new item is removed from dlnaList before the item goes to the
         * popup.
         */
        public void deviceAdded(final Device<?, ?, ?> device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UseDevice item = new UseDevice(controlPoint, device);
                    if (item.isMediaRenderer()) {
                        if (dlnaList.contains(item)) {
                            dlnaList.remove(item);
                        }
                        dlnaPopupWindow.addUseDevice(item);
                    }
                }
            });
        }

        /**
         * Builds a fresh UseDevice for the device, so removal from the popup relies on that object
         * matching the one added earlier.
         */
        public void deviceRemoved(final Device<?, ?, ?> device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dlnaPopupWindow.removeUseDevice(new UseDevice(controlPoint, device));
                }
            });
        }
    }
}
