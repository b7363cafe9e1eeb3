/*
 * Switches a container between four file-category fragments (picture, video, music, other files)
 * as the user picks a radio button. The constructor shows index 0 before it registers itself as
 * the listener. onCheckedChanged turns the checked id into the button's child position and calls
 * setFragment, which builds a new fragment each time and replaces the container's content. The
 * slide direction comes from comparing the new index with currentTab, which is why currentTab is
 * updated only after setFragment.
 */
package com.syrazo.router.lantransfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.syrazo.router.R;
import com.syrazo.router.ui.file.files.FileManager;

public class LanTransferTabAdapter implements RadioGroup.OnCheckedChangeListener
{

	private RadioGroup mRadioGroup;
	private int fragmentContentId;

	private int currentTab;

	private FragmentActivity fragmentActivity;

	public LanTransferTabAdapter( FragmentActivity fragmentActivity, int fragmentContentId, RadioGroup rgs )
	{
		mRadioGroup = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// default Fragment
		setFragment( 0 );

		mRadioGroup.setOnCheckedChangeListener( this );
	}

	public int getCurrentTab()
	{
		return currentTab;
	}

	/**
	 * Static, so it holds the last file fragment created by index 3 across adapter instances;
	 * getFileFragment returns it, or a new unattached fragment if none was made.
	 */
	private static LanTransferFileFragment FileFragment;

	public Fragment getFileFragment()
	{
		return FileFragment != null ? FileFragment : new LanTransferFileFragment();
	}

	@Override
	public void onCheckedChanged( RadioGroup radioGroup, int checkedId )
	{
		// The child position is used as the fragment index, so the order of the group's children
		// must match the setFragment cases.
		for ( int i = 0; i < mRadioGroup.getChildCount(); i++ )
		{
			View child = mRadioGroup.getChildAt( i );
			if ( child.getId() == checkedId )
			{
				setFragment( i );
				currentTab = i;
			}
		}
	}

	public void setFragment( int index )
	{
		Fragment fragment = null;

		FragmentTransaction ft = obtainFragmentTransaction( index );
		switch ( index )
		{
		// Placing default before case 0 means any index outside 0–3 shows the picture fragment.
		default:
		case 0:
			fragment = new LanTransferPhotoFragment( FileManager.FileFilter.PICTURE );
			ft.replace( fragmentContentId, fragment, null );
			break;
		case 1:
			fragment = new LanTransferVideoFragment( FileManager.FileFilter.VIDEO );
			ft.replace( fragmentContentId, fragment, null );
			break;
		case 2:
			fragment = new LanTransferAudioFragment( FileManager.FileFilter.MUSIC );
			ft.replace( fragmentContentId, fragment, null );
			break;
		case 3:
			FileFragment = new LanTransferFileFragment();
			fragment = FileFragment;
			ft.replace( fragmentContentId, fragment, null );
			break;
		}
		ft.commit();
	}

	/**
	 * 获取FragmentTransaction实例, 并控制其动画效果
	 */
	private FragmentTransaction obtainFragmentTransaction( int index )
	{
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// 设置切换动画
		if ( index > currentTab )
		{
			ft.setCustomAnimations( R.anim.slide_left_in, R.anim.slide_left_out );
		}
		else
		{
			ft.setCustomAnimations( R.anim.slide_right_in, R.anim.slide_right_out );
		}
		return ft;
	}
}
