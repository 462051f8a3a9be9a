/*
 * Stand-in for the outside picker widget com.jingchen.timerpicker.PickerView, which no registry
 * serves: a small working view with only the members the screens call. It shows the selected
 * string in its middle row, marked, with up to two neighbours above and below; a tap on a row
 * selects that string and calls onSelect.
 */
package com.jingchen.timerpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends View {
	public static final int ROWS = 5;

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected = 0;
	private onSelectListener mSelectListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRowHeight;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRowHeight = 32 * context.getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		mCurrentSelected = 0;
		invalidate();
	}

	public void setSelected(int selected) {
		mCurrentSelected = selected;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (mRowHeight * ROWS));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int row = 0; row < ROWS; row++) {
			int index = mCurrentSelected + row - ROWS / 2;
			if (index < 0 || index >= mDataList.size())
				continue;
			boolean selected = index == mCurrentSelected;
			mPaint.setColor(selected ? Color.rgb(0, 120, 215) : Color.GRAY);
			mPaint.setTextSize(mRowHeight * (selected ? 0.7f : 0.5f));
			canvas.drawText(mDataList.get(index), getWidth() / 2f, mRowHeight * (row + 0.75f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// In this stub a tap selects the row it lands on; the jingchen picker selects by
			// dragging its list instead.
			int index = mCurrentSelected + (int) (event.getY() / mRowHeight) - ROWS / 2;
			if (index >= 0 && index < mDataList.size()) {
				mCurrentSelected = index;
				invalidate();
				if (mSelectListener != null)
					mSelectListener.onSelect(mDataList.get(index));
			}
		}
		return true;
	}
}
