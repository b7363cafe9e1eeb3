/*
 * Feeds a list of Wi-Fi scan results to a list view, one row per result. Each row shows the SSID
 * and three icons: whether it is the network WifiAdmin reports as current, whether it uses any
 * security, and a signal bucket worked out from the level. The adapter keeps a reference to the
 * caller's list, so a change to that list shows once the view refreshes.
 */
package com.syrazo.router.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.engine.WifiAdmin;

import java.util.List;

public class WifiScanAdapter extends BaseAdapter {

	/**
	 * Backs the count, the items and the rows; it must not be null, because getCount calls size()
	 * on it.
	 */
	private List<ScanResult> mWifiList;
	private Context mContext;
	private WifiAdmin wifiadmin;

	public WifiScanAdapter(Context context,WifiAdmin wifiadmin, List<ScanResult> wifiList) {
		mContext = context;
		mWifiList = wifiList;
		this.wifiadmin = wifiadmin;
	}

	@Override  
	public int getCount() {
		return mWifiList.size();  
	}

	@Override  
	public Object getItem(int position) {
		return mWifiList.get(position);  
	}

	@Override  
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes if the list is reordered.
		return position;  
	}

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
		
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Each call inflates a fresh row rather than reusing convertView.
		view = inflater.inflate(R.layout.auto_con_wifi_iterm, null); 
		
		ScanResult wifiResult = mWifiList.get(position); 
		String ssid = wifiResult.SSID;
		int level = wifiResult.level;
		
		if (view != null) {  
			TextView tv_scanwifi_ssid = (TextView) view.findViewById(R.id.tv_scanwifi_ssid);
			ImageView iv_wifi_con = (ImageView)view.findViewById(R.id.iv_wifi_con);
			ImageView iv_wifi_lock = (ImageView)view.findViewById(R.id.iv_wifi_lock);
			ImageView iv_wifi_symbol = (ImageView)view.findViewById(R.id.iv_wifi_symbol);
			tv_scanwifi_ssid.setText(mWifiList.get(position).SSID);
			// WifiInfo.getSSID wraps a UTF-8 name in double quotes, so the scan SSID is quoted
			// before comparing; when getWifiInfo returns null, the connection icon keeps the
			// layout's default.
			WifiInfo w = wifiadmin.getWifiInfo();
			if(w != null){
				if(("\"" + ssid + "\"").equals(w.getSSID())){
					iv_wifi_con.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_con));
				}else{
					iv_wifi_con.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_conno));
				}
			}
			
			// 1 means an open network without security
			int s = wifiadmin.getSecurity(wifiResult);
			// Any value other than SECURITY_NONE, whatever the scheme, shows the lock.
			if(s != WifiAdmin.SECURITY_NONE){
				iv_wifi_lock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_lock));
			}else{
				iv_wifi_lock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_lockno));
			}
			
			// level is a negative dBm value, so its absolute value grows as the signal weakens:
			// -45 gives 45 and symbol0, -65 gives 65 and symbol1, -85 gives 85 and symbol3, and
			// -105 gives 105 and symbol4; anything at 50 or below also maps to symbol0.
			if(Math.abs(wifiResult.level)>100){
				iv_wifi_symbol.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_symbol4));
			}else if(Math.abs(wifiResult.level)>80){
				iv_wifi_symbol.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_symbol3));
			}else if(Math.abs(wifiResult.level)>70){
				iv_wifi_symbol.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_symbol2));
			}else if(Math.abs(wifiResult.level)>60){
				iv_wifi_symbol.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_symbol1));
			}else if(Math.abs(wifiResult.level)>50){
				iv_wifi_symbol.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_symbol0));
			}else{
				iv_wifi_symbol.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_symbol0));
			}
			
		}  
		
		return view;  
	}  
	
}
