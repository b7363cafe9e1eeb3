/*
 * A vertical LinearLayout with a hidden text header above a list made by the subclass. Touches are
 * intercepted once the finger moves down past the touch slop while the list is at its top and no
 * refresh runs. onTouchEvent then changes the header text by the distance from the down point. On
 * a release past 60 dp it sets the refreshing state and calls the listener. The header stays up
 * until onRefreshComplete.
 */
package com.bratenor.zhuiju.customview.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list that refreshes when it is pulled down from its top: a header shows the state, and on
 * release past the threshold the refresh listener is called. setRefreshing only shows the state.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final TextView header;
	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener<T> refreshListener;
	/**
	 * True from setRefreshing or a qualifying release until onRefreshComplete; while it is true no
	 * new pull starts.
	 */
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		header.setVisibility(View.GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This is called from the constructor, so a subclass's own field initialisers have not yet
		// run when createRefreshableView executes.
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public final void setRefreshing(boolean doScroll) {
		refreshing = true;
		header.setText("正在刷新...");
		header.setVisibility(View.VISIBLE);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	private boolean isAtTop() {
		// The list counts as at its top when the first adapter position is visible and its row's
		// top is not above the top padding, or when the list has no children at all.
		return refreshableView.getFirstVisiblePosition() == 0 && (refreshableView.getChildCount() == 0
				|| refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop());
	}

	private float threshold() {
		return 60 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing
				&& ev.getY() - downY > touchSlop && isAtTop()) {
			pulling = true;
		}
		// Returning true takes the gesture away from the list, so its later events come to
		// onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && !refreshing && dy > touchSlop && isAtTop()) {
				pulling = true;
			}
			if (pulling) {
				header.setVisibility(View.VISIBLE);
				header.setText(dy > threshold() ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an up, not a cancel, past the threshold refreshes: with a 60 dp threshold, a 40
			// dp pull shows the pull text and is dropped on release.
			boolean release = pulling && ev.getAction() == MotionEvent.ACTION_UP && dy > threshold();
			pulling = false;
			if (release) {
				setRefreshing(true);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else if (!refreshing) {
				header.setVisibility(View.GONE);
			}
			return true;
		default:
			return true;
		}
	}
}
