/*
 * A TextView that reads two styled attributes, optionally re-applies its text size in pixels, and
 * applies one of five Roboto typefaces loaded from the app's assets. The attribute constructors
 * read attributes first, then resize, then apply the font. The context-only constructor only
 * resizes, so it applies no custom font. Typefaces are kept in static fields, created on first
 * request and shared by every instance. changeCustomFont switches the font at runtime through the
 * same setCustomFont path.
 */
package com.quaralia.android.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.quaralia.android.sdk.R;

/**
 * hierarchy inheriting from TextView with resize support and new font support
 * 
 */
public class TextViewEn extends TextView
{
	public enum Fonts{
		/**
		 * Each constant carries the integer stored in customFontId. No constant uses 0, which
		 * setCustomFont treats as no custom font.
		 */
		LIGHT(1),REGULAR(2),MEDIUM(3),BOLD(4),BLACK(5);
		
		private final int value;
		private Fonts(int value){
			this.value=value;
		}

		public int getValue(){
			return value;
		}
	}

	private boolean resizeEnable = false;
	/**
	 * Stays -1 only in the context-only constructor. No Fonts value is -1, so setCustomFont then
	 * changes nothing.
	 */
	private int customFontId = -1;

	/**
	 * Static, so a typeface loaded once is reused by every instance instead of being read from
	 * assets again.
	 */
	private static Typeface fontLight;
	private static Typeface fontRegular;
	private static Typeface fontMedium;
	private static Typeface fontBold;
	private static Typeface fontBlack;

	public TextViewEn(Context context)
	{
		super(context);
		if(!isInEditMode())
		{
			reSizeWithFactor();
		}
	}

	public TextViewEn(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode())
		{
			loadCustomAttribute(attrs);
			reSizeWithFactor();
			setCustomFont();
		}
	}
	public TextViewEn(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadCustomAttribute(attrs);
		reSizeWithFactor();
		setCustomFont();
	}

	private void loadCustomAttribute(AttributeSet attrs)
	{
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewEn);
		resizeEnable = a.getBoolean(R.styleable.TextViewEn_font_text_size, false);
		// The default 0 leaves the default typeface in place. Other values are matched against
		// Fonts integers.
		customFontId = a.getInt(R.styleable.TextViewEn_custom_font, 0);
		
		a.recycle();
	}

	/**
	 * change the custom font
	 * @param eFont
	 */
	public void changeCustomFont(Fonts eFont){
			// Stores the enum's integer so setCustomFont matches it the same way as a value read
			// from XML.
			this.customFontId=eFont.value;
			setCustomFont();
		}

	private void reSizeWithFactor()
	{
		if (resizeEnable)
		{
			// With factor 1 the size is unchanged, e.g. 42px is set back as 42px in pixel units.
			float factor = 1;
			float size = getTextSize() * factor;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
	/**
	 * allow to change the font at runtime
	 */
	public void setCustomFont(){
		if (isInEditMode())
			return;
		if (customFontId != 0)
		{
			if (customFontId == Fonts.BLACK.getValue())
			{
				/*
				 * BLACK font: text is shown in uppercase
				 */
				String currentTextView = getText().toString();
				// The text is uppercased only when the font is applied. Text set afterwards keeps
				// its own case.
				setText(currentTextView.toUpperCase());
				setTypeface(getBlackTypeface(getContext()));
			}
			else if(customFontId==Fonts.BOLD.getValue()){
				setTypeface(getBoldTypeface(getContext()));
			}
			else if(customFontId==Fonts.MEDIUM.getValue())
			{
				setTypeface(getMediumTypeface(getContext()));
			}
			else if(customFontId==Fonts.LIGHT.getValue())
			{
				setTypeface(getLightTypeface(getContext()));
			}
			else if(customFontId==Fonts.REGULAR.getValue())
			{
				setTypeface(getRegularTypeface(getContext()));
			}
		}
	}
	
	private Typeface getBlackTypeface(Context context)
	{
		if (fontBlack == null)
		{
			String fontPath = "fonts/Roboto-Black.ttf";
			fontBlack = Typeface.createFromAsset(context.getAssets(), fontPath);
		}
		return fontBlack;
	}
	private Typeface getBoldTypeface(Context context)
	{
		if (fontBold == null)
		{
			String fontPath = "fonts/Roboto-Bold.ttf";
			fontBold = Typeface.createFromAsset(context.getAssets(), fontPath);
		}
		return fontBold;
	}
	private Typeface getMediumTypeface(Context context)
	{
		if (fontMedium == null)
		{
			String fontPath = "fonts/Roboto-Medium.ttf";
			fontMedium = Typeface.createFromAsset(context.getAssets(), fontPath);
		}
		return fontMedium;
	}
	private Typeface getLightTypeface(Context context)
	{
		if (fontLight == null)
		{
			String fontPath = "fonts/Roboto-Light.ttf";
			fontLight = Typeface.createFromAsset(context.getAssets(), fontPath);
		}
		return fontLight;
	}
	private Typeface getRegularTypeface(Context context)
	{
		if (fontRegular == null)
		{
			String fontPath = "fonts/Roboto-Regular.ttf";
			fontRegular = Typeface.createFromAsset(context.getAssets(), fontPath);
		}
		return fontRegular;
	}
}
