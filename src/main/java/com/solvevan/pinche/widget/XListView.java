/*
 * Extends ListView with a pull-down header and a pull-up footer whose sizes follow the finger.
 * onTouchEvent measures each move in raw screen pixels, divides it by OFFSET_RADIO, and grows the
 * header's height or the footer's bottom margin. On release, it starts a refresh or a load if the
 * pull went far enough, then animates the size back through scrollBackStep. One Scroller drives
 * scrollBackStep for whichever of the two was started last. The caller ends each operation with
 * stopRefresh or stopLoadMore.
 */
package com.solvevan.pinche.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.solvevan.pinche.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView。
 * The header is always list position 0, so data rows start at position 1. The footer is added
 * with the first adapter and stays hidden until setPullLoadEnable(true).
 */
public class XListView extends ListView {

	/**
	 * 刷新和加载更多的回调
	 */
	public static interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 两帧动画的间隔(ms) */
	private static final int FRAME_DELAY = 15;
	/** 上拉超过这个距离(dp)松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 拉动的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 marks that no move is tracked yet. It is reset at the end of each gesture so the next one
	 * starts from its own first point.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Which view the shared scroller is animating; starting a new scroll-back replaces the running
	 * one.
	 */
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderViewContent;
	private ImageView mHeaderArrow;
	private View mHeaderProgressBar;
	private TextView mHeaderHintView;
	private TextView mHeaderLabView;
	private TextView mHeaderTimeView;
	/**
	 * Full height of the header content, read after the first layout; releasing with the header
	 * pulled past it starts a refresh.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Keeps setAdapter from adding the footer a second time.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * 50 dp in pixels, for example 100 px at density 2.
	 */
	private int mPullLoadMoreDelta;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header's visible part is the bottom of its content; its height grows with the pull.
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// The container starts at height 0, so the header row takes no space until pulled.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderLabView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_lab);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeaderView);

		mFooterView = new LinearLayout(context);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterView.addView(footer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer row is in the list but shows nothing until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);

		mHeaderViewContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The content height is known only after layout. The listener removes
						// itself once it reads a non-zero height, so later layouts don't change
						// mHeaderViewHeight.
						if (mHeaderViewContent.getHeight() > 0) {
							mHeaderViewHeight = mHeaderViewContent.getHeight();
							mHeaderViewContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after the header, so it is always the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content's height, which mHeaderViewHeight is read from.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否显示底部的加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears any unfinished load so the next pull or tap can start one.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 结束下拉刷新
	 */
	public void stopRefresh() {
		// Only an active refresh is ended. With mPullRefreshing now false, resetHeaderHeight
		// closes the header fully.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置上次刷新时间的文字
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/**
	 * 隐藏头部的刷新时间
	 */
	public void hiddenRefreashTip(boolean hidden) {
		int visibility = hidden ? View.GONE : View.VISIBLE;
		mHeaderLabView.setVisibility(visibility);
		mHeaderTimeView.setVisibility(visibility);
	}

	private void setHeaderState(int state) {
		// Skipping an unchanged state avoids resetting the text and rotation on every move.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// The arrow points down while pulling and flips up once releasing would refresh.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHintView.setVisibility(View.INVISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderVisibleHeight() {
		// The visible height is the container's layout-params height, which the pull sets
		// directly.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights are clamped, so pushing a half-pulled header up stops at hidden.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// delta is already damped: a 90 px finger move adds 50 px.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// While refreshing, the header state is left at LOADING whatever the height.
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at the top while the header is being pulled.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header pulled less than its full height stays where it is.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		// During a refresh, a header pulled past full height settles at full height; otherwise it
		// closes to 0. For example, with a full height of 120 pulled to 200 while refreshing, it
		// scrolls from 200 by -80.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		startScrollBack(SCROLLBACK_HEADER, height, finalHeight - height);
	}

	private void updateFooterHeight(float delta) {
		// The footer's pull distance is stored as its content's bottom margin.
		int height = getFooterBottomMargin() + (int) delta;
		if (!mPullLoading) {
			setFooterState(height > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			startScrollBack(SCROLLBACK_FOOTER, bottomMargin, -bottomMargin);
		}
	}

	private void startLoadMore() {
		// A load already in progress is not started again, whether from a tap or a release.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose down event was not seen here still gets a starting point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move only at the top of the list, and only once it is open or
			// the finger moves down. Otherwise the footer takes it at the bottom, when it is open
			// or the finger moves up.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// The footer margin grows with an upward move, so deltaY is negated.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewHeight) {
					// Releasing with the header taller than its content starts one refresh;
					// resetHeaderHeight then settles it at full height.
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Releasing with the footer pulled further than mPullLoadMoreDelta starts a load;
				// the margin then animates back to 0.
				if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// ListView still handles every event, so the list also scrolls normally.
		return super.onTouchEvent(ev);
	}

	/**
	 * Moves the header or footer back one step per frame until the scroller ends.
	 */
	private final Runnable scrollBackStep = new Runnable() {
		@Override
		public void run() {
			// Runs until the scroller reports its end. The frame that reaches the end applies the
			// final value before the loop stops.
			if (mScroller.computeScrollOffset()) {
				if (mScrollBack == SCROLLBACK_HEADER) {
					setHeaderVisibleHeight(mScroller.getCurrY());
				} else {
					setFooterBottomMargin(mScroller.getCurrY());
				}
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	private void startScrollBack(int scrollBack, int from, int distance) {
		mScrollBack = scrollBack;
		// The scroller's y is the height or margin itself: from is the current value and distance
		// the change to the target.
		mScroller.startScroll(0, from, 0, distance, SCROLL_DURATION);
		// Removing the pending step first keeps a single animation loop running.
		removeCallbacks(scrollBackStep);
		postDelayed(scrollBackStep, FRAME_DELAY);
	}
}
