/*
 * FrameLayout that stacks an ExpandableListView with a pinned group header drawn above it.
 * initialData inflates the header views. setExpandableListView then rebuilds the children, with
 * the list at index 0 and the header at index 1, and installs a scroll listener on the list. On
 * each scroll the first visible flat position is mapped to a group; when the group changes, its
 * title and indicator are copied from the group row into the header, and the header is shown or
 * hidden depending on whether the top two rows are group or child rows. Clicking the header
 * expands or collapses the group currently under it.
 */
package com.syrazo.router.lantransfer.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.lantransfer.service.LanFileInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinHeaderExpandableListView extends FrameLayout implements View.OnClickListener,
		LanRecordFragmentAdapter.OnItemLanRecordClickListener, InboxLanRecordFragment.setPinHeaderRightPic {
	private Context mctx;

	private RelativeLayout rel;
	private TextView txtHeader;
	private ImageView imageHeader;
	/**
	 * Set through setChildData; onClick reads groups 0 to 3, so it needs at least four inner
	 * lists.
	 */
	public List<List<LanFileInfo>> child;

	/**
	 * Starts at -1 so that the first scroll always copies a group's title into the header.
	 */
	private int parentgroupPosition = -1;

	/**
	 * The group under the top visible row, which the header click expands or collapses.
	 */
	private int parentPosition;
	private Map<Integer, String> visibleHeader = null;
	private RelativeLayout relPinnedHeader = null;
	private ExpandableListView frmexpandableListView = null;
	private AbsListView.OnScrollListener onScrollListener = null;
	/**
	 * Stays true until the first touch scroll. While it is true, a top region made only of group
	 * rows leaves the header visibility unchanged.
	 */
	private boolean isScroll = true;

	public PinHeaderExpandableListView(Context context) {
		super(context);

		initialData(context);
	}

	public PinHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialData(context);
	}

	public PinHeaderExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		initialData(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void initialData(Context context) {
		// Inflates the header layout and sets its default title "图片" and the collapsed icon;
		// updateView wraps these views, so this must run first.
		mctx = context;

		// 首先将rel这个是要Pinned Header给放进去
		rel = (RelativeLayout) LayoutInflater.from(mctx).inflate(
				R.layout.router_lantransfer_record_inbox_header_control, null);
		txtHeader = (TextView) rel.findViewById(R.id.record_inbox_parentitem_title);
		imageHeader = (ImageView) rel.findViewById(R.id.record_inbox_parentitem_indicatorpic);
		imageHeader.setImageResource(R.drawable.router_lantransfer_itemcollapse);
		txtHeader.setText("图片");
	}

	/**
	 * Stores the caller's list reference as given.
	 */
	public void setChildData(List<List<LanFileInfo>> child) {
		this.child = child;
	}

	/**
	 * 设置ExpandbleListView,最重要的Method
	 */
	public void setExpandableListView(ExpandableListView expandableListView) {
		this.frmexpandableListView = expandableListView;

		updateView();
	}

	public ExpandableListView getFrmexpandableListView() {
		return this.frmexpandableListView;
	}

	/**
	 * 设置并显示Pinned Header View
	 */
	private void updateView() {
		// Clearing the children first keeps repeated calls from stacking duplicate lists and
		// headers.
		this.removeAllViews();
		visibleHeader = new HashMap<Integer, String>();
		// The wrapper is created only once, so later calls reuse the header it already holds.
		if (this.relPinnedHeader == null) {
			this.relPinnedHeader = new RelativeLayout(this.getContext());
			this.relPinnedHeader.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			this.relPinnedHeader.addView(rel);
		}

		// 将Pinned Header View给Show起来,并且加上OnScrollListener
		if (this.onScrollListener == null) {
			this.onScrollListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Only the first touch-driven scroll clears the flag; onAttachedToWindow sets
					// it back to true.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && isScroll) {
						isScroll = false;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					setVisibleView(firstVisibleItem);
				}

			};
		}
		// Replaces any scroll listener the caller had set on the list.
		this.frmexpandableListView.setOnScrollListener(this.onScrollListener);
		this.relPinnedHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the current group and sets the icon to match the new state.
				if (frmexpandableListView.isGroupExpanded(parentPosition)) {
					frmexpandableListView.collapseGroup(parentPosition);
					imageHeader
							.setImageResource(R.drawable.router_lantransfer_itemcollapse);
				} else {
					frmexpandableListView.expandGroup(parentPosition);
					imageHeader.setImageResource(R.drawable.router_lantransfer_itemexpand);
				}
			}

		});
		// Index 0 for the list and index 1 for the header, so the header draws on top of the list.
		this.addView(this.frmexpandableListView, 0);
		this.addView(this.relPinnedHeader, 1);
	}

	/**
	 * 修改titlebar内容
	 * 
	 * @param firstVisibleItem
	 */
	public void setVisibleView(int firstVisibleItem) {

		// The group is extracted before the null check; for a null packed position the method
		// returns and leaves the header as it is.
		long position = this.frmexpandableListView
				.getExpandableListPosition(firstVisibleItem);
		int groupPosition = ExpandableListView.getPackedPositionGroup(position);
		if (position == ExpandableListView.PACKED_POSITION_VALUE_NULL) {
			return;
		}
		this.parentPosition = groupPosition;
		// Header content is copied only when the top group changes, but visibility is recomputed
		// on every scroll.
		if (groupPosition != this.parentgroupPosition) {
			setVisibleData(groupPosition);

		}
		setHeaderVisible(firstVisibleItem);
	}

	/**
	 * 添加显示title
	 * 
	 * @param groupPosition
	 */

	@SuppressLint("NewApi")
	public void setVisibleData(int groupPosition) {
		// Needs the group row to carry its Integer group position as its tag, and a GroupHolder
		// under key R.id.bar. If that row is not on screen, v is null and the header keeps its old
		// title.
		View v = this.frmexpandableListView.findViewWithTag(groupPosition);
		// Group 0 always gets "图片", even when its row cannot be found.
		if (groupPosition==0) {
			// 图片
			txtHeader.setText("图片");
		}

		if (v != null) {
			visibleHeader.put(groupPosition, groupPosition + "");

			GroupHolder groupHolder = (GroupHolder) v.getTag(R.id.bar);
			txtHeader.setText(groupHolder.title.getText());
			// setBackground needs API 16, which is why NewApi is suppressed.
			imageHeader.setBackground(groupHolder.indicatorpic.getBackground());

			// Re-adding the header and scrolling it back to 0,0 resets any offset the wrapper had.
			this.relPinnedHeader.removeAllViews();
			this.relPinnedHeader.addView(rel);
			this.relPinnedHeader.scrollTo(0, 0);
			this.parentgroupPosition = groupPosition;

		}

	}

	public void setHeaderVisible(int firstVisibleItem) {
		// The packed child index is -1 when the row is a group row. For rows G0, C0-0, C0-1, G1, a
		// first visible item of 1 gives cid 0 and nid 1, so the header shows; an index of 2 gives
		// cid 1 and nid -1, so it hides.
		int cid = ExpandableListView.getPackedPositionChild(this.frmexpandableListView
				.getExpandableListPosition(firstVisibleItem));
		int nid = ExpandableListView.getPackedPositionChild(this.frmexpandableListView
				.getExpandableListPosition(firstVisibleItem + 1));
		// Both top rows are groups; the header hides only after a touch scroll.
		if (cid == -1 && nid == -1) {
			if (!isScroll) {
				this.relPinnedHeader.setVisibility(View.GONE);
			}
		} else if (nid == -1 && cid >= 0) {
			this.relPinnedHeader.setVisibility(View.GONE);
		} else {
			// Otherwise the top group is open, so the header shows the expanded icon.
			setPinHeaderPic(true);
			this.relPinnedHeader.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		// Walks groups 0 to 3 of child looking for checked items; each of those groups must exist.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < this.child.get(i).size(); j++) {
				if (child.get(i).get(j).mChecked) {
					HashMap<String, Integer> ground = new HashMap<String, Integer>();
					ground.put("grounp", i);
					ground.put("children", j);
				}
			}
		}

	}

	@Override
	public void onItemCheckedChanged(LanFileInfo item, boolean isChecked) {

	}

	@Override
	public void onItemDeleteClick(LanFileInfo item) {

	}

	@Override
	protected void onAttachedToWindow() {
		// Resetting the flag lets the header stay visible again over group rows until the next
		// touch scroll.
		isScroll = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setPinHeaderPic(boolean isExpand) {
		// true shows the expanded icon and false shows the collapsed one; this is the same image
		// the header click toggles.
		if (isExpand) {
			
			imageHeader.setImageResource(R.drawable.router_lantransfer_itemexpand);
		} else {
			imageHeader.setImageResource(R.drawable.router_lantransfer_itemcollapse);
		}
	}
}
