/*
 * A PopupWindow base that keeps the Context and a color-scheme number, and gives subclasses
 * helpers to look up scheme colors or scaled drawables through ColorSchemes and to turn a
 * percentage of screen size into pixels.
 */
package oc.pos.pad.popups;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import oc.pos.pad.ColorSchemes;
import oc.pos.pad.OCpreferences;

public class OrderCounterPopup extends PopupWindow {
	protected Context context;
	protected int COLOR_SCHEME = 1;

	/**
	 * Reads the color scheme from preferences; the other constructor leaves COLOR_SCHEME at 1
	 * unless a subclass sets it.
	 */
	public OrderCounterPopup (Context cntxt){
		super(cntxt);

		context = cntxt;
		COLOR_SCHEME = new OCpreferences(context).getColorScheme();
	}

	public OrderCounterPopup (View v, int w, int h, boolean focusable, Context cntxt){
		super(v, w, h, focusable);

		context = cntxt;
	}

	protected void close(){
		this.dismiss();
	}
	protected BitmapDrawable getColorSchemeDrawable(int index, int width, int height){
		return (new BitmapDrawable(Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(context.getResources(),ColorSchemes.getColorScheme(COLOR_SCHEME,index)),
				width,height,true)));
	}
	protected int getColorScheme(int index){
		return(ColorSchemes.getColorScheme(COLOR_SCHEME,index));
	}
	/**
	 * Takes a percentage of the display width and rounds it, so on a 1280-pixel-wide screen
	 * toPx(18) gives round(230.4) = 230; toPxVertical does the same with the height.
	 */
	protected int toPx(float relative){
		int width=context.getResources().getDisplayMetrics().widthPixels;
		return Math.round( width*(relative/100) );
	}
	protected int toPxVertical(float relative){
		int width=context.getResources().getDisplayMetrics().heightPixels;
		return Math.round( width*(relative/100) );
	}
}
