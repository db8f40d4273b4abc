/*
 * ListView with a pull-down refresh header and a load-more footer, both built in code, measured
 * once and hidden by a negative top padding equal to their height. Touch moves near the top change
 * the header padding and move DisplayMode from Pull_Down to Release_Refresh. Releasing in that
 * mode enters Refreshing and calls the RefreshListener. Scroll callbacks track the first visible
 * row and whether the end is reached, revealing the footer when scrolling settles there. Callers
 * end each cycle with onRefreshFinish or onLoadmoreFinish, which restore the hidden paddings and
 * flags.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.payPlugin.DensityUtils;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	RefreshListener refreshListener;
	/**
	 * Y of the latest ACTION_DOWN; each move measures the drag from here.
	 */
	private int touchStartY;
	/**
	 * First visible position from onScroll. A value of 0 means the header row is at the top, the
	 * only case where a drag moves the header.
	 */
	private int firstVisible;
	private RelativeLayout header_layout;
	TextView footer_text;
	ProgressBar footer_progress;
	/**
	 * 在初始化它的时候能够拿到wrap_content的值
	 */
	private int headerHeight;
	private TextView header_text;
	private ProgressBar header_progress;
	/**
	 * Natural height of the footer, used like headerHeight to hide it with negative padding.
	 */
	private int footerHeight;
	/** 1:下拉刷新  :2:释放刷新:3:刷新ing */
	private DisplayMode displayMode = DisplayMode.Pull_Down;
	/**
	 * True when the last row, including the footer, is on screen; recomputed on every onScroll.
	 */
	private boolean reachedBottom = false;
	/** 加载更多ing的时候，不再允加载更多(或者没有更多了) */
	boolean loadingMore = false;
	private RelativeLayout footer_layout;
	Context context;

	public PullToRefreshListView(Context context) {
		super(context);
		this.context = context;
		initHeader();
		initFooter();

		setOnScrollListener(this);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initHeader();
		initFooter();

		setOnScrollListener(this);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initHeader();
		initFooter();
		setOnScrollListener(this);
	}

	private void initFooter() {

		footer_layout = new RelativeLayout(context);
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(-1, -2);
		footer_layout.setLayoutParams(p);
		footer_layout.setGravity(Gravity.CENTER);
		footer_layout.setPadding(0, DensityUtils.dip2px(10, context), 0, DensityUtils.dip2px(10, context) + 30);

		footer_text = new TextView(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(-1, -2);
		p1.addRule(RelativeLayout.CENTER_IN_PARENT);
		p1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		footer_text.setLayoutParams(p1);
		footer_text.setGravity(Gravity.CENTER);
		footer_text.setPadding(0, DensityUtils.dip2px(5, context), 0, DensityUtils.dip2px(10, context));
		footer_text.setTextColor(0xff666666);
		footer_text.setTextSize(DensityUtils.scaleTextSize(13, context));
		footer_text.setText(DensityUtils.getString(context, "list_load_more"));

		footer_progress = new ProgressBar(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(DensityUtils.dip2px(30, context), DensityUtils
				.dip2px(30, context));
		p3.addRule(RelativeLayout.CENTER_VERTICAL);
		footer_progress.setBackgroundDrawable(ResourceHelper.getInstance(context).getDrawable("loading.png"));
		footer_progress.setLayoutParams(p3);
		p3.setMargins(DensityUtils.dip2px(30, context), DensityUtils.dip2px(10, context), DensityUtils
				.dip2px(20, context), DensityUtils.dip2px(10, context));
		footer_progress.setLayoutParams(p3);
		footer_progress.setVisibility(View.INVISIBLE);

		footer_layout.addView(footer_text);
		footer_layout.addView(footer_progress);
		measureView(footer_layout);
		footerHeight = footer_layout.getMeasuredHeight();
		// A padding of minus its own height pushes the footer's content out of sight while it
		// stays in the list; onScrollStateChanged sets the padding back to 0 to show it.
		footer_layout.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footer_layout);
		footer_layout.setOnClickListener(new FooterClickListener(this));

	}

	private void initHeader() {
		header_layout = new RelativeLayout(context);
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(-1, -2);
		header_layout.setLayoutParams(p);

		header_text = new TextView(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(-2, -2);
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		header_text.setLayoutParams(p1);
		header_text.setGravity(Gravity.CENTER);
		header_text.setPadding(0, DensityUtils.dip2px(5, context), 0, 0);
		header_text.setTextSize(DensityUtils.scaleTextSize(13, context));
		header_text.setTextColor(0xff666666);
		header_text.setText(DensityUtils.getString(context, "list_pull_to_refresh"));

		header_progress = new ProgressBar(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(DensityUtils.dip2px(30, context), DensityUtils.dip2px(30,
				context));
		p3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		header_progress.setBackgroundDrawable(ResourceHelper.getInstance(context).getDrawable("loading.png"));
		header_progress.setLayoutParams(p3);
		p3.setMargins(DensityUtils.dip2px(30, context), DensityUtils.dip2px(10, context), DensityUtils
				.dip2px(20, context), 0);
		header_progress.setLayoutParams(p3);
		header_progress.setVisibility(View.INVISIBLE);

		header_layout.addView(header_progress);
		header_layout.addView(header_text);
		// Measured before it is attached, so headerHeight is known at once for hiding the header
		// and for the drag maths in onTouchEvent.
		measureView(header_layout);
		headerHeight = header_layout.getMeasuredHeight();
		header_layout.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header_layout);
	}

	/**
	 * 测量
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		// The header and footer have no parent yet, so they are measured against specs with no
		// size limit.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly. Wrap or match heights are measured
		// unspecified, giving the content's natural height, which is what both layouts here use.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void refreshHeaderViewState() {
		if (displayMode == DisplayMode.Pull_Down) {
			header_text.setText(DensityUtils.getString(context, "list_pull_to_refresh"));
		} else if (displayMode == DisplayMode.Release_Refresh) {
			header_text.setText(DensityUtils.getString(context, "list_release_to_refresh"));
		} else if (displayMode == DisplayMode.Refreshing) {
			header_progress.setVisibility(View.VISIBLE);
			DensityUtils.startLoadingAnimation(context,header_progress);
			header_text.setText(DensityUtils.getString(context, "list_refreshing"));
		}
	}

	/**
	 * The footer is disabled, so its click listener no longer fires; only onRefreshFinish enables
	 * it again and restores the load-more text.
	 */
	public void noMore() {
		footer_text.setText(DensityUtils.getString(context, "no_more"));
		footer_layout.setEnabled(false);
		footer_progress.clearAnimation();
		footer_progress.setVisibility(View.INVISIBLE);

	}

	public void onLoadmoreFinish() {
		footer_progress.clearAnimation();
		footer_progress.setVisibility(View.INVISIBLE);
		footer_text.setText(DensityUtils.getString(context, "list_load_more"));
		footer_layout.setPadding(0, -footerHeight, 0, 0);
		// Clearing reachedBottom and loadingMore lets the next scroll to the end reveal the footer
		// again.
		reachedBottom = false;
		loadingMore = false;
	}

	public void onRefreshFinish() {
		footer_layout.setEnabled(true);
		footer_text.setText(DensityUtils.getString(context, "list_load_more"));
		header_progress.clearAnimation();
		// Uses GONE rather than INVISIBLE; the next refresh sets the progress back to VISIBLE.
		header_progress.setVisibility(View.GONE);
		header_layout.setPadding(0, -headerHeight, 0, 0);
		displayMode = DisplayMode.Pull_Down;
	}

	@Override
	public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
		firstVisible = arg1;
		// The counts include the header and footer rows. For example, first 5, visible 6 and total
		// 11 give 5 + 6 >= 11, so the end is reached. A total of 0 never counts as reached.
		if (((arg1 + arg2) >= arg3) && arg3 > 0) {
			reachedBottom = true;
		} else {
			reachedBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int s) {
		// 当处于静止或惯性滑动时，才去加载
		if (s == OnScrollListener.SCROLL_STATE_IDLE
				|| s == OnScrollListener.SCROLL_STATE_FLING) {
			// Shows the footer at full height and jumps the selection to the end so the footer
			// scrolls into view; loadingMore is not changed here.
			if (reachedBottom && !loadingMore) {
				footer_layout.setPadding(0, 0, 0, 0);
				footer_progress.clearAnimation();
				footer_progress.setVisibility(View.INVISIBLE);
				setSelection(getCount());

			}
		}
	}

	/**
	 * 如果当前正在刷新的话，就不做处理,
	 * 如果当前不是刷新状态的话，而且不是处于最上面，也不做处理，
	 * 而且一定要保证最上面有一个HeaderView
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			touchStartY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, moves are not handled here and go to super, so the header stays
			// fully open until onRefreshFinish.
			if (displayMode != DisplayMode.Refreshing) {
				int nowTouchY = (int) ev.getY();
				int deltaY = nowTouchY - touchStartY;
				// The drag is halved, so the header moves at half the finger's speed. With
				// headerHeight 60, a 150px drag gives -60 + 75 = 15, which is above 0, so
				// Pull_Down becomes Release_Refresh. A 100px drag gives -10 and switches back to
				// Pull_Down.
				int topMargin = -headerHeight + deltaY / 2;
				// Applies only at the top of the list and when dragging downward. Returning true
				// then keeps the ListView from scrolling during the pull.
				if (firstVisible == 0 && topMargin > -headerHeight) {
					if (topMargin > 0
							&& displayMode == DisplayMode.Pull_Down) {

						displayMode = DisplayMode.Release_Refresh;
						refreshHeaderViewState();
					} else if (topMargin < 0
							&& displayMode == DisplayMode.Release_Refresh) {
						displayMode = DisplayMode.Pull_Down;
						refreshHeaderViewState();
					}
					header_layout.setPadding(0, topMargin, 0, 0);
					return true;
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			touchStartY = -1;
			// Releasing before the threshold hides the header again; releasing past it opens the
			// header fully and starts the refresh.
			if (displayMode == DisplayMode.Pull_Down) {
				header_layout.setPadding(0, -headerHeight, 0, 0);
			} else if (displayMode == DisplayMode.Release_Refresh) {
				header_layout.setPadding(0, 0, 0, 0);
				displayMode = DisplayMode.Refreshing;
				refreshHeaderViewState();
				header_progress.setVisibility(View.VISIBLE);
				DensityUtils.startLoadingAnimation(context,header_progress);
				// 刷新mode的时候需要产生回调去执行刷新
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
		// ACTION_UP has no break, so after handling the release it falls into this empty default
		// and then reaches super.onTouchEvent.
		default:
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Selecting position 1 after setting the adapter scrolls past the hidden header row, so
		// the first data row starts at the top.
		super.setAdapter(adapter);
		// 默认是第一个视图是HeaderView
		setSelection(1);
	}

	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;

	}

	/**
	 * Touch only moves the mode from Pull_Down to Release_Refresh to Refreshing and back to
	 * Pull_Down before release; onRefreshFinish is the only way out of Refreshing.
	 */
	public enum DisplayMode {
		Pull_Down, Release_Refresh, Refreshing;
	}

}
