/*
 * Looks up the seven child views of a transfer row for binding. The holder is not stored on the
 * view, because the row's tag holds the transfer id, so each create call runs findViewById again.
 * It is used by the adapter's getView and by the fragment's progress receiver.
 */
package com.syrazo.router.ui.filetransfer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrazo.router.R;

public class ViewHolder {
	
	public ImageView imgFileIcon;
	public TextView txtFileName;
	public TextView txtFileSize;
	public TextView txtProgress;
	public ProgressBar proTransport;
	public ImageButton btnPause;
	public ImageButton btnDelete;
	
	public static ViewHolder create(View layoutView){
		ViewHolder holder = new ViewHolder();
		holder.imgFileIcon = (ImageView)layoutView.findViewById(R.id.imgFileIcon);
		holder.txtFileName = (TextView)layoutView.findViewById(R.id.txtFileName);
		holder.txtFileSize = (TextView)layoutView.findViewById(R.id.txtFileSize);
		holder.txtProgress = (TextView)layoutView.findViewById(R.id.txtProgress);
		holder.proTransport = (ProgressBar)layoutView.findViewById(R.id.proTransport);
		holder.btnPause = (ImageButton)layoutView.findViewById(R.id.btnPause);
		holder.btnDelete = (ImageButton)layoutView.findViewById(R.id.btnDelete);
		return holder;
	}
}
