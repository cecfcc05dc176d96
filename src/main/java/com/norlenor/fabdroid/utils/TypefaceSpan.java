/*
 * Applies fonts from the app's assets/fonts folder, both as a text span and through static helpers
 * that style action bars, tabs, text views and buttons. A span instance loads its typeface once
 * through a shared cache of up to 12 fonts and sets it on the paint for both measuring and
 * drawing. The action bar helpers inflate R.layout.action_bar_custom and keep its views in static
 * fields, so setTextActionBar works on whichever bar setActionBarLogo or setActionBarBase inflated
 * last. Every method catches Exception and passes it to a new ExceptionUtils rather than
 * rethrowing.
 */
package com.norlenor.fabdroid.utils;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseMainActivity;
import com.norlenor.fabdroid.base.activity.WebviewActivity;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class TypefaceSpan extends MetricAffectingSpan
{

	public static final String TAG = TypefaceSpan.class.getSimpleName();
	/**
	 * Static scratch slot that the constructor and the static helpers overwrite; each span copies
	 * its font into mSpanTypeface, so later calls don't change spans already built.
	 */
	private static Typeface mTypeface;
	private Typeface mSpanTypeface;
	/**
	 * Keyed by asset file name; with the default size of 1 per entry, 12 means twelve fonts, and
	 * only the constructor adds entries.
	 */
	private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);
	private static BaseMainActivity mBaseMainActivity;
	private static TextView mTitleCustomBar;
	private static TextView mButtonCustomBar;
	private static ImageView mLogoCustomBar;
	private static ImageView mDrawerCustomBar;
	public static final String FONTAWESOME_WEBFONT = "fontawesome-webfont.ttf";    
	public static final String RALEWAY_SEMIBOLD = "Raleway-SemiBold.ttf";
	public static final String RALEWAY_MEDIUM = "Raleway-Medium.ttf";

	/**
	 * Looks the name up in the cache and, on a miss, loads "fonts/" plus the name (for example
	 * "fonts/Raleway-SemiBold.ttf") and caches it; if loading throws, mSpanTypeface stays null.
	 */
	public TypefaceSpan(Context context, String typefaceName)
	{
		try
		{
			mTypeface = sTypefaceCache.get(typefaceName);

			if (mTypeface == null)
			{
				mTypeface = Typeface.createFromAsset(context.getApplicationContext()
						.getAssets(), String.format("fonts/%s", typefaceName));
				sTypefaceCache.put(typefaceName, mTypeface);
			}
			mSpanTypeface = mTypeface;
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Sets the same typeface here and in updateDrawState, so measured widths match the drawn
	 * glyphs; OR-ing in SUBPIXEL_TEXT_FLAG keeps the paint's other flags.
	 */
	@Override
	public void updateMeasureState(TextPaint textPaint)
	{
		try
		{
			textPaint.setTypeface(mSpanTypeface);
			textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	@Override
	public void updateDrawState(TextPaint textPaint)
	{
		try
		{
			textPaint.setTypeface(mSpanTypeface);
			textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Spans the whole title with Raleway SemiBold and sets it as the bar's standard title, without
	 * a custom view.
	 */
	public static void setActionSimple(Context context, ActionBar bar, String title)
	{
		try
		{
			SpannableString s = new SpannableString(title);
			s.setSpan(new TypefaceSpan(context, RALEWAY_SEMIBOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			bar.setTitle(s);
			bar.toString().toUpperCase();
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Uses the overload with a button when Helper.isNotEmptyString holds for both buttonAction and
	 * actionUrl; otherwise uses the title-only overload.
	 */
	public static void checkWhichActionBarBase(Context context,
			Activity activity, ActionBar bar, String text,
			String buttonAction, final String actionUrl)
	{
		try
		{
			// The six-argument overload checks the same two strings again, so calls from here
			// always show its button.
			if (Helper.isNotEmptyString(buttonAction)
					&& Helper.isNotEmptyString(actionUrl))
				setActionBarBase(context, activity, bar, text, buttonAction,
						actionUrl);
			else
				setActionBarBase(context, bar, text);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Inflates with a null parent, so the centered WRAP_CONTENT params are given explicitly when
	 * the view is attached; an empty title leaves the layout's title view as inflated.
	 */
	public static void setActionBarBase(final Context context,
			ActionBar bar, String title)
	{
		try
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View mCustomView = mInflater.inflate(
					R.layout.action_bar_custom, null);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER);

			if (Helper.isNotEmptyString(title))
			{
				mTitleCustomBar = (TextView) mCustomView
						.findViewById(R.id.title_custom_bar);
				SpannableString s = new SpannableString(title);
				s.setSpan(
						new TypefaceSpan(context, RALEWAY_SEMIBOLD),
						0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				s.toString().toUpperCase();
				// With no unit given, setTextSize uses scaled pixels, so this title is 16sp.
				mTitleCustomBar.setTextSize(16);
				mTitleCustomBar.setText(s);

			}
			// setDisplayOptions with one flag clears all the other display options, so only the
			// custom view is shown.
			bar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
			bar.setCustomView(mCustomView, params);
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Builds the same bar as the three-argument overload and, when both button strings pass the
	 * check, also shows the button view with buttonAction as its styled text.
	 */
	public static void setActionBarBase(final Context context,
			final Activity activity, ActionBar bar, String text,
			String buttonAction, final String actionUrl)
	{
		try
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View mCustomView = mInflater.inflate(
					R.layout.action_bar_custom, null);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER);

			if (Helper.isNotEmptyString(text))
			{
				mTitleCustomBar = (TextView) mCustomView
						.findViewById(R.id.title_custom_bar);
				SpannableString s = new SpannableString(text);
				s.setSpan(new TypefaceSpan(context, RALEWAY_SEMIBOLD),
						0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				s.toString().toUpperCase();
				mTitleCustomBar.setTextSize(16);
				mTitleCustomBar.setText(s);
			}
			if (Helper.isNotEmptyString(buttonAction)
					&& Helper.isNotEmptyString(actionUrl))
			{
				mButtonCustomBar = (TextView) mCustomView
						.findViewById(R.id.button_custom_bar);
				mButtonCustomBar.setVisibility(View.VISIBLE);
				SpannableString button = new SpannableString(buttonAction);
				button.setSpan(new TypefaceSpan(context, RALEWAY_SEMIBOLD), 0,
						button.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				button.toString().toUpperCase();
				mButtonCustomBar.setTextSize(16);
				mButtonCustomBar.setText(button);
				// The listener reads activity and actionUrl when clicked, which is why both
				// parameters are final.
				mButtonCustomBar.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						try
						{
							WebviewActivity.newInstance(activity, actionUrl,
									true, "");
						}
						catch (Exception e)
						{
							new ExceptionUtils(e);
						}
					}
				});
			}
			bar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
			bar.setCustomView(mCustomView, params);
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Unlike setActionBarBase, the view is MATCH_PARENT in height and display options are only
	 * switched on or off one by one, so other flags stay as they were.
	 */
	public static void setActionBarLogo(Activity activity,
			ActionBar bar, Boolean logo, String title)
	{
		try
		{

			LayoutInflater mInflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View mCustomView = mInflater.inflate(
					R.layout.action_bar_custom, null);
			LayoutParams params = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.MATCH_PARENT,
					Gravity.CENTER);
			mLogoCustomBar = (ImageView) mCustomView
					.findViewById(R.id.logo_custom_bar);

			// Must be assigned before setTextActionBar, which styles the static mTitleCustomBar
			// rather than a view passed to it.
			mTitleCustomBar = (TextView) mCustomView
					.findViewById(R.id.title_custom_bar);
			setTextActionBar(activity, title);
			// The Boolean is unboxed here; a null argument throws and is caught below.
			if (logo)
			{
				mLogoCustomBar.setVisibility(View.VISIBLE);
			}
			else
				mLogoCustomBar.setVisibility(View.GONE);
			bar.setCustomView(mCustomView, params);
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayUseLogoEnabled(false);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}

	/**
	 * Uses the title view from the last inflated bar and reloads the font from assets on each call
	 * without the cache; if no bar was inflated yet the call throws and is caught.
	 */
	public static void setTextActionBar(Context context, String title)
	{
		try
		{

			if (Helper.isNotEmptyString(title))
			{
				mTitleCustomBar.setVisibility(View.VISIBLE);
				mTypeface = Typeface
						.createFromAsset(context.getApplicationContext()
								.getAssets(), "fonts/"
								+ RALEWAY_SEMIBOLD);
				mTitleCustomBar.setTypeface(mTypeface);
				// 28sp here against 16sp in setActionBarBase, so the same layout shows a larger
				// title when set through this path.
				mTitleCustomBar.setTextSize(28);
				mTitleCustomBar.setText(title);
			}
			else
				mTitleCustomBar.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}

	}
	
	/**
	 * Returns the title with Raleway SemiBold spanned over all of it, or null if building it
	 * threw.
	 */
	public static SpannableString setActionBarTabsTitle(Context context, String title)
	{
		SpannableString s  = null;
		try
		{			
			s = new SpannableString(title);
			s.setSpan(new TypefaceSpan(context, RALEWAY_SEMIBOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.toString().toUpperCase();
			return s;
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
		return null;
	}

	/**
	 * Both strings go through Color.parseColor, so a malformed one throws and the background is
	 * left unchanged.
	 */
	public static void setActionBarColorGrandient(Context context,
			ActionBar actionBar, String startColor, String endColor)
	{
		try
		{
			GradientDrawable gradientDrawable = new GradientDrawable();
			// setColors is only called from API 16 up; on older versions the drawable is set with
			// no colors given.
			if (Build.VERSION.SDK_INT >= 16)
				gradientDrawable.setColors(new int[]
				{ Color.parseColor(startColor), Color.parseColor(endColor) });
			gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			actionBar.setBackgroundDrawable(gradientDrawable);
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}
	
	/**
	 * The int is handed to ColorDrawable, so it is read as an ARGB color value.
	 */
	public static void setBackground(View v, int resid)
	{
	    try
		{
	    	StateListDrawable selectorDrawable = new StateListDrawable();
	        ColorDrawable normal = new ColorDrawable(resid);      
	        float hsv[] = new float[3];
	        Color.colorToHSV(normal.getColor(), hsv);
	        // Darker shade of the color for the pressed state
	        hsv[2] *= 0.6F;
	        ColorDrawable selected = new ColorDrawable(Color.HSVToColor(hsv));
	        // The pressed state is added first because a StateListDrawable uses the first matching
	        // entry; the entry after it is the fallback for every other state.
	        selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, selected);
	        selectorDrawable.addState(new int[]{0}, normal);
	        
			// setBackground only exists from API 16, so older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				v.setBackgroundDrawable(selectorDrawable);
			} 
			else
			{
				v.setBackground(selectorDrawable);
			}
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}
		
	/**
	 * Loads Raleway Medium from assets on every call; a null textView still loads the font but
	 * sets nothing.
	 */
	public static void setRalewayTypeface(Context context, TextView textView)
	{
		try
		{
			mTypeface = mTypeface = Typeface
					.createFromAsset(context.getApplicationContext()
							.getAssets(), "fonts/" + RALEWAY_MEDIUM);
			if (textView != null)
			{
				textView.setTypeface(mTypeface);
				textView.toString().toUpperCase();
			}
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}
	
	public static void setFontAwesometextview(Context context,
			TextView buttonMerchandise)
	{
	    try {
	        // Returns early in layout-editor previews, where loading the asset font is skipped.
	        if (buttonMerchandise.isInEditMode()) {
	            return;
	        }
	        mTypeface = sTypefaceCache.get(FONTAWESOME_WEBFONT);
	        // Loads the font from assets on each call; the cache lookup above has no effect on
	        // what is set.
	        mTypeface = Typeface.createFromAsset(context.getApplicationContext()
				.getAssets(), "fonts/" + FONTAWESOME_WEBFONT);
			buttonMerchandise.setTypeface(mTypeface);
			buttonMerchandise.toString().toUpperCase();
	    }
		catch (Exception e)
		{
			new ExceptionUtils(e);
		} 
	}
	
	/**
	 * Same as setFontAwesometextview for a Button, but with no edit-mode check.
	 */
	public static void setFontAwesomebutton(Context context, Button button)
	{
		try
		{
			mTypeface = sTypefaceCache.get("fontawesome-webfont.ttf");
			mTypeface = Typeface.createFromAsset(context.getApplicationContext()
					.getAssets(), "fonts/" + FONTAWESOME_WEBFONT);
			button.setTypeface(mTypeface);
			button.toString().toUpperCase();
		}
		catch (Exception e)
		{
			new ExceptionUtils(e);
		}
	}
}
