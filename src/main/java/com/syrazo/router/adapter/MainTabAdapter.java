/*
 * Links a RadioGroup to a list of fragments by position. The constructor adds the first fragment
 * to the container. Each checked button shows the fragment with the same index, adding it on first
 * use and hiding every other added fragment in one transaction. The optional extra listener is
 * then told which index was chosen.
 */
package com.syrazo.router.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Tabs: the i-th button of the RadioGroup shows the i-th fragment in the container. The first
 * fragment is shown at once; fragments are added once and then shown or hidden.
 */
public class MainTabAdapter implements RadioGroup.OnCheckedChangeListener {

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

	private final FragmentActivity activity;
	private final List<Fragment> fragments;
	private final int containerId;
	private OnRgsExtraCheckedChangedListener listener;

	public MainTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup rgs) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		// The first fragment is added without any button being checked, so it is on screen before
		// a tab is chosen.
		activity.getSupportFragmentManager().beginTransaction().add(containerId, fragments.get(0)).commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < group.getChildCount(); i++) {
			// The index is the child position within the group, so any non-button children shift
			// it; buttons past the fragment count, and ids not found, do nothing.
			if (group.getChildAt(i).getId() == checkedId && i < fragments.size()) {
				showTab(i);
				if (listener != null) {
					listener.OnRgsExtraCheckedChanged(group, checkedId, i);
				}
				return;
			}
		}
	}

	private void showTab(int index) {
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (!fragment.isAdded()) {
			ft.add(containerId, fragment);
		}
		for (int i = 0; i < fragments.size(); i++) {
			if (i == index) {
				ft.show(fragments.get(i));
			} else if (fragments.get(i).isAdded()) {
				ft.hide(fragments.get(i));
			}
		}
		ft.commit();
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.listener = listener;
	}
}
