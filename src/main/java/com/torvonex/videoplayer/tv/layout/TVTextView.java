/*
 * TextView that scales its text through ScreenScaler, then picks a font from the custom typeface
 * XML attribute. setTypeface(String) maps the names "Semibold", "Bold" and "Regular" to bundled
 * font resources, and any other name to R.font.muli. It caches the last name to skip repeated
 * work. The two-argument override forces R.font.muli whatever typeface or style callers pass.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.glide.ScreenScaler;

import com.torvonex.videoplayer.television.R;

public class TVTextView extends TextView {
	/**
	 * Last name handed to setTypeface(String); it starts null.
	 */
	private String typefaceName;

	public TVTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TVTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Text is scaled before the typeface attribute is read.
		ScreenScaler.scaleTextView(this);
		TypedArray tarr = context.obtainStyledAttributes(attrs, R.styleable.TVTextView);
		// getString gives null when the XML omits the attribute.
		setTypeface(tarr.getString(R.styleable.TVTextView_typeface));
		tarr.recycle();
	}
	
	public void setTypeface(String typefaceName) {
		// TextUtils.equals treats two nulls as equal, so a null name on the first call returns
		// here without setting any font.
		if (TextUtils.equals(typefaceName, this.typefaceName))
			return;
		this.typefaceName = typefaceName;
		// Matching is case-sensitive. Empty, null and unknown names such as "bold" all get
		// R.font.muli.
		if (TextUtils.isEmpty(typefaceName))
			super.setTypeface(ResourcesCompat.getFont(getContext(), R.font.muli));
		else if (typefaceName.equals("Semibold"))
			super.setTypeface(ResourcesCompat.getFont(getContext(), R.font.muli_semibold));
		else if (typefaceName.equals("Bold"))
			super.setTypeface(ResourcesCompat.getFont(getContext(), R.font.muli_bold));
		else if (typefaceName.equals("Regular"))
			super.setTypeface(ResourcesCompat.getFont(getContext(), R.font.muli_regular));
		else
			super.setTypeface(ResourcesCompat.getFont(getContext(), R.font.muli));	
	}
	
	// Always applies the app's default font, ignoring the requested typeface and style.
	@Override
	public void setTypeface(Typeface tf, int style) {
		// Fonts from setTypeface(String) go through super's one-argument setTypeface, so they
		// don't land in this override.
		super.setTypeface(ResourcesCompat.getFont(getContext(), R.font.muli));
	}
}
