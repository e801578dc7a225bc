// Stands in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry here
// serves. Written from TelroTorActivity's calls only: a menu view behind the content view that
// showMenu / showContent reveal and hide.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout behind;
	private final FrameLayout content;
	private boolean menuShowing;
	private int behindOffset;
	private int touchModeAbove;
	private float fadeDegree;
	private boolean fadeEnabled;
	private float behindScrollScale;
	private Drawable shadow;
	private CanvasTransformer behindTransformer;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		content = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
	}

	/** The frame the activity's content view goes into. */
	public FrameLayout getContent() {
		return content;
	}

	/** The frame the menu (behind) view goes into. */
	public FrameLayout getBehind() {
		return behind;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		placeContent();
	}

	public void showContent() {
		menuShowing = false;
		behind.setVisibility(View.INVISIBLE);
		placeContent();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Shifts the content right by (width - behind offset) while the menu shows. */
	private void placeContent() {
		content.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeContent();
	}

	/** The menu is as wide as this view less the offset; that much of the content stays in sight. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
		behind.requestLayout();
		placeContent();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		behindTransformer = transformer;
	}

	/** Full-screen touch mode: a swipe to the right opens the menu; a tap on the content strip closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			if (menuShowing && downX >= content.getTranslationX()) {
				showContent();
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !menuShowing
				&& touchModeAbove == TOUCHMODE_FULLSCREEN
				&& ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			showMenu();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		onInterceptTouchEvent(ev);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != behind || behindTransformer == null) {
			return super.drawChild(canvas, child, drawingTime);
		}
		canvas.save();
		behindTransformer.transformCanvas(canvas, menuShowing ? 1f : 0f);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return more;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null) {
			int left = (int) content.getTranslationX();
			shadow.setBounds(left - shadow.getIntrinsicWidth(), 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
