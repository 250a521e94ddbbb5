/*
 * An edit text that sets its typeface from the shared TypefaceCache when it is inflated from XML
 * attributes.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.TypefaceCache;

public class CustomEditText extends AppCompatEditText {
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(TypefaceCache.InstanceHolder.INSTANCE.getTypeface(getContext(), "APN_RodinLatin-M.ttf"));
	}
}
