/*
 * A LinearLayout with the same aspect-ratio measuring and 500 ms click lock as CustomButton,
 * reading its ratio from the CustomButton styleable. Unlike that button, it sets no typeface and
 * does not check for edit mode.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;


public class CustomLinearLayout extends LinearLayout {
    public float aspectXy = 0.0f;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // kustom attributes の取得
        TypedArray atts = context.getTheme().
                obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
        try {
            // Index 0 of the CustomButton attribute set; the default of 0 turns aspect sizing off.
            this.aspectXy = atts.getFloat(0, 0);
        } finally {
            atts.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (0 < this.aspectXy) {
            // aspect ratio に基づき，幅・高さの大きい方を基準にもう一方を調整する
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            // The larger spec size times the ratio gives the other side, and ties scale the width.
            // Example: 600 by 800 with ratio 1.5 gives 1200 by 800.
            if (measuredWidth > measuredHeight) {
                measuredHeight = (int) (measuredWidth * this.aspectXy);
            } else {
                measuredWidth = (int) (measuredHeight * this.aspectXy);
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
            // 幅，高さをアップデートする
            int wms = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.getMode(widthMeasureSpec));
            int hms = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.getMode(heightMeasureSpec));
            // The superclass measures the children against the adjusted specs, keeping the
            // original modes, and sets the final size.
            super.onMeasure(wms, hms);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    @Override
    public void setOnClickListener(final View.OnClickListener listener){
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View button){
                // Only this layout is disabled, which stops its click from firing again until it
                // is re-enabled 500 ms later; the listener must be non-null because it is called
                // on every click.
                button.setEnabled(false);
                //ボタンを有効にする
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run(){
                        button.setEnabled(true);
                    }
                };
                // 0.5秒後にボタンを有効にする
                handler.postDelayed(r,500);
                listener.onClick(button); // 本来のクリックリスナー呼び出し
            }
        });
    }
}
