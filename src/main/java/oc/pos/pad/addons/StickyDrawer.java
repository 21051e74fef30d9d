package oc.pos.pad.addons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The drawer of modifiers (order screen) and categories (kiosk), inflated from the layouts with
 * id drawer. Its callers use only SlidingDrawer's own members.
 */
public class StickyDrawer extends SlidingDrawer {

	public StickyDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
