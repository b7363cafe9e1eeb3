/*
 * Drives DlnaMusicPlayerActivity under Robolectric against a router served from a temporary disk.
 * A bound BrowserUpnpService receives MediaRendererStandIn devices in its registry, and
 * ShadowMediaPlayer's create listener keeps the latest phone player in the phone field.
 * Robolectric only records startService calls, so pump hands each recorded start to one
 * ServiceController per class, and settle alternates main-looper idling with pump. setUp resets
 * the static AppConstant state, the phone's Music folder and the router's file index. Tests write
 * tracks before open() so the first load sees them, and tearDown destroys the activity, every
 * started service and the router.
 */
package com.syrazo.router.ui.musicplayer.v2;

import static com.syrazo.router.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.izy.widget.BasePagerAdapter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.TestSupport;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.broadcast.InCallReceiver;
import com.syrazo.router.fileshare.FavoriteDbHelper;
import com.syrazo.router.service.webdav.WebdavCacheService;
import com.syrazo.router.service.webdav.cache.CacheManager2;
import com.syrazo.router.ui.file.FilesTestSupport;
import com.syrazo.router.ui.musicplayer.bean.Music;
import com.syrazo.router.ui.musicplayer.constant.AppConstant;
import com.syrazo.router.ui.musicplayer.dlan.BrowserUpnpService;
import com.syrazo.router.ui.musicplayer.service.PlayService;
import com.syrazo.router.ui.musicplayer.v2.player.ClingDlanMusicPlayer;
import com.syrazo.stub.MediaRendererStandIn;
import com.syrazo.stub.MediaStoreStandIn;
import com.syrazo.stub.RouterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.support.model.TransportState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The music player as the home tile opens it: the phone's and the router's playlists, playing on
 * the phone (PlayService) and on a renderer (Cling), favourites, transfers and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaMusicPlayerActivityTest {

    /** 640 KB: 40 s for a renderer at 128 kbit/s, and the phone player is told the same. */
    private static final int TRACK_BYTES = 640 * 1024;
    /**
     * Every track reports this duration to ShadowMediaPlayer; the seek bar's maximum is expected
     * to equal it.
     */
    private static final int TRACK_MS = 40000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class name, so repeated starts reach the same instance, as on a
     * device.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
    private final File music = new File(RouterApplication.ROOT_PATH, "Music");
    /**
     * Always the most recently created player, so a player replaced on a track change shows up as
     * a different object.
     */
    private ShadowMediaPlayer phone;
    private IBinder upnpBinder;
    private ActivityController<DlnaMusicPlayerActivity> controller;
    private RouterStandIn router;
    private File disk;
    /**
     * Built in setUp and bound there; pump reuses it, so binding and starting reach one index
     * instance.
     */
    private ServiceController<WebdavCacheService> index;

    @Before
    public void setUp() throws Exception {
        // The static player state as a fresh process has it.
        AppConstant.playState = false;
        AppConstant.isPlaying = false;
        AppConstant.current_progress = 0;
        // Mode 1 is the one whose label eachLoopModeOnTrackEnd expects first.
        AppConstant.cycleStyle = 1;
        // The phone's storage folder outlives a test; each test starts with an empty Music folder.
        music.mkdirs();
        for (File old : music.listFiles()) {
            old.delete();
        }
        // Serves the media provider from files under ROOT_PATH, so the phone playlist lists what
        // the tests write into Music.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").setRoot(RouterApplication.ROOT_PATH);
        // Stays null until the app creates a player, which
        // withNoTrackPlayFavouriteAndUploadAskForOne relies on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> phone = shadow);
        // Android binds the UPnP service for bindService; Robolectric is told which binder.
        upnpBinder = Robolectric.setupService(BrowserUpnpService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BrowserUpnpService.class),
                new ComponentName(app, BrowserUpnpService.class), upnpBinder);
        // The router's disk holds two tracks. Its file index is made when the player binds it (a new
        // service), and the one an earlier test built is emptied, as a fresh process has none.
        disk = RuntimeEnvironment.getTempDirectory().create("router-disk").toFile();
        // Two zero-filled tracks; routerPlaylist waits for exactly these two rows.
        track(new File(disk, "Music"), "x.mp3");
        track(new File(disk, "Music"), "y.mp3");
        router = FilesTestSupport.router(disk);
        ((CacheManager2) RouterApplication.getResourceCache()).onDestroy();
        index = Robolectric.buildService(WebdavCacheService.class);
        // Registered by component name, so the player's bindService receives the index service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebdavCacheService.class),
                index.get().onBind(null));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy before the services it used are
            // destroyed.
            controller.pause().stop().destroy();
        }
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
        router.stop();
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void localTrackPlaysPausesStepsAndSeeks() throws Exception {
        track(music, "a.mp3");
        track(music, "b.mp3");
        // The tracks are written first, so the opened list already holds them.
        DlnaMusicPlayerActivity activity = open();
        // The first local track is loaded, not played.
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        click(R.id.bt_player_audio_operation_play);
        assertPhonePlays("a.mp3");
        // The play button toggles, so a second press pauses the same player.
        click(R.id.bt_player_audio_operation_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, phone.getState());
        click(R.id.bt_player_audio_operation_next);
        assertPhonePlays("b.mp3");
        assertEquals("b.mp3", text(R.id.tv_player_audio_song_name));
        click(R.id.bt_player_audio_operation_previous);
        assertPhonePlays("a.mp3");

        // The service's progress ticks give the bar its length; dropping the thumb seeks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_player_audio_seekbar);
        assertEquals(TRACK_MS, bar.getMax());
        // setProgress alone does not seek; the activity's stop-tracking callback is called as a
        // released thumb would call it.
        bar.setProgress(25000);
        activity.onStopTrackingTouch(bar);
        settle();
        // The position must lie within one second of 25000 ms.
        assertEquals(25000, phone.getCurrentPositionRaw(), 1000);
    }

    @Test
    public void eachLoopModeOnTrackEnd() throws Exception {
        track(music, "a.mp3");
        track(music, "b.mp3");
        open();
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        assertEquals("列表循环", text(R.id.bt_player_audio_operation_loop));
        click(R.id.bt_player_audio_operation_play);
        assertPhonePlays("a.mp3");
        endOfTrack();
        assertPhonePlays("b.mp3");

        // Each press moves to the next mode: list loop, then random, then single loop.
        click(R.id.bt_player_audio_operation_loop);
        assertEquals("随机播放", text(R.id.bt_player_audio_operation_loop));
        ShadowMediaPlayer before = phone;
        endOfTrack();
        // With two tracks, random may pick either one, so the check is only that a new player
        // started.
        assertTrue(phone != before && phone.getState() == ShadowMediaPlayer.State.STARTED);

        click(R.id.bt_player_audio_operation_loop);
        assertEquals("单曲循环", text(R.id.bt_player_audio_operation_loop));
        // Single loop must restart the same source on a new player.
        DataSource current = phone.getDataSource();
        endOfTrack();
        assertEquals(current, phone.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, phone.getState());
    }

    @Test
    public void routerPlaylistComesFromItsWebdavAndPlaysOnThePhoneAndOnARenderer() throws Exception {
        open();
        ListView cloud = routerPlaylist();
        // The router rows are expected in name order, x before y.
        assertEquals("x.mp3", ((Music) cloud.getAdapter().getItem(0)).getName());
        Music y = (Music) cloud.getAdapter().getItem(1);
        assertEquals("y.mp3", y.getName());
        assertTrue(y.hasSMBFile());
        // y's URL is registered with ShadowMediaPlayer before the click that plays it.
        readable(y);
        cloud.performItemClick(null, 1, 0);
        // Playing a router track goes through service starts, so each poll pumps them.
        await(() -> {
            pump();
            return phone != null && phone.getState() == ShadowMediaPlayer.State.STARTED;
        });
        assertEquals(DataSource.toDataSource(y.getUrl()), phone.getDataSource());
        assertEquals("y.mp3", text(R.id.tv_player_audio_song_name));

        // Once added to the bound service's registry, the renderer appears in the popup list.
        MediaRendererStandIn tv = new MediaRendererStandIn("Living room TV");
        ((AndroidUpnpService) upnpBinder).getRegistry().addDevice(tv.getDevice());
        click(R.id.bt_player_audio_operation_dlan);
        ListView renderers = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listMediaRender);
        renderers.performItemClick(null, 0, 0);
        await(() -> tv.getState() == TransportState.PLAYING && tv.getPositionSeconds() >= 1); // and goes on playing
        // The renderer receives the DLNA URL, which is distinct from the URL the phone player was
        // given.
        assertEquals(y.getMusicUrlDlan(), tv.getUri());
    }

    @Test
    public void deletingTheOnlyPhoneTrackEmptiesTheListAndStops() throws Exception {
        File a = track(music, "a.mp3");
        open();
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        click(R.id.bt_player_audio_operation_play);
        assertPhonePlays("a.mp3");
        click(R.id.tv_player_audio_golist);
        ListView local = playlist(0);
        // Deletes the only track, which is the one playing.
        delete(local, 0);
        await(() -> !a.exists() && "未知歌曲".equals(text(R.id.tv_player_audio_song_name)));
        assertEquals(0, local.getAdapter().getCount());
        // Both the adapter and the ListView must report no rows, so the view itself has refreshed.
        assertEquals(0, local.getCount());
        assertEquals("没有文件!", ((TextView) ((View) local.getParent()).findViewById(R.id.tv_music_con_tip_text))
                .getText().toString());
        // Playback state is off once the last track is gone.
        assertFalse(AppConstant.playState);
    }

    @Test
    public void inSingleLoopDeletingThePlayingLastTrackPlaysTheFirst() throws Exception {
        track(music, "a.mp3");
        File b = track(music, "b.mp3");
        open();
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        // Two presses from the default list loop reach single loop.
        click(R.id.bt_player_audio_operation_loop);
        click(R.id.bt_player_audio_operation_loop);
        assertEquals("单曲循环", text(R.id.bt_player_audio_operation_loop));
        click(R.id.tv_player_audio_golist);
        ListView local = playlist(0);
        // Plays b, the last row, straight from the list.
        local.performItemClick(null, 1, 0);
        assertPhonePlays("b.mp3");
        delete(local, 1);
        // In single loop, removing the playing last track falls back to the first row instead of
        // stopping.
        await(() -> !b.exists() && local.getAdapter().getCount() == 1);
        assertPhonePlays("a.mp3");
        assertEquals("a.mp3", text(R.id.tv_player_audio_song_name));
    }

    @Test
    public void favouriteOnAndOff() throws Exception {
        File a = track(music, "a.mp3");
        open();
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        click(R.id.bt_player_audio_operation_fav);
        assertEquals("已收藏", text(R.id.bt_player_audio_operation_fav));
        // The toast shows R.string.added_favorite.
        assertEquals(app.getString(R.string.added_favorite), toast());
        // Favourites are looked up by the file's path.
        assertTrue(FavoriteDbHelper.getInstance().isFavorite(a.getPath()));
        click(R.id.bt_player_audio_operation_fav);
        assertEquals("收藏", text(R.id.bt_player_audio_operation_fav));
        assertFalse(FavoriteDbHelper.getInstance().isFavorite(a.getPath()));
    }

    @Test
    public void uploadThePlayingLocalTrackAndDownloadARouterTrack() throws Exception {
        track(music, "a.mp3");
        // Uploads are expected in the router disk's Upload folder, created here.
        new File(disk, "Upload").mkdirs();
        open();
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        click(R.id.bt_player_audio_operation_play);
        // For a local track, this button uploads it.
        click(R.id.bt_player_audio_operation_down);
        File uploaded = new File(disk, "Upload/a.mp3");
        await(() -> {
            pump();
            // The upload counts as complete at the full track size; each poll pumps so the
            // transfer service gets its starts.
            return uploaded.length() == TRACK_BYTES;
        });

        ListView cloud = routerPlaylist();
        readable((Music) cloud.getAdapter().getItem(0));
        cloud.performItemClick(null, 0, 0);
        settle();
        // For a router track, the same button offers a download.
        assertEquals("下载到本地", text(R.id.bt_player_audio_operation_down));
        click(R.id.bt_player_audio_operation_down);
        // The download is expected in DOWNLOAD_PATH under the track's name.
        File downloaded = new File(RouterApplication.DOWNLOAD_PATH, "x.mp3");
        await(() -> {
            pump();
            return downloaded.length() == TRACK_BYTES;
        });
    }

    @Test
    public void rendererPlaysPausesSeeksSetsVolumeAndMutesThenBackToThePhone() throws Exception {
        track(music, "a.mp3");
        DlnaMusicPlayerActivity activity = open();
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        MediaRendererStandIn tv = new MediaRendererStandIn("Living room TV");
        ((AndroidUpnpService) upnpBinder).getRegistry().addDevice(tv.getDevice());

        click(R.id.bt_player_audio_operation_dlan);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView renderers = (ListView) popup.getContentView().findViewById(R.id.listMediaRender);
        // Row 0 is built afresh only to read the renderer's name.
        TextView name = (TextView) renderers.getAdapter().getView(0, null, renderers).findViewById(R.id.render_name_show);
        assertEquals("Living room TV", name.getText().toString());
        renderers.performItemClick(null, 0, 0);
        await(() -> tv.getState() == TransportState.PLAYING);
        // The renderer is handed a URL ending in the track's path under Music.
        assertTrue(tv.getUri().endsWith("/Music/a.mp3"));

        // While a renderer is chosen, the play button pauses the renderer.
        click(R.id.bt_player_audio_operation_play);
        await(() -> tv.getState() == TransportState.PAUSED_PLAYBACK);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_player_audio_seekbar);
        // The bar learns the track length from the renderer, so its maximum is awaited.
        await(() -> bar.getMax() == TRACK_MS);
        bar.setProgress(30000);
        activity.onStopTrackingTouch(bar);
        // 30000 ms on the bar must arrive as 30 s on the renderer.
        await(() -> tv.getPositionSeconds() == 30);

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Worked example: a stream volume of 8 of 15 gives round(53.3) = 53 percent, and the
        // renderer must then hold round(0.53 × MAX_VOLUME).
        int percent = Math.round(audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100);
        int expected = Math.round(percent / 100f * MediaRendererStandIn.MAX_VOLUME);
        await(() -> tv.getVolume() == expected);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_MUTE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_MUTE));
        // Mute must reach the renderer too.
        await(tv::isMute);

        // The footer row is the phone: the renderer stops and the phone goes on from 30 s.
        renderers.performItemClick(null, renderers.getAdapter().getCount() - 1, 0);
        await(() -> tv.getState() == TransportState.STOPPED);
        assertPhonePlays("a.mp3");
        // The phone resumes within one second of the 30 s set on the renderer.
        assertEquals(30000, phone.getCurrentPositionRaw(), 1000);
    }

    @Test
    public void pickingASecondRendererStopsTheFirstEvenWhenTheFirstIsSlowToAnswer() throws Exception {
        track(music, "a.mp3");
        open();
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        MediaRendererStandIn tv = new MediaRendererStandIn("Living room TV");
        // Row 0 is expected to be the TV and row 1 the speaker, in the order they are added.
        MediaRendererStandIn speaker = new MediaRendererStandIn("Kitchen speaker");
        ((AndroidUpnpService) upnpBinder).getRegistry().addDevice(tv.getDevice());
        ((AndroidUpnpService) upnpBinder).getRegistry().addDevice(speaker.getDevice());
        click(R.id.bt_player_audio_operation_dlan);
        ListView renderers = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listMediaRender);
        renderers.performItemClick(null, 0, 0);
        await(() -> tv.getState() == TransportState.PLAYING);

        // The TV answers nothing while the test holds it (its actions are synchronized on it), so
        // its next position poll keeps the player's handler thread busy as the speaker is picked.
        synchronized (tv) {
            // The thread named after ClingDlanMusicPlayer shows BLOCKED once its poll waits on the
            // held monitor; only then is the second renderer picked.
            await(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getState() == Thread.State.BLOCKED
                    && thread.getName().equals(ClingDlanMusicPlayer.class.getSimpleName())));
            // Reopens the popup, while the clicks go to the list view kept from the first opening.
            click(R.id.bt_player_audio_operation_dlan);
            renderers.performItemClick(null, 1, 0);
            await(() -> speaker.getState() == TransportState.PLAYING);
        }
        // Once the monitor is released, the stop must still reach the TV.
        await(() -> tv.getState() == TransportState.STOPPED);
        assertEquals(TransportState.PLAYING, speaker.getState());
    }

    @Test
    public void aCallPausesTheTrackAndHangingUpResumesItsTimeAndLoop() throws Exception {
        track(music, "a.mp3");
        DlnaMusicPlayerActivity activity = open();
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        click(R.id.bt_player_audio_operation_loop);
        click(R.id.bt_player_audio_operation_loop);
        assertEquals("单曲循环", text(R.id.bt_player_audio_operation_loop));
        click(R.id.bt_player_audio_operation_play);
        assertPhonePlays("a.mp3");
        // call() broadcasts the new state and settles, so the player has reacted before the check.
        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowMediaPlayer.State.PAUSED, phone.getState());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowMediaPlayer.State.STARTED, phone.getState());

        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_player_audio_seekbar);
        int before = bar.getProgress();
        // Three seconds of main-looper time must advance the bar, which shows that progress ticks
        // resumed after the call.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(bar.getProgress() > before);
        DataSource current = phone.getDataSource();
        // The single-loop mode chosen before the call still holds after it.
        endOfTrack();
        assertEquals(current, phone.getDataSource());
    }

    @Test
    public void theCallReceiverMadeAnewForEachBroadcastStillSendsPlayAfterTheCall() throws Exception {
        track(music, "a.mp3");
        open();
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        click(R.id.bt_player_audio_operation_play);
        assertPhonePlays("a.mp3");
        // Android makes a new receiver from the manifest for each broadcast.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony shadow supplies the call state the receiver reads.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A fresh receiver for each broadcast, so nothing kept in a receiver's fields carries over
        // to the next one.
        new InCallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The ringing broadcast must start a service with STATE 1.
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("STATE", 0));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        new InCallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Intent idle = shadowOf(app).getNextStartedService();
        // The idle broadcast, handled by another new receiver, must again start a service with
        // STATE 1.
        assertTrue(idle != null && idle.getIntExtra("STATE", 0) == 1);
    }

    @Test
    public void commandTenLeavesARouterTrackLoadedAndPaused() throws Exception {
        open();
        ListView cloud = routerPlaylist();
        Music x = (Music) cloud.getAdapter().getItem(0);
        readable(x);
        // Starts PlayService directly with command 10 and the router track, without touching the
        // activity's buttons.
        app.startService(new Intent(app, PlayService.class).putExtra("STATE", 10).putExtra("music", x));
        await(() -> {
            pump();
            return phone != null && phone.getState() == ShadowMediaPlayer.State.PAUSED;
        });
        assertEquals(DataSource.toDataSource(x.getUrl()), phone.getDataSource());
        // A further second of main-looper time must not start playback.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.PAUSED, phone.getState());
    }

    // ---- error paths -------------------------------------------------------------------------

    @Test
    public void nextAndPreviousAfterTheOpenedTrackIsDeletedFindNothing() throws Exception {
        File a = track(music, "a.mp3");
        // Opened with a file URI, the player plays that track at once instead of only loading it.
        controller = Robolectric.buildActivity(DlnaMusicPlayerActivity.class,
                new Intent(app, DlnaMusicPlayerActivity.class).setData(Uri.fromFile(a))).setup();
        settle();
        assertPhonePlays("a.mp3");
        click(R.id.tv_player_audio_golist);
        ListView local = playlist(0);
        await(() -> local.getAdapter().getCount() == 1);
        delete(local, 0);
        await(() -> !a.exists() && "未知歌曲".equals(text(R.id.tv_player_audio_song_name)));
        // With the list empty, neither next nor previous finds a track.
        click(R.id.bt_player_audio_operation_next);
        click(R.id.bt_player_audio_operation_previous);
        assertEquals("未知歌曲", text(R.id.tv_player_audio_song_name));
    }

    @Test
    public void withNoTrackPlayFavouriteAndUploadAskForOne() throws Exception {
        open();
        ListView local = playlist(0);
        await(() -> "没有文件!".equals(((TextView) ((View) local.getParent()).findViewById(R.id.tv_music_con_tip_text))
                .getText().toString()));
        for (int button : new int[] { R.id.bt_player_audio_operation_play, R.id.bt_player_audio_operation_fav,
                R.id.bt_player_audio_operation_down }) {
            // Clears earlier toasts so each check reads the toast raised by this button.
            ShadowToast.reset();
            click(button);
            assertEquals("未选择播放文件,请到列表选择！", toast());
        }
        // No player was ever created.
        assertEquals(null, phone);
    }

    @Test
    public void withoutTheRoutersDiskOrWifiTheRouterListAndUploadSaySo() throws Exception {
        track(music, "a.mp3");
        // The disk is unmounted before open, so the router tab loads straight into its unmounted
        // tip.
        router.setDiskMounted(false);
        open();
        await(() -> "a.mp3".equals(text(R.id.tv_player_audio_song_name)));
        click(R.id.tv_player_audio_title3);
        ListView cloud = playlist(1);
        await(() -> "磁盘未挂载，请检查！".equals(((TextView) ((View) cloud.getParent())
                .findViewById(R.id.tv_music_con_tip_text)).getText().toString()));
        // While the disk is down, the upload is refused with a toast of its own.
        click(R.id.bt_player_audio_operation_down);
        await(() -> "磁盘未挂载！".equals(toast()));

        // Turning Wi-Fi off gives a different refusal; in neither case does anything reach the
        // router.
        TestSupport.wifi(false);
        click(R.id.bt_player_audio_operation_down);
        await(() -> "云路由未连接,请连接！".equals(toast()));
        assertFalse(new File(disk, "Upload/a.mp3").exists());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Opens the player as the home tile does. */
    private DlnaMusicPlayerActivity open() throws Exception {
        // A plain intent with no data, so the first track is only loaded, not played.
        controller = Robolectric.buildActivity(DlnaMusicPlayerActivity.class,
                new Intent(app, DlnaMusicPlayerActivity.class)).setup();
        settle();
        return controller.get();
    }

    /** A player reads a track by the URL the app hands it: its media is known once that URL reads. */
    private static void readable(Music track) throws IOException {
        // Checks that the router serves the URL, then registers media info under that URL, because
        // ShadowMediaPlayer looks media up by data source.
        HttpURLConnection read = (HttpURLConnection) new URL(track.getUrl()).openConnection();
        assertEquals(200, read.getResponseCode());
        read.disconnect();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getUrl()), new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
    }

    /**
     * Writes TRACK_BYTES zero bytes and registers TRACK_MS under the file's path.
     */
    private File track(File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[TRACK_BYTES]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        return file;
    }

    private void click(int id) throws Exception {
        controller.get().findViewById(id).performClick();
        // Lets the click's service starts and posted work run before idling on.
        settle();
        // Previous and next stay disabled for half a second after each use.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Deletes a row of a playlist as the user does: expand, delete, confirm. */
    private static void delete(ListView list, int position) {
        // The row is built fresh from the adapter; its expand button reveals the delete item, and
        // the confirmation is taken from the latest dialog shown.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.ibtnExpandPlaylist).performClick();
        row.findViewById(R.id.layoutDeleteItem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** The page's list: 0 the phone's music, 1 the router's. */
    /** The router tab's list, once it shows the stand-in disk's two tracks. */
    private ListView routerPlaylist() throws Exception {
        click(R.id.tv_player_audio_title3);
        ListView cloud = playlist(1);
        await(() -> cloud.getAdapter().getCount() == 2);
        return cloud;
    }

    private ListView playlist(int page) {
        // The pager's pages are the views held in its adapter's data, and each one contains a
        // list.
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.player_audio_viewpager);
        View view = (View) ((BasePagerAdapter<?>) pager.getAdapter()).getData().get(page);
        return (ListView) view.findViewById(R.id.lv_player_audio_list);
    }

    private String toast() {
        // Idles first so a toast posted by earlier work is shown; returns null if there is none,
        // otherwise the text of its message view.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private void assertPhonePlays(String name) throws Exception {
        await(() -> {
            pump();
            return phone != null && phone.getState() == ShadowMediaPlayer.State.STARTED;
        });
        // The expected data source is the file's path under Music.
        assertEquals(DataSource.toDataSource(new File(music, name).getPath()), phone.getDataSource());
    }

    /** Lets the playing track reach its end. */
    private void endOfTrack() throws Exception {
        // Keeps the current player so the wait can tell when a new one has started.
        ShadowMediaPlayer ending = phone;
        // Advances the looper by a whole track length so that completion fires.
        ShadowLooper.idleMainLooper(TRACK_MS, TimeUnit.MILLISECONDS);
        await(() -> {
            pump();
            return phone != ending && phone.getState() == ShadowMediaPlayer.State.STARTED;
        });
    }

    private void call(int state) throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state);
        // Sent as a real broadcast, unlike the receiver test, which calls onReceive directly.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        settle();
    }

    private void settle() throws Exception {
        // Five rounds, because each pump can start services that post main-thread work, which can
        // start more services; a final idle runs what the last pump posted.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pump();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Android starts the services the app asks for; Robolectric only records the requests. Stop
     * requests are left to tearDown, since Robolectric keeps them apart from the starts and loses
     * their order (the phone player's hand-over to a renderer sends a stop after its release).
     */
    private void pump() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String cls = intent.getComponent().getClassName();
            if (cls.equals(BrowserUpnpService.class.getName())) {
                // BrowserUpnpService was already set up and bound in setUp, so starts for it are
                // dropped and no second instance appears.
                continue;
            }
            ServiceController<?> service = services.get(cls);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(cls);
                // WebdavCacheService reuses the instance bound in setUp; any other service is
                // built from its first intent.
                service = (type == WebdavCacheService.class ? index : Robolectric.buildService(type, intent)).create();
                services.put(cls, service);
            }
            // Every start uses zero for both the flags and the start id.
            service.withIntent(intent).startCommand(0, 0);
        }
    }
}
