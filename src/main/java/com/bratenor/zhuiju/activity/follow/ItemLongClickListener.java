/*
 * Handles a long press on a play: it vibrates, then asks for confirmation before deleting. The
 * delete itself is done by DeleteConfirmListener.
 */
package com.bratenor.zhuiju.activity.follow;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.customview.CustomDialog;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener{
	final FollowFragment fragment;
	ItemLongClickListener(FollowFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		PlayBean play = (PlayBean) parent.getAdapter().getItem(
				position);
		if (play != null) {
			//长按的时候震动一下手机
			Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 100 ms.
			vibrator.vibrate(100);
			String name = play.getName();
			// Puts the play's name in place of every literal "name" in the tip string.
			String warnText = fragment.getResources().getString(
					R.string.tip_delete_subscribe_play)
					.replace("name", name);
			CustomDialog.Builder builder = new CustomDialog.Builder(
					fragment.getActivity());
			// The "继续" button is passed as the negative button and starts the delete; "取消" has no
			// listener and only closes the dialog.
			builder.setTitle("提示")
					.setMessage(warnText)
					.setNegativeButton("继续", new DeleteConfirmListener(this, play))
					.setPositiveButton("取消", null).create()
					.show();
		}
		// Returning true consumes the long press, so the normal item click does not also fire.
		return true;
	}
	
}
