/*
 * Draws a vertical picker: the current item is centred on the highlight drawable, with its
 * neighbours from a WheelAdapter above and below. Touches go to a GestureDetector. Drags shift
 * scrollingOffset directly through doScroll, while flings and the final snap drive the shared
 * Scroller from animationStep, which re-posts itself every frame. doScroll turns each whole item
 * height of offset into a change of current item and notifies the changing listeners. justify then
 * animates the leftover offset to zero or to the neighbouring item and ends in finishScrolling,
 * which notifies the scrolling listeners.
 */
package com.solvevan.pinche.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.solvevan.pinche.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件。上下拖动或甩动切换当前条目，松手后对齐到最近的条目。
 * Dragging the finger down shows earlier items. A cyclic wheel wraps around both ends.
 */
public class WheelView extends View {

	/** 两帧动画的间隔(ms) */
	private static final int FRAME_DELAY = 15;
	/** 对齐动画时长(ms) */
	private static final int JUSTIFY_DURATION = 300;

	/**
	 * The centred row is drawn in VALUE_TEXT_COLOR and every other row in ITEMS_TEXT_COLOR.
	 */
	private static final int VALUE_TEXT_COLOR = 0xF0000000;
	private static final int ITEMS_TEXT_COLOR = 0xFF888888;

	/**
	 * 文字大小(px)。Callers set it after creating the wheel, so it is read on every measure and
	 * draw.
	 */
	public int TEXT_SIZE;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;

	private Paint textPaint;
	private Drawable bgDrawable;
	private Drawable valDrawable;

	/** 当前条目相对中心的偏移(px)，正值表示向下拖 */
	private int scrollingOffset;
	/**
	 * True from the first scroll or fling of a gesture until finishScrolling, so the start and
	 * finish callbacks fire once each.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Set while the snap animation runs. It decides the sign animationStep gives the scroller's
	 * movement, and whether the end of an animation snaps again or finishes.
	 */
	private boolean justifying;
	/**
	 * Scroller position seen on the previous frame; each frame scrolls by the difference from it.
	 */
	private int lastScrollY;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default is 24sp in pixels, for example 48 px at a scaled density of 2, which gives
		// 96 px rows.
		TEXT_SIZE = (int) (24 * context.getResources().getDisplayMetrics().scaledDensity);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bgDrawable = context.getResources().getDrawable(R.drawable.wheel_bg);
		valDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press off, a finger held still before dragging still produces onScroll calls.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The current index is kept. When the new adapter has fewer items it moves to the last one.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter != null) {
			int count = adapter.getItemsCount();
			if (count > 0 && currentItem >= count) {
				currentItem = count - 1;
			}
		}
		// A partial drag offset belongs to the old items, so it is dropped. Listeners are not told
		// when currentItem is clamped above.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps around on a cyclic wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Java's % keeps the dividend's sign: with 5 items, -1 % 5 is -1, and adding count
				// gives 4.
				index = index % count;
				if (index < 0) {
					index += count;
				}
			} else {
				return;
			}
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getItemHeight() {
		// Each row is twice the text size; onMeasure asks for this times visibleItems as the
		// height.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(TEXT_SIZE);
		int maxWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					maxWidth = Math.max(maxWidth, (int) textPaint.measureText(item));
				}
			}
		}
		// The width is the widest item text plus one text size of space on each side.
		int width = maxWidth + TEXT_SIZE * 2 + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		bgDrawable.setBounds(0, 0, width, height);
		bgDrawable.draw(canvas);

		int itemHeight = getItemHeight();
		int centerY = height / 2;
		valDrawable.setBounds(0, centerY - itemHeight / 2, width, centerY + itemHeight / 2);
		valDrawable.draw(canvas);

		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		textPaint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Shifting the baseline by half of ascent plus descent centres the glyphs vertically on y.
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		// One extra row is drawn on each side so rows sliding in during a drag are already there.
		// With 5 visible items, rows -3..3 are drawn.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// scrollingOffset moves all rows together; a positive offset shifts them down.
			float y = centerY + i * itemHeight + scrollingOffset;
			textPaint.setColor(i == 0 ? VALUE_TEXT_COLOR : ITEMS_TEXT_COLOR);
			canvas.drawText(text, width / 2f, y + baselineShift, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// When the detector does not consume the up or cancel event (no fling), the wheel snaps
		// from wherever the drag left it.
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling or snap where it is; the leftover offset is
			// snapped on release.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				removeCallbacks(animationStep);
				justifying = false;
			}
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous position minus the current one, so negating it gives a
			// positive delta for a downward drag.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			int itemHeight = getItemHeight();
			// Position grows with the index, so a downward fling (positive velocity) lowers it.
			lastScrollY = currentItem * itemHeight - scrollingOffset;
			// A cyclic wheel gets a practically unbounded range; otherwise the fling stays between
			// item 0 and the last item.
			int maxY = isCyclic ? Integer.MAX_VALUE / 2 : (adapter.getItemsCount() - 1) * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			justifying = false;
			// Positions are in pixels of total scroll. For example, item 3 with 96 px rows and
			// offset 10 starts at 278. The velocity is halved and negated to match.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			removeCallbacks(animationStep);
			postDelayed(animationStep, FRAME_DELAY);
			return true;
		}
	};

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// During a fling, position grows with the index, so the movement is negated into a
			// scroll offset. During a snap, the scroller runs from 0 to the snap distance, and its
			// movement is used as is.
			int delta = justifying ? currY - lastScrollY : lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (!justifying) {
				justify();
			} else {
				justifying = false;
				finishScrolling();
			}
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Moves the items by delta px. Each whole item height passed changes the current item.
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int itemsCount = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole rows count. With 96 px rows, an
		// offset of 200 gives count 2, moves the current item two back and leaves 8 px.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		if (isCyclic) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (pos < 0) {
			// On a non-cyclic wheel the move is clamped at the ends, and count becomes the rows
			// actually passed, so the offset keeps the rest.
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		scrollingOffset -= count * itemHeight;
		if (!isCyclic) {
			// At either end the wheel may be pulled at most one item past the edge.
			scrollingOffset = Math.max(-itemHeight, Math.min(itemHeight, scrollingOffset));
		}
		changeCurrentItem(pos);
		invalidate();
	}

	/**
	 * Snaps to the nearest item after a drag or fling, then reports the end of scrolling.
	 */
	private void justify() {
		if (adapter == null) {
			finishScrolling();
			return;
		}
		int itemHeight = getItemHeight();
		int distance = -scrollingOffset;
		// Beyond half a row, the snap goes on to the neighbouring row unless a non-cyclic wheel is
		// already at that end. For example, with 96 px rows and offset 60, the distance is 36,
		// which doScroll turns into a move to the row above.
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2
				&& (isCyclic || currentItem < adapter.getItemsCount() - 1)) {
			distance = -itemHeight - scrollingOffset;
		}
		if (distance != 0) {
			justifying = true;
			// The snap runs from scroller position 0, so lastScrollY restarts there.
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
			removeCallbacks(animationStep);
			postDelayed(animationStep, FRAME_DELAY);
		} else {
			finishScrolling();
		}
	}
}
