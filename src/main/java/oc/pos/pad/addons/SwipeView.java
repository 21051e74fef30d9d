package oc.pos.pad.addons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The paged horizontal view of the order screen (id swipe_view). Each view given to addView(View)
 * is appended as a page as wide as the screen; a swipe comes to rest on the nearest page.
 */
public class SwipeView extends HorizontalScrollView {

	private LinearLayout pages;
	private int page = 0;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		pages = new LinearLayout(context);
		// This is the scroll view's single child; pages go into it through the overridden
		// addView(View).
		super.addView(pages, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void addView(View child) {
		// Each page is one display width wide, so page n starts at n * width.
		pages.addView(child, new LinearLayout.LayoutParams(pageWidth(), LayoutParams.MATCH_PARENT));
	}

	public void scrollToPage(int page) {
		this.page = page;
		smoothScrollTo(page * pageWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A page asked for before the pages were laid out is shown once they are.
		scrollTo(page * pageWidth(), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Rounds to the nearest page. With width 1000, scrollX 1499 gives page 1 and 1500
			// gives page 2.
			scrollToPage((getScrollX() + pageWidth() / 2) / pageWidth());
		}
		return handled;
	}

	private int pageWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

}
