/*
 * A preference category that sets its title in the cached typeface each time its row view is
 * bound.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.dialog.TypefaceCache;

public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // The bound layout must contain android.R.id.title, or setTypeface fails on null.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTypeface(TypefaceCache.InstanceHolder.INSTANCE.getTypeface(getContext(), "APN_RodinLatin-M.ttf"));
    }
}
