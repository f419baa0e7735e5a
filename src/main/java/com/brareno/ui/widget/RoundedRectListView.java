/*
 * A ListView with a light grey rounded background and matching press selector. Its children are
 * clipped to a rounded path rebuilt on each size change, so rows do not cover the corners. The
 * corner radius comes from a dimension resource read once. Clicks on a PPListAdapter's more row
 * are consumed, and the overscroll footer is cleared by reflection where possible.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;

import java.lang.reflect.Method;

public class RoundedRectListView extends ListView {
	// 음수이면 첫 생성 시 리소스에서 읽어온다.
	private static float RADIUS = -1;
	private Path mClip;

	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// RADIUS is static: the first instance loads pp_listview_radius in pixels, and every later
		// instance reuses that value.
		if (RADIUS < 0)
			RADIUS = context.getResources().getDimensionPixelOffset(R.dimen.pp_listview_radius);

		init();
	}

	private void init() {
		GradientDrawable bg = new GradientDrawable();
		// Background corners use the same radius as the clip path, so the drawn shape and the
		// clipped children line up.
		bg.setCornerRadius(RADIUS);
		bg.setColor(0xfff2f2f2);
		setBackgroundDrawable(bg);

		// A transparent cache hint so scrolling does not paint over the rounded background.
		setCacheColorHint(Color.TRANSPARENT);
		setVerticalFadingEdgeEnabled(false);

		StateListDrawable listDrawable = new StateListDrawable();
		GradientDrawable selected = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xffe6e6e6, 0xffe6e6e6 });
		GradientDrawable nonSelected = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xfff2f2f2, 0xfff2f2f2 });
		// Pressed rows get the darker grey. EMPTY_STATE_SET matches any state, so it must be added
		// last as the fallback.
		listDrawable.addState(PRESSED_ENABLED_STATE_SET, selected);
		listDrawable.addState(EMPTY_STATE_SET, nonSelected);
		setSelector(listDrawable);

		// API 9 이상에서는 overscroll footer를 리플렉션으로 제거한다.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				// getMethod looks up the public method on the runtime class. Any failure is
				// swallowed below and the default footer stays.
				Method method = getClass().getMethod("setOverscrollFooter", Drawable.class);
				if (method != null) {
					method.invoke(this, (Drawable) null);
				}
			} catch (Throwable t) {
				// 보정 실패해도 노 프로블럼.
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClip = new Path();
		// Rebuilt with the new width and height so the rounded clip follows the view's current
		// bounds.
		mClip.addRoundRect(new RectF(0, 0, w, h), RADIUS, RADIUS, Path.Direction.CW);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		try {
			// If clipPath fails, the failure is logged and the children draw with square corners.
			// save and restore keep the clip from affecting later drawing.
			canvas.clipPath(mClip);
		} catch (Throwable e) {
			PPLog.d("pplus_temp", "clipPath failed:" + e.toString());
		}
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	// More 행 클릭은 아이템 클릭으로 처리하지 않는다.
	@Override
	public boolean performItemClick(View view, int position, long id) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof PPListAdapter<?>) {
			// A position at or past getItemCount returns true, so the click counts as handled and
			// no item listener runs.
			if (position >= ((PPListAdapter<?>) adapter).getItemCount())
				return true;
		}
		return super.performItemClick(view, position, id);
	}
}
