/*
 * Feeds a device list with User entries. The list is kept by reference, so a caller changes it and
 * then calls notifyDataSetChanged. getView inflates a fresh row on each call and shows the user
 * name. Above the name it puts an iPhone or Android icon chosen from the phone type.
 * showWaitDevAddDialog shows a loading dialog with its message text made visible.
 */
package com.syrazo.router.lantransfer.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.lantransfer.net.User;

import java.util.List;

public class LanTransferFindBaseAdapter extends BaseAdapter{
    List<User> children;
    Context context;
    private LayoutInflater mChildInflater;
    
    public LanTransferFindBaseAdapter(Context context,List<User> children){
    	this.children = children;
    	this.context = context;
    	mChildInflater = LayoutInflater.from(context);
    }
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of throwing.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are added to or removed
		// from the list.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; a new row is inflated every time, which is why the
		// ViewHolder lint warning is suppressed.
		View myView = mChildInflater.inflate(R.layout.router_lantransfer_dev_view_item,parent, false);
		if (children != null && children.size() != 0) {
			User user = (User)getItem(position);
			TextView childTv = (TextView)myView.findViewById(R.id.textView);
			childTv.setText(user.getUserName());
			Drawable drawableTop = null;
			// The match on "iphone" ignores case; a null or any other phone type falls through to
			// the Android icon.
			if (user.getPhoneType() != null && user.getPhoneType().equalsIgnoreCase("iphone")) {
				drawableTop = context.getResources().getDrawable(R.drawable.router_lantransfer_user_ios);
			} else {
				drawableTop = context.getResources().getDrawable(R.drawable.router_lantransfer_user_android);
			}
			childTv.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		}
		return myView;
	}

	public void showWaitDevAddDialog(){
        Dialog dialog = new Dialog(context,R.style.MyDialog);
        dialog.setContentView(R.layout.loading_dialog);
        TextView msgTextView = (TextView)dialog.findViewById(R.id.msgTextView);
        msgTextView.setVisibility(View.VISIBLE);
        dialog.show();
    }
}
