/*
 * Draws the 27 characters of LETTERS in equal vertical bands and maps touches to them. Pressing or
 * moving onto a new band highlights it, tells the listener and shows the letter in the optional
 * overlay TextView. Lifting or cancelling clears the highlight and hides the overlay.
 */
package com.teldara.chezhushenghuo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** The A-Z and # letter bar beside a list; touching a letter reports it. */
public class SideBar extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * Index into LETTERS of the highlighted band, or -1 for none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = (float) getHeight() / LETTERS.length();
		paint.setTextSize(h * 0.7f);
		for (int i = 0; i < LETTERS.length(); i++) {
			String letter = LETTERS.substring(i, i + 1);
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xff) : Color.GRAY);
			// The baseline sits at 0.8 of each band, so text sized at 0.7 of a band stays inside
			// it.
			canvas.drawText(letter, (getWidth() - paint.measureText(letter)) / 2, h * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The band comes from the touch's share of the height. On a 540-pixel bar, y = 30 gives 30
		// / 540 * 27 = 1.5, which truncates to 1, the letter B.
		int i = (int) (event.getY() / getHeight() * LETTERS.length());
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else if (i != choose && i >= 0 && i < LETTERS.length()) {
			choose = i;
			String letter = LETTERS.substring(i, i + 1);
			if (listener != null) {
				listener.onTouchingLetterChanged(letter);
			}
			if (textView != null) {
				textView.setText(letter);
				textView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the gesture's later move and up events coming to this view.
		return true;
	}
}
