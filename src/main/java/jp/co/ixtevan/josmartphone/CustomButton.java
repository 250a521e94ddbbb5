/*
 * A button that applies a cached typeface, can force an aspect ratio read from its XML attributes,
 * and blocks double taps by disabling itself for 500 ms after each click.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.dialog.TypefaceCache;

public class CustomButton extends AppCompatButton {
	/**
	 * Ratio from the first CustomButton styleable attribute; a value of 0 or less leaves measuring
	 * to the superclass.
	 */
	public float aspectXy = 0.0f;

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skipped in the layout editor preview, where no font or attributes are loaded and
		// aspectXy stays 0.
		if(!isInEditMode()) {
			this.setTypeface(TypefaceCache.InstanceHolder.INSTANCE.getTypeface(getContext(), "APN_RodinLatin-M.ttf"));
			// kustom attributes の取得
			TypedArray atts = context.getTheme().
					obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
			try {
				this.aspectXy = atts.getFloat(0, 0);
			} finally {
				atts.recycle();
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(0 < this.aspectXy) {
			// aspect ratio に基づき，幅・高さの大きい方を基準にもう一方を調整する
			int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			// The ratio multiplies the larger spec size to get the other side, and equal sizes
			// take the else branch. Example: 400 by 300 with ratio 0.5 becomes 400 by 200, and 300
			// by 400 becomes 200 by 400.
			if(measuredWidth > measuredHeight) {
				measuredHeight = (int) (measuredWidth * this.aspectXy);
			} else {
				measuredWidth = (int) (measuredHeight * this.aspectXy);
			}
			setMeasuredDimension(measuredWidth, measuredHeight);
			// 幅，高さをアップデートする
			int wms = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.getMode(widthMeasureSpec));
			int hms = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.getMode(heightMeasureSpec));
			// Modes are kept and the adjusted sizes go to the superclass, whose own measurement
			// sets the final dimension.
			super.onMeasure(wms, hms);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * The listener must not be null, since the wrapper calls it on every click. The view is
	 * disabled first and re-enabled 500 ms later through a Handler on the clicking thread.
	 */
	public void setOnClickListener(final View.OnClickListener listener) {
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View button) {
				button.setEnabled(false); // ボタンを無効にする
				// ボタンを有効にする
				Handler handler = new Handler();
				final Runnable r = new Runnable() {
					public void run() {
						button.setEnabled(true);
					}
				};
				// 0.5秒後にボタンを有効にする
				handler.postDelayed(r, 500);
				listener.onClick(button); // 本来のクリックリスナー呼び出し
			}
		});
	}
}
