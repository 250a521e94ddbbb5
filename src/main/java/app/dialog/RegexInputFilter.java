/*
 * Input filter that rebuilds the inserted text one character at a time. It keeps a character if it
 * matches the pattern as typed, uppercased or lowercased, and stops before the field would exceed
 * maxLength.
 */
package app.dialog;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import app.util.AppUtils;

public final class RegexInputFilter implements InputFilter
{
	public final int maxLength;
	public final String pattern;

	public RegexInputFilter(int maxLength, String pattern)
	{
		this.maxLength = maxLength;
		this.pattern = pattern;
	}

	@Override
	public CharSequence filter(CharSequence source, int start,
	                           int end, Spanned dest, int destStart, int destEnd)
	{
		String destText = dest.toString();
		// Text left after the replaced range is removed; e.g. dest "abcd" with range 1 to 3 leaves
		// "ad".
		String resultingTxt = destText.substring(0, destStart)
				+ destText.substring(destEnd);

		AppUtils.buffer = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i++) {
			String validString = String.valueOf(source.charAt(i));
			// The length check comes before appending and counts only kept characters, so with
			// maxLength 5 and 3 characters already present, 2 more are taken.
			if (resultingTxt.length() + AppUtils.buffer.length() >= maxLength) {
				break;
			}

			if (validString.matches("¥")) {
				validString = "\\";
				// the yen sign is taken as a backslash
			}
			// The case forms are tried in order, so a lowercase letter is kept in uppercase when
			// only uppercase matches the pattern.
			if (validString.matches(pattern)) {
				AppUtils.buffer.append(validString);
			} else if (validString.toUpperCase().matches(pattern)) {
				AppUtils.buffer.append(Character.toUpperCase(validString.charAt(0)));
			} else if (validString.toLowerCase().matches(pattern)) {
				AppUtils.buffer.append(Character.toLowerCase(validString.charAt(0)));
			}
		}

		CharSequence cs = AppUtils.buffer.toString();
		if (source instanceof Spanned) {
			// keep the source's spans on the filtered text
			SpannableString sp = new SpannableString(AppUtils.buffer);
			TextUtils.copySpansFrom((Spanned) source, start, AppUtils.buffer.length(), null, sp, 0);
			cs = sp;
		}
		// otherwise it's just a String
		return cs;
	}
}
