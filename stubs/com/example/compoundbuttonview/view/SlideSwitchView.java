/*
 * Stand-in for the outside switch widget com.example.compoundbuttonview.view.SlideSwitchView,
 * which no registry serves: a small working view with only the members the screens call. It
 * shows on (green, 开) or off (grey, 关); setChecked sets it, and a tap toggles it and calls
 * onSwitchChange.
 */
package com.example.compoundbuttonview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideSwitchView extends View {
	public interface OnSwitchChangedListener {
		void onSwitchChange(SlideSwitchView switchView, boolean isChecked);
	}

	private boolean mChecked = false;
	private OnSwitchChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		setChecked(!mChecked);
		if (mListener != null)
			mListener.onSwitchChange(this, mChecked);
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			performClick();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(mChecked ? Color.rgb(46, 160, 67) : Color.rgb(150, 150, 150));
		canvas.drawRoundRect(0, 0, getWidth(), getHeight(), getHeight() / 2f, getHeight() / 2f, mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(getHeight() * 0.5f);
		canvas.drawText(mChecked ? "开" : "关", getWidth() / 2f, getHeight() * 0.68f, mPaint);
	}
}
