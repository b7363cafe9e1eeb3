/*
 * Screen that controls an air purifier through HTTP GET calls to the router's dev.cgi. A
 * background thread polls the status URL once a second and posts OPEN_AIR or CLOSE_AIR to a
 * Handler on the main thread, which redraws the switch and the four mode buttons and sets flag and
 * sendFlag. Tapping the switch sends open or close on its own short-lived thread and flips
 * sendFlag at once, so further taps are ignored until the next poll result makes both flags equal
 * again. Polling starts in onCreate and onRestart and stops in onStop.
 */
package com.syrazo.router.airclean;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.http.HttpGetRequest;
import com.syrazo.router.ui.HostSetting;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class AirCleanActivity extends RouterActivity implements View.OnClickListener {
	
	/**
	 * Message codes the poll thread posts to the invalite handler.
	 */
	private final static int CLOSE_AIR = 1;
	private final static int OPEN_AIR = 2;
	Button btnBack;
	ImageView btnSwitch;
	ImageView imgAnim;
	Button btnItemClean;
	Button btnItemQuiet;
	Button btnItemPowder;
	Button btnItemGrain;
	Drawable item1,item2,item3,item4;
	private Thread sendThread;
	/**
	 * Hex RRGGBB strings without a leading '#', parsed by getColor.
	 */
	final String darkFontColor = "B3E1AA";
	final String brightFontColor = "F6FBF5";
	/**
	 * The poll loop runs while this is true; stopAirStateThread clears it to end the loop.
	 */
	boolean mWork = true;
	/**
	 * flag is the on state from the last poll, and sendFlag is set to match it after each poll;
	 * flipping sendFlag on a tap makes the two differ while a command is pending.
	 */
	boolean flag = false;
	boolean sendFlag = false;
	
	HttpGetRequest getRequest1 = new HttpGetRequest(this);
	HttpGetRequest getRequest2 = new HttpGetRequest(this);
	

	/**
	 * Non-null while a poll thread has been started and not stopped, which stops
	 * startupAirStateThread from launching a second one.
	 */
	private Thread detectAirState = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airclean_main);
		btnBack = (Button)findViewById(R.id.goback);
		btnBack.setOnClickListener(this);
		btnSwitch = (ImageView)findViewById(R.id.btnAirSwitch);
		btnSwitch.setOnClickListener(this);
		imgAnim = (ImageView)findViewById(R.id.imgAirAnim);
		
		btnItemClean = (Button)findViewById(R.id.btnItemClean);
		btnItemClean.setOnClickListener(this);
		btnItemQuiet = (Button)findViewById(R.id.btnItemQuiet);
		btnItemQuiet.setOnClickListener(this);
		btnItemPowder = (Button)findViewById(R.id.btnItemPowder);
		btnItemPowder.setOnClickListener(this);
		btnItemGrain = (Button)findViewById(R.id.btnItemGrain);
		btnItemGrain.setOnClickListener(this);
		
		startupAirStateThread();
	}
	
	private void startupAirStateThread(){
		if(detectAirState == null){
			// mWork is set back to true before starting, because stopAirStateThread left it false.
			mWork = true;
			detectAirState = new Thread(new MyThread());
			detectAirState.start();
		}
	}
	
	private void stopAirStateThread(){
		// Clearing mWork ends the loop, and interrupt cuts the one-second sleep short so the
		// thread need not wait it out; detectAirState must be non-null here, as it is after
		// onCreate or onRestart.
		mWork = false;
		detectAirState.interrupt();
		detectAirState=null;
	}
	
	@Override  
	protected void onRestart() {   
		super.onRestart(); 
		// onStop dropped the thread, so coming back to the screen starts a fresh poll.
		startupAirStateThread();
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("air", "onstop");
		// Polling stops while the screen is not visible.
		stopAirStateThread();  
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.goback:
			this.finish();
			break;
		case R.id.btnAirSwitch:
			// Trace: both flags true means the purifier is reported on, so a tap sends close and
			// sets sendFlag to false; flag true with sendFlag false then matches neither branch,
			// so taps do nothing until a poll sets both flags.
			if(flag && sendFlag){
				closeAir();
				sendFlag=!sendFlag;
			}else if(!flag && !sendFlag){
				openAir();
				sendFlag=!sendFlag;
			}
			break;
			default:
			break;
		}
	}
	
	/**
	 * b is the new on state, and the views change only when it differs from flag, so repeated
	 * identical polls do not restart the animation. Turning off hides the animation and shows the
	 * dark icons and text; turning on shows the bright ones and starts the air_switch animation.
	 */
	private void toggleSwitchUi(boolean b){
		if(!b && flag) {
			imgAnim.clearAnimation();	
			imgAnim.setVisibility(ImageView.GONE);
			btnSwitch.setImageDrawable(getResources().getDrawable(R.drawable.air_switch_on));
			item1 = getResources().getDrawable(R.drawable.air_item1_dark);
			// setCompoundDrawables draws nothing without bounds, so each drawable is given its
			// minimum size first.
			item1.setBounds(0, 0, item1.getMinimumWidth(), item1.getMinimumHeight());
			btnItemClean.setCompoundDrawables(null,item1, null, null);
			btnItemClean.setTextColor(getColor(darkFontColor)); 
			item2 = getResources().getDrawable(R.drawable.air_item2_dark);
			item2.setBounds(0, 0, item2.getMinimumWidth(), item2.getMinimumHeight());
			btnItemQuiet.setTextColor(getColor(darkFontColor)); 
			btnItemQuiet.setCompoundDrawables(null,item2, null, null);
			item3 = getResources().getDrawable(R.drawable.air_item3_dark);
			item3.setBounds(0, 0, item3.getMinimumWidth(), item3.getMinimumHeight());
			btnItemPowder.setCompoundDrawables(null,item3, null, null);
			btnItemPowder.setTextColor(getColor(darkFontColor)); 
			item4 = getResources().getDrawable(R.drawable.air_item4_dark);
			item4.setBounds(0, 0, item4.getMinimumWidth(), item4.getMinimumHeight());
			btnItemGrain.setCompoundDrawables(null,item4, null, null);
			btnItemGrain.setTextColor(getColor(darkFontColor));
		} else if (b && !flag){
			btnSwitch.setImageDrawable(getResources().getDrawable(R.drawable.air_switch_off));
			item1 = getResources().getDrawable(R.drawable.air_item1_bright);
			item1.setBounds(0, 0, item1.getMinimumWidth(), item1.getMinimumHeight());
			btnItemClean.setCompoundDrawables(null,item1, null, null);
			btnItemClean.setTextColor(getColor(brightFontColor));
			item2 = getResources().getDrawable(R.drawable.air_item2_bright);
			item2.setBounds(0, 0, item2.getMinimumWidth(), item2.getMinimumHeight());
			btnItemQuiet.setTextColor(getColor(brightFontColor)); 
			btnItemQuiet.setCompoundDrawables(null,item2, null, null);
			item3 = getResources().getDrawable(R.drawable.air_item3_bright);
			item3.setBounds(0, 0, item3.getMinimumWidth(), item3.getMinimumHeight());
			btnItemPowder.setCompoundDrawables(null,item3, null, null);
			btnItemPowder.setTextColor(getColor(brightFontColor)); 
			item4 = getResources().getDrawable(R.drawable.air_item4_bright);
			item4.setBounds(0, 0, item4.getMinimumWidth(), item4.getMinimumHeight());
			btnItemGrain.setCompoundDrawables(null,item4, null, null);
			btnItemGrain.setTextColor(getColor(brightFontColor));
			imgAnim.setVisibility(ImageView.VISIBLE);
			Animation connectAnimation = AnimationUtils.loadAnimation(this, R.anim.air_switch);
			imgAnim.startAnimation(connectAnimation);
		}
		
	}

	/**
	 * Parses the six hex digits in pairs into an opaque color: B3E1AA gives red 179, green 225 and
	 * blue 170. A string shorter than six characters or with non-hex digits throws.
	 */
	private int getColor(String color){
		int red, green, blue;
		red = Integer.valueOf(color.substring(0,2), 16);
		green = Integer.valueOf(color.substring(2,4), 16);
		blue = Integer.valueOf(color.substring(4, 6), 16);
		return Color.rgb(red, green, blue);
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views on behalf of the
	 * poll thread.
	 */
	private Handler invalite = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case CLOSE_AIR:
				// toggleSwitchUi must run before flag changes, because it compares the new state
				// with the old flag.
				toggleSwitchUi(false);
				flag = false;
				sendFlag = false;
				break;
			case OPEN_AIR:
				toggleSwitchUi(true);
				flag = true;
				sendFlag = true;
				break;
			default:
				break;

			}
		}
	};
	
	private class MyThread implements Runnable{
		@Override
		public void run(){	
			// One request and one client are reused for every poll of the status URL.
			HttpGet request = new HttpGet(HostSetting.url("http://192.168.168.1/cgi-bin/dev.cgi?actName=airPurge&reqName=getStatus"));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Only the connect timeout is set, at 2000 ms.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 2000);
			// A retry count of 0 means a failed request is not retried by the client; the loop's
			// next pass tries again.
			httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			while(mWork){
				try{
					request.setHeader("Content-Type","application/json; charset=utf-8");
					HttpResponse response = httpClient.execute(request);
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						String strResult = EntityUtils.toString(response.getEntity());
						Log.i("TestString", "result: " +strResult);
						Message msg = new Message();
						// Any reply that contains the substring "on" counts as on, and every other
						// reply counts as off.
						if(strResult.contains("on")){
							msg.what = OPEN_AIR;
						}else{
							msg.what = CLOSE_AIR;
						}
						// Results go through invalite because views may only be changed on the
						// main thread.
						invalite.sendMessage(msg);
					}else{
						// An unread reply would keep the client's one connection from the next poll.
						EntityUtils.consume(response.getEntity());
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				// A failed request also waits the one-second pause before the next poll.
				try{
					Thread.sleep(1000);
				}catch(InterruptedException e){
					
				}
			}
			// Once the loop ends, abort and shutdown release the client's connection.
			request.abort();
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Sends one GET to uri on a new thread and ignores both the reply and any error, so the result
	 * shows only through the next status poll. A previous sender thread is interrupted and dropped
	 * before the new one starts.
	 */
	public void SetAirClear(final String uri) {
		
		if (sendThread != null) {
			sendThread.interrupt();
			sendThread = null;
		}
		sendThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					HttpGet request = new HttpGet(uri);
					request.setHeader("Content-Type","application/json; charset=utf-8");
					HttpClient httpClient = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 2000);
					// A 2000 ms connect timeout and a 1000 ms read timeout limit how long one
					// command can hold its thread.
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), 1000);
					HttpResponse response = httpClient.execute(request);
					Log.i("TestHttp", "do Inbackground..." + response.getStatusLine().getStatusCode());
					response.getStatusLine().getStatusCode();
				} catch (Exception ex) {
				}

			}

		});
		sendThread.start();
	}
	
	private void openAir(){
		// Asks the router to turn the purifier on.
		SetAirClear(HostSetting.url("http://192.168.168.1/cgi-bin/dev.cgi?actName=airPurge&reqName=open"));
	}
	
	private void closeAir(){
		// Asks the router to turn the purifier off.
		SetAirClear(HostSetting.url("http://192.168.168.1/cgi-bin/dev.cgi?actName=airPurge&reqName=close"));
	}
	
}
