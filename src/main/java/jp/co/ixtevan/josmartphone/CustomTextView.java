/*
 * A text view that sets its typeface from the shared TypefaceCache when it is inflated from XML
 * attributes.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.dialog.TypefaceCache;

public class CustomTextView extends AppCompatTextView {
	public CustomTextView(Context pContext, AttributeSet attrs) {
		super(pContext, attrs);
		this.setTypeface(TypefaceCache.InstanceHolder.INSTANCE.getTypeface(getContext(), "APN_RodinLatin-M.ttf"));
	}
}
