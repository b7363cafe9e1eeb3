/*
 * A vertical LinearLayout with a hidden header, a list made by the subclass and a hidden footer. A
 * move past the touch slop picks one mode per gesture: a pull down at the list's top is mode 1 and
 * shows the header, and a push up at its bottom is mode 2 and shows the footer. On an up past 60
 * dp in either direction the listener gets the mode, and the text stays until onRefreshComplete.
 * Any other end of the gesture hides both.
 */
package com.bratenor.zhuiju.customview.refreshlistview;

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
 * A list that refreshes when pulled down from its top (mode 1) or pushed up from its bottom (mode
 * 2): a header or footer shows the state, and on release past the threshold the listener gets the
 * mode. setRefreshing only shows the state.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
	public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
	public static final int MODE_PULL_UP_TO_REFRESH = 2;

	public interface OnRefreshListener {
		void onRefresh(int mode);
	}

	private final TextView header;
	private final TextView footer;
	private final T adapterView;
	private final int touchSlop;
	private OnRefreshListener refreshListener;
	/**
	 * 0 while no pull is chosen, otherwise one of the MODE constants; it is reset on each down and
	 * at the end of each gesture.
	 */
	private int pullMode;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = stateView(context);
		footer = stateView(context);
		adapterView = createAdapterView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(adapterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView stateView(Context context) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		v.setPadding(0, 20, 0, 20);
		v.setVisibility(View.GONE);
		return v;
	}

	protected abstract T createAdapterView(Context context, AttributeSet attrs);

	public final T getAdapterView() {
		return adapterView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Only shows or hides the header; the listener is not called.
	 */
	public final void setRefreshing(boolean refreshing) {
		header.setText("正在加载...");
		header.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public final void onRefreshComplete() {
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	private boolean isAtTop() {
		return adapterView.getFirstVisiblePosition() == 0 && (adapterView.getChildCount() == 0
				|| adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop());
	}

	private boolean isAtBottom() {
		// An empty list counts as at its bottom, so a push up on it can still ask for more.
		int count = adapterView.getCount();
		if (count == 0 || adapterView.getChildCount() == 0) {
			return true;
		}
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// The last adapter position must be visible, and its row's bottom must lie within the
		// bottom padding.
		return adapterView.getLastVisiblePosition() >= count - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	private int modeFor(float dy) {
		// Down is tested first. In a list that fits on screen both tests hold, so the sign of dy
		// decides the mode.
		if (dy > touchSlop && isAtTop()) return MODE_PULL_DOWN_TO_REFRESH;
		if (dy < -touchSlop && isAtBottom()) return MODE_PULL_UP_TO_REFRESH;
		return 0;
	}

	private float threshold() {
		return 60 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pullMode = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pullMode == 0) {
			pullMode = modeFor(ev.getY() - downY);
		}
		// Once a mode is chosen, the gesture is taken from the list.
		return pullMode != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullMode == 0) {
				pullMode = modeFor(dy);
			}
			if (pullMode != 0) {
				boolean past = Math.abs(dy) > threshold();
				TextView state = pullMode == MODE_PULL_DOWN_TO_REFRESH ? header : footer;
				state.setVisibility(View.VISIBLE);
				// Past the threshold both modes show the same release text; below it, each mode
				// has its own pull text.
				state.setText(past ? "松开加载" : pullMode == MODE_PULL_DOWN_TO_REFRESH ? "下拉刷新" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int mode = pullMode;
			pullMode = 0;
			// Only an up past the threshold with a listener set calls the listener; the header or
			// footer then stays visible until onRefreshComplete.
			if (mode != 0 && ev.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) > threshold()
					&& refreshListener != null) {
				refreshListener.onRefresh(mode);
			} else {
				// A cancel, a short pull or a missing listener hides both indicators.
				onRefreshComplete();
			}
			return true;
		default:
			return true;
		}
	}
}
