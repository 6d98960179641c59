/*
 * Scroller whose every scroll runs for one stored duration, 800 ms unless setDuration changes it.
 * Both startScroll overloads pass that stored value to the base class, so callers control distance
 * but not timing.
 */
package com.landevik.video.ui.widget.banner;

import android.content.Context;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
	private int duration = 800;

	public DurationScroller(Context context) {
		super(context);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	// The fixed duration always wins over the one passed in.
	@Override
	public void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

}
