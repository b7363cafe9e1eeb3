/*
 * Shows a popup that lists UPnP media renderers plus a footer row that stands for playing on this
 * device, and reports the user's choice through DlnaItemClickListener. Devices are added and
 * removed from outside through the add/remove methods, which pass straight to the inner adapter.
 * The adapter holds the selected device and ticks its row, while the footer tick follows
 * isLocalPlay. The refresh button clears the remote devices from the injected UPnP service and
 * starts a new search, so setUpnpService must be called before refresh has any effect.
 */
package com.syrazo.router.ui.musicplayer.v2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.izy.widget.BaseListAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.ui.musicplayer.dlan.UseDevice;

import org.teleal.cling.android.AndroidUpnpService;

public class DlnaPopupWindow extends PopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener{

	private View conentView;
	private ListView mMediaRenderList;
	private DlnaRenderAdapter dlnaListAdapter;
	
	private DlnaItemClickListener itemClickListener;
	private AndroidUpnpService upnpService;
	
	private ImageView imgLocalHost;
	/**
	 * Starts true, so the footer's local-play tick is shown before any renderer is chosen.
	 */
	private boolean isLocalPlay = true;
	
	public DlnaPopupWindow(Context context){
		conentView = View.inflate(context, R.layout.router_player_render, null);
		
		this.setContentView(conentView);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		
        Drawable dw = context.getResources().getDrawable(R.drawable.white);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        
        conentView.findViewById(R.id.btnClose).setOnClickListener(this);
        conentView.findViewById(R.id.btnRefresh).setOnClickListener(this);
        mMediaRenderList = (ListView) conentView.findViewById(R.id.listMediaRender);
        // The footer is added before setAdapter, which older Android ListView versions require.
        addFooterView(context);//增加FootView,add local footview
        
        dlnaListAdapter = new DlnaRenderAdapter(context);
        mMediaRenderList.setAdapter(dlnaListAdapter);
        mMediaRenderList.setOnItemClickListener(this);
	}
	
	public void setItemClickListener(DlnaItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	public void setUpnpService(AndroidUpnpService upnpService){
		this.upnpService = upnpService;
	}
	
	public void addUseDevice(UseDevice device){
		dlnaListAdapter.add(device);
	}
	
	public void removeUseDevice(UseDevice device){
		dlnaListAdapter.remove(device);
	}
	
	public void removeUseDeviceAll(){
		dlnaListAdapter.clear();
	}
	
	/**
	 * 增加ListView的FootView
	 */
	private void addFooterView(Context context){
    	View vfootview = View.inflate(context, R.layout.router_player_render_footer, null);
        mMediaRenderList.addFooterView(vfootview);
        imgLocalHost = (ImageView) vfootview.findViewById(R.id.render_select_tag_loc);	
        // Runs in the constructor, so it reads the initial isLocalPlay value, which is true.
        if(isLocalPlay){
        	imgLocalHost.setVisibility(View.VISIBLE);
        }else{
        	imgLocalHost.setVisibility(View.INVISIBLE);
        } 
	}
	

	/**
	 * Holds the renderer rows; its item count leaves out the footer, which is what lets
	 * onItemClick tell device rows from the footer.
	 */
	public class DlnaRenderAdapter extends BaseListAdapter<UseDevice>{
		private Context mContext;
		private ViewHolder holder;
		private UseDevice deviceSelected;
		public DlnaRenderAdapter(Context context){
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.simple_list_item_1, null);
				holder.render_name_show = (TextView) convertView.findViewById(R.id.render_name_show);
				holder.render_select_tag = (ImageView) convertView.findViewById(R.id.render_select_tag);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			UseDevice device = getItem(position);
			holder.render_name_show.setText(device.getDisplayName());
			
			// A null selection means local playback, so no device row shows a tick.
			boolean isSelect = (deviceSelected != null && deviceSelected.equals(device));
			holder.render_select_tag.setVisibility(isSelect ? View.VISIBLE: View.INVISIBLE);
			
			return convertView;
		} 

		private final class ViewHolder {
			TextView render_name_show;
			ImageView render_select_tag;
		}
			
		public void setDeviceSelected(UseDevice device){
			this.deviceSelected = device;
			// Redraws the rows so the tick moves to the new device, or is removed from all rows
			// when null is passed.
			notifyDataSetChanged();
		}
			
		public UseDevice getDeviceSelected(){
			return this.deviceSelected;
		}
	}
	
	
	public interface DlnaItemClickListener{
		void onDlnaItemClickListener(UseDevice device);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRefresh:
			if (upnpService != null) {
				// Known remote devices are dropped before searching, so only renderers that answer
				// the new search come back.
				upnpService.getRegistry().removeAllRemoteDevices();
				upnpService.getControlPoint().search();
			}
			break;
		case R.id.btnClose:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		//切换设备, Switch device 
		UseDevice device = null;
		// Footer rows come after the adapter's items. With 3 devices the footer is at position 3,
		// and 3 < 3 is false, so that click selects local playback with a null device.
		if(position < dlnaListAdapter.getCount()){
			device = dlnaListAdapter.getItem(position);
			isLocalPlay = false;
		}else{
			isLocalPlay = true;
		}
		
		UseDevice deviceSelect = dlnaListAdapter.getDeviceSelected();
		// Acts only when the choice changes. Clicking the footer while local playback is already
		// on leaves both values null, so nothing happens. Clicking the footer after a device was
		// chosen compares that device with null, which is unequal, so the selection is cleared and
		// the listener gets null.
		if(deviceSelect == null && device != null || deviceSelect!= null && !deviceSelect.equals(device)){
			dlnaListAdapter.setDeviceSelected(device);
			imgLocalHost.setVisibility(isLocalPlay ? View.VISIBLE: View.INVISIBLE);
			
			if(itemClickListener != null){
				itemClickListener.onDlnaItemClickListener(device);
			}
		}
		
	}
	
}
