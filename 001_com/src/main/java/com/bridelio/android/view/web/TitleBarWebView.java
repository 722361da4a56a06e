/*
 * WebView that hosts an embedded title bar above the page and an optional footer bar below the
 * content. setEmbeddedTitleBarCompat wraps the given view in a TouchBlockView added as a child.
 * Drawing then shifts the page down by the visible part of the bar, which shrinks as the page
 * scrolls, and the scroll extent, the scroll offset and the scrollbar bounds are adjusted to
 * match. Touch dispatch passes the y coordinate to the TouchBlockView, which scrolls the page
 * while a finger drags over the bar and swallows taps in a gesture that scrolled. A listener is
 * told when the zoom changes during a touch move.
 */
package com.bridelio.android.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class TitleBarWebView extends WebView {

	private static final String TAG = "TitleBarWebView";
	private View mTitleBarView;
	/**
	 * Looked up by reflection in init; stays null when WebView declares no such method.
	 */
	private Method mNativeGetVisibleTitleHeightMethod;
	TouchBlockView mTitleBar;
	View mFooterBar;
	/**
	 * Used below API 16 only: the amount subtracted from touch y, equal to the visible title
	 * height while a move is in progress and zero otherwise.
	 */
	int mTitleBarOffs;
	boolean mTouchInTitleBar;
	boolean mTouchInFooterBar;
	boolean mTouchMove;
	private Rect mClipBounds = new Rect();
	private Matrix mMatrix = new Matrix();
	private float mOldScale;
	private OnWebViewScaleChangedListener mOnWebViewScaleChangedListener;

	/**
	 * Set by any scroll and cleared by TouchBlockView on finger up or cancel, which lets the bar
	 * tell whether the gesture scrolled.
	 */
	boolean hasScrolled = false;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		hasScrolled = true;
		super.onScrollChanged(l, t, oldl, oldt);
	}

	private void refreshScrollY(int y) {
		// Takes a pull-down amount, hence the negated scroll value; it is called with zero to snap
		// back to the top.
		scrollTo(getScrollX(), -y);
	}

	private void refreshScrollBy(int y) {
		// Clamps at the top instead of scrolling past it. E.g. with scrollY 30 and y 50 this calls
		// scrollTo(0, 0), not a move to -20; horizontal scroll resets too.
		if (getScrollY() - y < 0) {
			scrollTo(0, 0);
		} else {
			scrollBy(0, -y);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (mTitleBar != null) {
			int scrolly = getScrollY();
			// Height of the title bar still on screen, e.g. a 100px title at scrollY 40 leaves 60.
			int visTitleHeight = getVisibleTitleHeightCompat();

			// 获取点击点的坐标，下面不是实际绝对位置，但是便于判断
			float eventX = ev.getX();
			float ey = ev.getY();

			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// 点击点落在title bar区域内则记录下来
				if (ey <= visTitleHeight) {
					mTouchInTitleBar = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recoverAllChildBtnClickState(mTitleBar);
				mTouchMove = false;
				break;
			case MotionEvent.ACTION_MOVE:
				mTouchMove = true;
			default:
				break;
			}
			if (android.os.Build.VERSION.SDK_INT < 16) {
				if (mTouchMove) {
					// 主动下拉地址栏，地址栏必须被完整的展示出来。
					mTitleBarOffs = getVisibleTitleHeightCompat();
				} else {
					mTitleBarOffs = 0;
				}

				// Below API 16 the content is drawn shifted, so touch y is moved into content
				// coordinates and clamped at zero, e.g. y 80 with an offset of 100 becomes 0.
				ey = ey - mTitleBarOffs;
				if (ey < 0) {
					ey = 0;
				}
				ev.setLocation(eventX, ey);
			}

			// Passes the possibly adjusted y to the bar, whose ACTION_MOVE scrolls the page by the
			// change between successive values.
			mTitleBar.thisScrollY = (int) ey;
			result = super.dispatchTouchEvent(ev);
		} else {
			result = super.dispatchTouchEvent(ev);
		}

		return result;
	}

	/**
	 * Container for the title bar view that turns vertical drags over it into page scrolls and
	 * stops click delivery to its children once the gesture has scrolled.
	 */
	private class TouchBlockView extends FrameLayout {

		public int thisScrollY = 0;
		public int lastScrollY = 0;

		boolean canClick = false;

		public TouchBlockView(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {

			boolean result = false;
			// 如果不可点击则放弃本次手势监听，
			// 因为手势事件可能已经被 TitleBarWebView 拦截拿到了事件
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				canClick = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recoverAllChildBtnClickState(this);
				lastScrollY = 0;
				thisScrollY = 0;

				// A gesture that scrolled the page blocks clicks until the next down, so lifting
				// the finger does not also press a button.
				if (hasScrolled) {
					canClick = false;
				}
				hasScrolled = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// 从状态1 变 状态2的时候，如果这次滑动合法，
				// 则应该让当前位置变成标准０
				if (lastScrollY == 0) {
					// lastScrollY of zero marks a fresh gesture, because up and cancel reset both
					// values to zero.
					lastScrollY = thisScrollY;
				}
				// When the page is overscrolled above the top, tracking is reset and the page
				// snaps back instead of taking the delta.
				if (TitleBarWebView.this.getScrollY() < 0) {
					lastScrollY = 0;
					thisScrollY = 0;
					refreshScrollY(0);
				} else {
					// Moving the finger down scrolls the page up by the same amount, e.g. y going
					// from 20 to 35 calls refreshScrollBy(15), which scrolls by -15.
					int dis = thisScrollY - lastScrollY;
					refreshScrollBy(dis);
					lastScrollY = thisScrollY;
				}
				break;
			default:
				break;
			}

			if (canClick) {
				result = super.dispatchTouchEvent(ev);
			} else if (!canClick) {
				// Consumes the event without passing it to the children.
				result = true;

			}
			return result;
		}
	}

	public TitleBarWebView(Context context) {
		super(context);
		init();
	}

	public TitleBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleBarWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Clears the pressed state of each Button and ImageButton under vg, recursing into nested
	 * groups, so a drag that ends over the bar leaves no button drawn as pressed.
	 */
	private void recoverAllChildBtnClickState(ViewGroup vg) {
		vg.getChildCount();
		for (int i = 0; i < vg.getChildCount(); i++) {
			View childView = vg.getChildAt(i);
			if (childView instanceof ViewGroup) {
				// 递归 返回 事件 仍是返回 状态
				recoverAllChildBtnClickState((ViewGroup) childView);
			} else if (childView instanceof Button) {
				childView.setPressed(false);
				childView.refreshDrawableState();
			} else if (childView instanceof ImageButton) {
				childView.setPressed(false);
				childView.refreshDrawableState();
			}
		}
	}

	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		// An EXACTLY or UNSPECIFIED height is turned into AT_MOST with the parent's size as the
		// upper bound, so the wrap-content bars measure to their content instead of filling the
		// WebView.
		if ((child == mTitleBar) || (child == mTitleBarView)
				|| (child == mFooterBar)) {
			int hmode = MeasureSpec.getMode(parentHeightMeasureSpec);
			if ((hmode == MeasureSpec.EXACTLY) || (hmode == MeasureSpec.UNSPECIFIED)) {
				parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
						MeasureSpec.getSize(parentHeightMeasureSpec),
						MeasureSpec.AT_MOST);
			}
		}
		super.measureChild(child, parentWidthMeasureSpec,
				parentHeightMeasureSpec);
	}

	public interface OnWebViewScaleChangedListener {
		public void onScaleChanged(float oldScale, float newScale);
	}

	public void setOnWebViewScaleChangedListener(
			OnWebViewScaleChangedListener l) {
		mOnWebViewScaleChangedListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Baseline zoom for the gesture. Each move whose scale differs from it reports both
			// values, so one pinch can notify many times.
			mOldScale = getScale();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mOnWebViewScaleChangedListener != null) {
				// 检测当前是否在缩放
				if (mOldScale != getScale()) {
					mOnWebViewScaleChangedListener.onScaleChanged(mOldScale,
							getScale());
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * TitleBarDelegate 回调，空实现。
	 * 
	 * @param title
	 *            The new title bar.
	 */
	public void onSetEmbeddedTitleBar(View title) {

	}

	public void setEmbeddedTitleBarCompat(View v) {
		// mTitleBar holds the TouchBlockView wrapper, while mTitleBarView keeps the caller's own
		// view, whose height getTitleHeight reports.
		setEmbeddedTitleBarJellyBean(v);
		mTitleBarView = v;
		invalidate();
		requestLayout();
	}
	

	@Override
	protected int computeVerticalScrollExtent() {
		// With a title bar, the extent leaves out the visible bar height, so the scrollbar covers
		// only the page area.
		return mTitleBar == null ? super.computeVerticalScrollExtent() : getViewHeightWithTitle() - getVisibleTitleHeightCompat();
	}


	@Override
	protected int computeVerticalScrollOffset() {
		// The offset is measured from below the title and clamped at zero, e.g. scrollY 150 with a
		// 100px title gives 50, and scrollY 60 gives 0.
		return mTitleBar == null ? super.computeVerticalScrollOffset() : Math.max(this.getScrollY() - getTitleHeight(), 0);
	}


	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = false;
		canvas.save();
		if (child == mTitleBar) {
			// Keeps the bar horizontally pinned to the viewport by moving it to the current
			// scrollX.
			mTitleBar.offsetLeftAndRight(getScrollX() - mTitleBar.getLeft());
			if (android.os.Build.VERSION.SDK_INT < 16) {
				mMatrix.set(canvas.getMatrix());
				// Below API 16 the bar is drawn shifted up by a further scrollY on top of the
				// canvas's current matrix.
				mMatrix.postTranslate(0, -getScrollY());
				canvas.setMatrix(mMatrix);
			}
		}
		if (child == mFooterBar) {
			mFooterBar.offsetLeftAndRight(getScrollX() - mFooterBar.getLeft());
			// Without a content height there is nowhere to place the footer, so drawing it is
			// skipped.
			int h = getContentHeight();
			if (h <= 0) {
				canvas.restore();
				return true;
			}
			int titleH = getTitleHeight();
			// The footer top is the scaled content bottom plus the title height minus the footer
			// height, e.g. content 1000 at scale 1.5 with a 100px title and a 50px footer gives
			// 1550.
			int curr = (int) (h * getScale()) + titleH - mFooterBar.getHeight();
			LayoutParams localLayoutParams = (AbsoluteLayout.LayoutParams) mFooterBar
					.getLayoutParams();
			if (localLayoutParams.y != curr) {
				int old = localLayoutParams.y;
				localLayoutParams.y = curr;
				mFooterBar.setLayoutParams(localLayoutParams);
				// On the first placement from y 0, drawing waits for the relayout at the new
				// position.
				if (old == 0) {
					// 首次设置底栏位置时跳过本次绘制
					canvas.restore();
					return true;
				}
			}
		}
		result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return result;
	}

	protected int getVisibleTitleHeightCompat() {
		// The reflective platform method is used only when no embedded bar is set; otherwise, or
		// if it throws, the height is computed from the title height and the scroll position.
		if (mTitleBar == null && mNativeGetVisibleTitleHeightMethod != null) {
			try {
				return (Integer) mNativeGetVisibleTitleHeightMethod.invoke(this);
			} catch (Exception e) {
				// ignored
			}
		}
		// A negative scrollY counts as zero, so the whole title shows; the result never drops
		// below zero.
		return Math.max(getTitleHeight() - Math.max(0, getScrollY()), 0);
	}

	public void addFooterBar(View v) {
		// Unlike setEmbeddedToolBarCompat, this neither removes a previous footer nor detaches v
		// from a current parent.
		mFooterBar = v;
		addView(v);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		// API 16 to 18 draws natively. Other versions clip to the viewport and translate the page
		// down by the visible title height, so it starts below the bar.
		if (android.os.Build.VERSION.SDK_INT >= 16 && android.os.Build.VERSION.SDK_INT < 19) {
			// 使用原生的Draw函数
			super.onDraw(canvas);
		} else {
			canvas.save();
			if (mTitleBar != null) {
				int sy = getScrollY();
				int sx = getScrollX();
				mClipBounds.top = sy;
				mClipBounds.left = sx;
				mClipBounds.right = mClipBounds.left + getWidth();
				mClipBounds.bottom = mClipBounds.top + getHeight();
				canvas.clipRect(mClipBounds);
				mMatrix.set(canvas.getMatrix());
				int titleBarOffs = getVisibleTitleHeightCompat();
				if(titleBarOffs < 0) {
					titleBarOffs = 0;
				}
				mMatrix.postTranslate(0, titleBarOffs);
				canvas.setMatrix(mMatrix);
			}
			super.onDraw(canvas);
			canvas.restore();
		}
	}

	@Override
	protected void onDrawVerticalScrollBar(Canvas canvas,
			Drawable scrollBar, int l, int t, int r, int b) {
		int sy = getScrollY();
		if (sy < 0) {
			// When overscrolled above the top, the top edge moves down by the overscroll amount,
			// and the thumb then starts below the visible title.
			t -= sy;
		}
		scrollBar.setBounds(l, t + getVisibleTitleHeightCompat(), r, b);
		scrollBar.draw(canvas);
	}

	public int getTitleHeight() {
		if (mTitleBarView != null) {
			// Reports the laid-out height, so the value is zero until the title view has been laid
			// out.
			mTitleBarView.getMeasuredHeight();
			return mTitleBarView.getHeight();
		}
		return 0;
	}
	
	public int getViewHeightWithTitle() {
		int height = getHeight();
		// A horizontal scrollbar that does not overlay the content takes its height away from the
		// view height.
		if (isHorizontalScrollBarEnabled() && !overlayHorizontalScrollbar()) {
			height -= getHorizontalScrollbarHeight();
		}
		return height;
	}


	private void init() {
		mOldScale = getScale();
		try {
			mNativeGetVisibleTitleHeightMethod = WebView.class
					.getDeclaredMethod("getVisibleTitleHeight");
		} catch (NoSuchMethodException e) {
		}
	}

	private void setEmbeddedTitleBarJellyBean(View v) {
		// A different view replaces the bar: the old wrapper is removed, null clears mTitleBar,
		// and a non-null view is wrapped in a new TouchBlockView at 0,0 with full width.
		if (mTitleBar != v) {
			if (mTitleBar != null) {
				removeView(mTitleBar);
			}
			if (v != null) {
				AbsoluteLayout.LayoutParams vParams = new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
				TouchBlockView tbv = new TouchBlockView(this.getContext());
				android.widget.FrameLayout.LayoutParams tbvParams = new android.widget.FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				tbv.addView(v, tbvParams);
				addView(tbv, vParams);
				// Rebinding v to the wrapper makes the cast to TouchBlockView below hold.
				v = tbv;
			}
			mTitleBar = (TouchBlockView) v;
		}
	}

	public void setEmbeddedToolBarCompat(View view) {
		// A non-null view is first detached from any current parent, while null detaches the old
		// footer instead.
		if (mFooterBar != view) {
			if (view != null) {
				ViewGroup viewParent = (ViewGroup) view.getParent();
				if (viewParent != null) {
					viewParent.removeView(view);
				}
			} else {
				if (mFooterBar != null) {
					ViewGroup viewParent = (ViewGroup) mFooterBar.getParent();
					if (viewParent != null) {
						viewParent.removeView(mFooterBar);
					}
				}
			}

			if (view != null) {
				addView(view, new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
			}
			mFooterBar = view;
		}
	}

	public interface onWebViewScrollListener {
		void onScroll();

		void onFling();
	}
}
