// Stand-in for the galsavan ad SDK's layout step (the SDK is not served): an ad bar across the
// display, with the logos, icon, ad image and text points laid out inside it.
package com.galsavan.android.ad;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

class SAdLayoutParams {
	Rect rcAreaAd;
	Rect rcAd = new Rect();
	Rect rcIcon = new Rect();
	Rect rcLeftLogo = new Rect();
	Rect rcRightLogo = new Rect();
	Point ptTitle = new Point();
	Point ptDesc = new Point();

	SAdLayoutParams(DisplayMetrics metrics) {
		rcAreaAd = new Rect(0, 0, metrics.widthPixels, Math.round(48 * metrics.density));
	}

	// Each non-empty source rect is scaled to the bar's inner height, keeping its proportions.
	private int place(Rect source, Rect target, int left, int top, int height) {
		if (source.isEmpty()) {
			target.setEmpty();
			return left;
		}
		int width = source.width() * height / source.height();
		target.set(left, top, left + width, top + height);
		return target.right;
	}

	void CalcLayoutParams(Rect in_rcAd, Rect in_rcIcon, Rect in_rcLeftLogo, Rect in_rcRightLogo, Point margin, Point title, Point desc) {
		int top = rcAreaAd.top + margin.y;
		int height = rcAreaAd.height() - 2 * margin.y;
		int x = place(in_rcLeftLogo, rcLeftLogo, rcAreaAd.left + margin.x, top, height);
		x = place(in_rcIcon, rcIcon, x + margin.x, top, height);
		int rightWidth = in_rcRightLogo.isEmpty() ? 0 : in_rcRightLogo.width() * height / in_rcRightLogo.height();
		int rightLeft = rcAreaAd.right - margin.x - rightWidth;
		place(in_rcRightLogo, rcRightLogo, rightLeft, top, height);
		if (in_rcAd.isEmpty())
			rcAd.setEmpty();
		else
			rcAd.set(x + margin.x, top, rightLeft - margin.x, top + height);
		ptTitle.set(x + title.x, top);
		ptDesc.set(x + desc.x, top + title.y + desc.y);
	}
}
