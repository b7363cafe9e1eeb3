/*
 * Plays one track at a time with a MediaPlayer, driven by intents that carry a Music extra and an
 * int STATE command. onStartCommand hands each command to start, pause, stop or the switch
 * methods. start checks network tracks against router and disk state on a worker thread, then
 * doStart builds or resumes the player. While playing, a handler runnable broadcasts the position
 * as "runseekbar" each second. The Started and Released flags and the shared AppConstant fields
 * carry player state between calls, and two receivers seek on "update.audio" and pause or resume
 * around phone calls.
 */
package com.syrazo.router.ui.musicplayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.benas.device.RouterInfo;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.ui.musicplayer.bean.Music;
import com.syrazo.router.ui.musicplayer.constant.AppConstant;
import com.syrazo.router.util.WifiInformationUtils;

public class PlayService extends Service{
    static final String TAG = PlayService.class.getSimpleName();
	private MediaPlayer mediaPlayer = null;
	/**
	 * True once a player has prepared, false after stop or switchLocationForDlan; with playerUrl
	 * it decides whether doStart builds a new player.
	 */
	private boolean Started = false;
	/**
	 * True once the player is released; the field is not nulled, so pause, the runnable and the
	 * receivers test this flag before touching it.
	 */
	private boolean Released = false;
	private MediaPlayReceiver receiver;
	private boolean isPhone = false;
	private IntentFilter intentFilter = null;
	private PhoneStatReceiver phonereceiver;
	private Music audioInfo = null;
	/**
	 * Last position in milliseconds sent to the seek bar.
	 */
	private int pass = 0;
	private Intent broadcast_intent_seek = null;
	private Intent broadcast_intent_playtotaltime = null;
	private int duration;
	/**
	 * Set only by switchDlanForLocation, so the next prepared player seeks to the saved progress;
	 * every prepare clears it.
	 */
	private boolean dlanforlocation = false;
	/** The track the player was built for. */
	private String playerUrl = null;
	/** Held by each start, so that starts on worker threads build one player at a time. */
	private final Object startLock = new Object();
	/** Set by command 10: the track it starts is paused as soon as it plays. */
	private volatile boolean pauseOnStart = false;
	private static final int MSG_TOAST = 1;
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		regiestBroadCast();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			Music music = (Music) intent.getSerializableExtra("music");
			// Intents without a music extra are ignored, as are null intents.
			if(music != null){
				audioInfo = music;
				int STATE = intent.getIntExtra("STATE", 0);
				// Written on every command, so any later command cancels a pause still pending
				// from a PLAY command.
				pauseOnStart = STATE == AppConstant.PLAY;
				switch (STATE) {
				case AppConstant.PLAY_PAUSE:
					// Either flag counts as playing, and pause() itself toggles when no call is
					// active, so a paused player resumes here too.
					if(AppConstant.playState || AppConstant.isPlaying){
						pause();
					}else{
						start(audioInfo.getUrl());
					}
					break;
				case AppConstant.STOP:
					stop();
					break;
				case AppConstant.BACKWARD:
					backward();
					break;
				case AppConstant.FOREWARD:
					forward();
					break;
				case AppConstant.NewPLAY:
					newplay();
					break;
				case AppConstant.PAUSE:
					pause();
					break;
				case AppConstant.LOCATIONFORDLAN:
					switchLocationForDlan();
					break;
				case AppConstant.DLANFORLOCATION:
					switchDlanForLocation();
					break;
				case AppConstant.PLAY:
					// doStart pauses the track once it plays: a router track starts on a worker
					// thread, after this command has returned.
					start(audioInfo.getUrl());
					break;
				default:
					break;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void doStart(String weblink){
		// If Started is false, or the player was built for another track, a new player is built.
		// Otherwise the existing player resumes and seeks to the last saved progress. Callers hold
		// startLock, as router tracks start on worker threads that would otherwise each build a
		// player in the one field; a start that an earlier one overtook then finds that one's track
		// playing. It is not the service's own lock, so the progress updates never wait on a prepare.
		if (this.Started == false || !TextUtils.equals(weblink, playerUrl)){
			try {
				createMediaPlayer();
				playerUrl = weblink;
				mediaPlayer.setDataSource(weblink);
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {	
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Polling starts 200 ms after this call, by which time start() below has
						// run.
						startDelayed();
						mediaPlayer.start();
						// Only a return from DLNA with saved progress seeks; a fresh track starts
						// at 0.
						if(dlanforlocation && AppConstant.current_progress > 0){
						     mediaPlayer.seekTo(AppConstant.current_progress);
						}
						dlanforlocation=false;
						Started = true;
						Released = false;
						AppConstant.isPlaying = true;
						// Read once per prepare and reused by every "runseekbar" broadcast.
						duration = mediaPlayer.getDuration();
		 				broadcast_intent_playtotaltime = new Intent();
		 				broadcast_intent_playtotaltime.putExtra("playtotaltime", duration);//总时间
		 				broadcast_intent_playtotaltime.setAction("playtotaltime");
		 				sendBroadcast(broadcast_intent_playtotaltime);     	
		 				if(pauseOnStart){
		 					pauseOnStart = false;
		 					pause();
		 				}
					}
				});
				// The listener is set before prepare: a router track is prepared on a worker thread,
				// and its prepared event could otherwise arrive before the listener is there.
				mediaPlayer.prepare();
			}catch (Exception e) {  
                Log.e(TAG, "prepare: ", e);  
                // On a failed prepare the player is dropped, so the null checks in stop, pause and
                // the receivers skip it.
                if(mediaPlayer!= null){
                	mediaPlayer.release();
                	mediaPlayer = null;
                }
            } 
		}else{
			try {			
				startDelayed();
				mediaPlayer.start();
			    // Resumes at AppConstant.current_progress, which stop resets to 0 and the runnable
			    // and seek receiver update.
			    mediaPlayer.seekTo(AppConstant.current_progress);
			    if(pauseOnStart){
			    	pauseOnStart = false;
			    	pause();
			    }
			} catch (Exception e) {
				Log.e(TAG, "start: ", e);  
				if(mediaPlayer!= null){
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}	
		}
	}
	
	public void start(String weblink) {
		// http and https tracks are checked and prepared on a new thread; any other path prepares
		// synchronously on the calling thread.
		if(URLUtil.isNetworkUrl(weblink)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					RouterApplication  app =  (RouterApplication) getApplicationContext() ;
             		RouterInfo  routerInfo = app.getRouterInfo();
             		if(!WifiInformationUtils.isWifiConnect(PlayService.this) || !routerInfo.isWifiConnected() || routerInfo.isReadConfigError()){
	                	// The toast goes through the handler because this worker thread cannot
	                	// show one.
	                	Message msg = handler.obtainMessage(MSG_TOAST);
	     				msg.obj = app.getString(R.string.fileshare_wifi_not_connected);
	     				msg.sendToTarget();
	     				stop();
	                 }else{
	                	GetSysInfo getsysinfo = routerInfo.getGetSysInfo();
	            		if (getsysinfo.isDiskMount()) {
	            			synchronized (startLock) { doStart(weblink); }
	            		}else{
	            			Message msg = handler.obtainMessage(MSG_TOAST);
	     				    msg.obj = app.getString(R.string.fileshare_usb_not_mount);
	     				    msg.sendToTarget();
	    					stop();
	            	    };
	                 }
				}
			}).start();
		}else{
			synchronized (startLock) { doStart(weblink); }
		}
	}

	/**
	 * Callers must set the data source and prepared listener next. The partial wake lock keeps the
	 * CPU awake during playback.
	 */
	private void createMediaPlayer(){
		// A player that an earlier start built, for this track or another, is released here.
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Style 0 replays audioInfo; styles 1 and 2 broadcast "do.cycle" with "next" or
				// "randon" so a receiver picks the track. Any other value leaves the player
				// completed.
				if(AppConstant.cycleStyle == 0){
					stop();
					start(audioInfo.getUrl());
				}
				if(AppConstant.cycleStyle == 1){
					stop();
					Intent intent = new Intent();
					intent.setAction("do.cycle");
					intent.putExtra("type", "next");
					sendBroadcast(intent);
				}
				if(AppConstant.cycleStyle ==2){
					stop();
					Intent intent = new Intent();
					intent.setAction("do.cycle");
					intent.putExtra("type", "randon");
					sendBroadcast(intent);
				}
			}   	  
		});
		
	}
	public void stop() {
		stopDelayed();
		// Progress resets even when nothing plays, so the next start begins at 0.
		pass = 0; 
		AppConstant.current_progress = 0;
		// Only a live player with the isPlaying flag set is released and reported with a zero
		// "runseekbar".
		if (mediaPlayer != null && !Released && AppConstant.isPlaying) {
			if(mediaPlayer != null){
			    mediaPlayer.stop();
			    mediaPlayer.release();
			}
			broadcast_intent_seek = new Intent();
			broadcast_intent_seek.putExtra("pass", pass);
			broadcast_intent_seek.setAction("runseekbar");
			sendBroadcast(broadcast_intent_seek);
			Released = true;
			AppConstant.isPlaying = false;
			Started = false;
		}
	}
	public void pause() {
		if( mediaPlayer!= null && !Released ){
			// During a call this only pauses, so a second call event cannot resume playback.
			if(isPhone){
				if (mediaPlayer.isPlaying()) {
        			 mediaPlayer.pause(); //pause 暂停  
        			 stopDelayed();
        		}
			}else{
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause(); //pause 暂停  
					stopDelayed();   //关闭秒数跟新
				} else {								
					mediaPlayer.start();
					startDelayed();
					
				}
			}
		}
	}
	
	/**
	 * Releases the local player but keeps AppConstant.current_progress, so switchDlanForLocation
	 * can resume from it.
	 */
	public void switchLocationForDlan() {
		stopDelayed();
		if(!Released && mediaPlayer!=null){
			if(mediaPlayer != null){
				if(mediaPlayer.isPlaying()){
             	   mediaPlayer.stop();
                }
				mediaPlayer.release();
			}
			Released = true;
			Started = false;
		}
		
	}
	
	public void switchDlanForLocation() {
		// Started is false after a switch, so doStart builds a new player, and its prepared
		// listener seeks because of this flag.
		dlanforlocation = true;
		start(audioInfo.getUrl());
		
	}
	
	/**
	 * stop zeroes the progress, so the restart plays audioInfo, just set from the command intent,
	 * from the start; newplay and forward do the same.
	 */
	public void backward() {
		stop();
		start(audioInfo.getUrl());
	}
	
	public void newplay(){
		stop();
		start(audioInfo.getUrl());
	}
	
	public void forward() {
		stop();
		start(audioInfo.getUrl());
	}
	
	/**
	 * Raised by each startDelayed and lowered by each stopDelayed.
	 */
	int refcount = 0;
	
	private synchronized void startDelayed() {
		refcount++;
		// Removing first leaves at most one poll pending; the first runs after 200 ms, then every
		// 1000 ms.
		handler.removeCallbacks(runnable);
     	handler.postDelayed(runnable, 200);
    }  
    
    private synchronized void stopDelayed() {
    	refcount--;
    	// The runnable reposts itself only when it runs, so removing it halts the one-second
    	// cycle.
    	handler.removeCallbacks(runnable);
    }
    
    /**
     * Built on the service's main thread, so toasts and the progress runnable run there.
     */
    Handler handler = new Handler() {
 		@Override
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case MSG_TOAST:
 				 ViewEffect.showToast(getBaseContext(),msg.obj.toString());
 				 break;
 			default:
 				break;
 			}
 		}
 	};
    
    Runnable runnable = new Runnable() {
        @Override   
        public void run() {
            try {
            	// Position is read only from a live, playing player; the catch covers a player
            	// that was released or nulled meanwhile. At 65 s, pass becomes 65000.
            	if(!Released && mediaPlayer.isPlaying()){
            		pass =  mediaPlayer.getCurrentPosition();
            		AppConstant.current_progress = pass;
            	}
            } catch (Exception e) {
            	
            }   
            		broadcast_intent_seek = new Intent();
    				broadcast_intent_seek.putExtra("playtotaltime", duration);//总时间
    				broadcast_intent_seek.putExtra("pass", pass);//当前时间  
    				broadcast_intent_seek.setAction("runseekbar");
    				sendBroadcast(broadcast_intent_seek);
            		handler.removeCallbacks(this);
                    handler.postDelayed(runnable, 1000);
        }   
    };
	    
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops before unregistering the receivers that onCreate registered.
		stop();
		AppConstant.isPlaying = false;
		unregisterReceiver(receiver);
		unregisterReceiver(phonereceiver);
		pass = 0;
	}
	  
	public void regiestBroadCast(){
		receiver = new MediaPlayReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("update.audio");
		registerReceiver(receiver, intentFilter);
		phonereceiver = new PhoneStatReceiver();
		IntentFilter phoneintentFilter = new IntentFilter();
		// Maximum priority puts this receiver early among ordered call broadcasts.
		phoneintentFilter.setPriority(Integer.MAX_VALUE);
		phoneintentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		phoneintentFilter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phonereceiver, phoneintentFilter);
	}
     
	class MediaPlayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress is in milliseconds; a missing extra seeks to 0. It is stored so a later
			// resume also starts there.
			int progress = intent.getIntExtra("progress", 0); // 时间
			pass = progress;
			AppConstant.current_progress = pass;
			try {
				if (mediaPlayer != null)
					mediaPlayer.seekTo(pass);
			} catch (IllegalStateException e) {

			}
		}
		
	}
	  
	
	public class PhoneStatReceiver extends BroadcastReceiver {
		/**
		 * Remembers whether playback ran when the call began, so hanging up resumes only playback
		 * the call interrupted.
		 */
		boolean isMusicPlaying = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.intent.action.NEW_OUTGOING_CALL")) {
				// 如果是去电（拨出）
				if(!Released && mediaPlayer != null){
					 isMusicPlaying = mediaPlayer.isPlaying();
				}
				isPhone = true;
				pause();
			} else {
				// 非去电即来电
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Service.TELEPHONY_SERVICE);
				// Off-hook changes nothing; ringing pauses, idle resumes and clears isPhone.
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					isPhone = true;
					// 响铃
					if(!Released && mediaPlayer != null){
					    isMusicPlaying = mediaPlayer.isPlaying();
					}
					pause();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// 摘机（拨打电话）

					break;
				case TelephonyManager.CALL_STATE_IDLE:
					// 挂机
					if (isMusicPlaying && !Released && mediaPlayer != null) {
						mediaPlayer.start();
						startDelayed();
					}
					isPhone = false;
					break;
				}
			}
		}
	}

}
