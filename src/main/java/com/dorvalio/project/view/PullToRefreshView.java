/*
 * LinearLayout that wraps a scrolling child between a hidden header and a footer. On each drag it
 * decides, from the direction and whether the list is at its top or bottom, whether to take over
 * the gesture. Both pulls are drawn only by moving the header's top margin, which shifts
 * everything below it. mRefreshing blocks new pulls until a complete method clears it.
 */
package com.dorvalio.project.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorvalio.project.module.R;

/**
 * 下拉刷新、上拉加载更多的布局。在 XML 中包住一个 ListView 或 ScrollView：
 * 头部（R.layout.refresh_header）以负的 topMargin 藏在上方，底部（R.layout.refresh_footer）排在内容下方。
 * 列表在顶部时往下拉超过头部高度松手，调用 OnHeaderRefreshListener；列表在底部时往上拉超过底部高度松手，
 * 调用 OnFooterRefreshListener。数据回来后调用 onHeaderRefreshComplete()/onFooterRefreshComplete() 收起。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1; // 拉头部
	private static final int PULL_UP = 2; // 拉底部

	private View mHeaderView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private int mTouchSlop;
	private float mDownY;
	/**
	 * Reset to PULL_NONE on each DOWN and after UP or CANCEL; once set, a gesture keeps its
	 * direction until the finger lifts.
	 */
	private int mPullState = PULL_NONE;
	private boolean mRefreshing; // 正在刷新时不再响应拉动

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 头部先加进来，XML 里的内容视图排在它后面
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		// The header's height must be a fixed size in its layout XML. It is used both to hide the
		// header and as the pull distance that triggers a refresh.
		mHeaderViewHeight = mHeaderView.getLayoutParams().height;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterViewHeight = footerView.getLayoutParams().height;
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	/** 被包住的列表（ListView 或 ScrollView） */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView || child instanceof ScrollView) {
				return child;
			}
		}
		return null;
	}

	private boolean isContentAtTop() {
		View content = getContentView();
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// At the top means the list is empty, or the first item is visible with its top not
			// above the padding; for a ScrollView, scrollY is 0.
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		if (content instanceof ScrollView) {
			return content.getScrollY() <= 0;
		}
		return true;
	}

	private boolean isContentAtBottom() {
		View content = getContentView();
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			int count = list.getChildCount();
			// At the bottom means the last adapter item is visible and its bottom lies within the
			// list's bottom padding.
			return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (content instanceof ScrollView) {
			ScrollView scroll = (ScrollView) content;
			return scroll.getChildCount() == 0
					|| scroll.getChildAt(0).getMeasuredHeight() <= scroll.getHeight() + scroll.getScrollY();
		}
		return true;
	}

	/** 根据拉动方向和列表位置决定是否由本布局接管这次拉动 */
	private boolean startPull(float deltaY) {
		// Returns false without changing state while a refresh runs, so a new drag cannot restart
		// an ongoing refresh.
		if (mRefreshing || Math.abs(deltaY) <= mTouchSlop) {
			return false;
		}
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isContentAtTop()) {
			mPullState = PULL_DOWN;
		} else if (deltaY < 0 && mOnFooterRefreshListener != null && isContentAtBottom()) {
			mPullState = PULL_UP;
		}
		return mPullState != PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a pull has started, returning true takes the rest of the gesture from the
			// child, which receives CANCEL; later events come to onTouchEvent.
			return mPullState != PULL_NONE || startPull(ev.getRawY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float deltaY = ev.getRawY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子视图接下 DOWN 时（如列表为空）由这里接着处理
			mDownY = ev.getRawY();
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState != PULL_NONE || startPull(deltaY)) {
				setHeaderTopMargin(pulledMargin(deltaY));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPullState == PULL_NONE) {
				// If no MOVE started a pull, the release distance gets one more check here.
				startPull(deltaY);
			}
			// For example, with a 60 px header, releasing after 75 px down starts a refresh and
			// parks the header at margin 0, while releasing after 50 px springs back to -60.
			if (mPullState == PULL_DOWN && deltaY >= mHeaderViewHeight) {
				mRefreshing = true;
				setHeaderTopMargin(0);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mPullState == PULL_UP && -deltaY >= mFooterViewHeight) {
				mRefreshing = true;
				// Keeps the content shifted up by the footer's height, so the footer stays visible
				// while loading.
				setHeaderTopMargin(-mHeaderViewHeight - mFooterViewHeight);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else if (!mRefreshing) {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (!mRefreshing) {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 头部跟着手指走：下拉时露出头部，上拉时整体上移露出底部 */
	private int pulledMargin(float deltaY) {
		if (mPullState == PULL_DOWN) {
			return -mHeaderViewHeight + (int) Math.max(deltaY, 0);
		}
		// The upward pull is capped at the footer height. With a 60 px header and a 50 px footer,
		// dragging up 80 px gives margin -110, and dragging down gives -60.
		return -mHeaderViewHeight - (int) Math.max(Math.min(-deltaY, mFooterViewHeight), 0);
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	/** 下拉刷新完成，收起头部 */
	public void onHeaderRefreshComplete() {
		// Must be called after each refresh that started; until then mRefreshing stays true and no
		// new pull can begin.
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderViewHeight);
	}

	/** 加载更多完成，收起底部 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderViewHeight);
	}

	/** 加载更多完成且已没有更多数据时调用，同样收起底部 */
	public void onFooterRefreshNoMore() {
		onFooterRefreshComplete();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
