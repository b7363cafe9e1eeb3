/*
 * Binds Music items to playlist rows. Each row has a title, an album, a selection icon and an
 * expandable toolbar for transfer, favourite and delete. The expanded state is kept on each Music
 * object in isExpand, and expanding one row collapses every other row. The selected row is kept
 * here in clickPosition. Toolbar clicks go to the registered PlayerlistItemOnClickListener
 * together with the row's position, view and holder, so the listener can update that row in place.
 */
package com.syrazo.router.ui.musicplayer.v2.pager;

import android.content.Context;
import android.izy.widget.BaseListAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.ui.musicplayer.bean.Music;

import java.util.List;

public class MusicPlayerlistAdapterNew extends BaseListAdapter<Music>{

	private ViewHolder holder;
	private PlayerlistItemOnClickListener itemOnClickListener;
	private Context mContext;
	/**
	 * -1 matches no position, because positions start at 0, so no row is marked until
	 * setClickPosition is called.
	 */
	private int clickPosition = -1;
	
	public MusicPlayerlistAdapterNew(Context context){
		this.mContext = context;
	}
	
	//item点击事件
	public interface PlayerlistItemOnClickListener {
		
		void onTransferItemClickListener(int position, View convertView, ViewHolder holder);
		
		void onFavItemClickListener(int position, View convertView, ViewHolder holder);
		
		void onDeleteItemClickListener(int position, View convertView, ViewHolder holder);
		
		/**
		 * Called with true when the last row is expanded, so the host can scroll its toolbar into
		 * view.
		 */
		void onScrolledBottom(boolean isExpand);
	}
	
	public void setClickPosition(int position){
		clickPosition = position;
		// Redraws every row so the marked icon moves to the new position.
		this.notifyDataSetChanged();
	}
	
	public List<Music> getAllData(){
		return getData();
	}
	
	public void setItemOnClickListener(PlayerlistItemOnClickListener listener){
		this.itemOnClickListener = listener;
	}
	
	
	/**
	 * ViewHolder 
	 */
	public static class ViewHolder {
		public ImageView imgSelectedIcon;
		public ImageView imgMusicIcon;
		public ImageView imgFavIcon;
		
		public TextView txtTitlePlaylist;
		public TextView txtAlbumPlaylist;
		public ImageView imgFavPlaylist;
		public ImageButton ibtnExpandPlaylist;
		public LinearLayout layoutToolbarItem;
		
		public LinearLayout layoutTransferItem;
		public ImageView imgTransfer;
		public TextView  txtTransfer;
		
		public LinearLayout layoutFavItem;
		public TextView  txtFavPlaylist;
		
		public LinearLayout layoutDeleteItem;
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView =  View.inflate(mContext,R.layout.router_player_playlist_content_item, null);
			holder.imgSelectedIcon = (ImageView) convertView.findViewById(R.id.imgSelectedIcon);
			holder.imgMusicIcon = (ImageView) convertView.findViewById(R.id.imgMusicIcon);
			holder.imgFavIcon = (ImageView) convertView.findViewById(R.id.imgFavIcon);
			holder.txtTitlePlaylist = (TextView) convertView.findViewById(R.id.txtTitlePlaylist);
			holder.txtAlbumPlaylist = (TextView) convertView.findViewById(R.id.txtAlbumPlaylist);
			holder.imgFavPlaylist = (ImageView) convertView.findViewById(R.id.imgFavPlaylist);
			holder.ibtnExpandPlaylist = (ImageButton) convertView.findViewById(R.id.ibtnExpandPlaylist);
			holder.layoutToolbarItem =  (LinearLayout) convertView.findViewById(R.id.layoutToolbarItem);
			holder.layoutTransferItem = (LinearLayout) convertView.findViewById(R.id.layoutTransferItem);
			holder.imgTransfer = (ImageView) convertView.findViewById(R.id.imgTransfer);
			
			holder.txtTransfer = (TextView) convertView.findViewById(R.id.txtTransfer);
			holder.layoutFavItem = (LinearLayout) convertView.findViewById(R.id.layoutFavItem);
			holder.txtFavPlaylist = (TextView) convertView.findViewById(R.id.txtFavPlaylist);
			holder.layoutDeleteItem =  (LinearLayout) convertView.findViewById(R.id.layoutDeleteItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are bound again every time a view is reused, which also replaces the click
		// listeners so they capture this row's position and Music.
		bindView(position, convertView,holder);
		return convertView;
	}
	
	/**
	 * The labels and icons depend on the Music state: up/down menu icon and toolbar visibility
	 * from isExpand, upload versus download from hasLocalFile, and favourite text and icon from
	 * isFav.
	 */
	private  void bindView(final int position, final View convertView, final ViewHolder holder){
		final Music music =  getItem(position);
		holder.txtTitlePlaylist.setText(music.getName());
		holder.txtAlbumPlaylist.setText(music.getAlbum());
		// ibtnExpandPlaylist  list_upmenu list_downmenu  layoutToolbarItem
		holder.ibtnExpandPlaylist.setImageResource(music.isExpand ?R.drawable.audioplayer_playbutton_list_upmenu: R.drawable.audioplayer_playbutton_list_downmenu);
		holder.layoutToolbarItem.setVisibility(music.isExpand ? View.VISIBLE : View.GONE);
		//上传/下载
		holder.imgTransfer.setBackgroundResource(music.hasLocalFile() ?  R.drawable.audioplayer_playbutton_list_upload:R.drawable.audioplayer_playbutton_list_down);
		// The labels mean "upload" when the file is local and "download" otherwise.
		holder.txtTransfer.setText(music.hasLocalFile() ?"上传" : "下载");
		//收藏 
		holder.txtFavPlaylist.setText(music.isFav() ? "已收藏": "收藏");
		holder.imgFavPlaylist.setBackgroundResource( music.isFav() ?  R.drawable.file_file_fav_icon : R.drawable.audioplayer_playbutton_list_fav);
		 
		//展开--收起
		holder.ibtnExpandPlaylist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The new state is read before the loop, because the loop also resets this row's
				// own Music to false, which would make every click an expand.
				boolean isUpdate = !music.isExpand;
				for(int i= 0 ; i< getCount();i++){
					Music item = getItem(i);
					item.isExpand = false;
				}
				music.isExpand = isUpdate;
				// One redraw applies the collapse of all rows and the new state of this row
				// together.
				notifyDataSetChanged();
				
				//滚动到尾部，并且isExpand = true
				if(position == getCount()-1 && music.isExpand && itemOnClickListener != null){
					itemOnClickListener.onScrolledBottom(music.isExpand);
				} 
			}
		});
		
		//选中
		holder.imgSelectedIcon.setImageResource(position == clickPosition ?  R.drawable.audioplayer_playbutton_select_icon: R.drawable.audioplayer_playbutton_select_icon_no );
		
		//传输
		holder.layoutTransferItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemOnClickListener != null){
					// Hands over the holder so the listener can change this row's transfer views
					// directly without a full redraw.
					itemOnClickListener.onTransferItemClickListener(position,convertView,holder);
				}
			}
		});

		//收藏
		holder.layoutFavItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemOnClickListener != null){
					itemOnClickListener.onFavItemClickListener(position,convertView,holder);
				}
			}
		});
		//删除
		holder.layoutDeleteItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemOnClickListener != null){
					itemOnClickListener.onDeleteItemClickListener(position,convertView,holder);
				}
			}
		});
	}
	
}
