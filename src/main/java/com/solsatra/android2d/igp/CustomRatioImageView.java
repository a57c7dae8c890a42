/*
 * Image view whose width follows the parent's measure spec while its height is forced exactly from
 * the full screen size. When IGP.isPortrait is set the height is half the shorter screen side,
 * otherwise half the longer one; a 1080x1920 display gives 540 in portrait and 960 otherwise.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CustomRatioImageView extends ImageView {

	public CustomRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Resources.getSystem() is static and reports the whole display, not the space the parent
		// offers.
		int getWidth = getResources().getSystem().getDisplayMetrics().widthPixels;
		int getHeight = getResources().getSystem().getDisplayMetrics().heightPixels;

		int height;

		if (IGP.isPortrait) // half of the shorter screen side
			height = getWidth > getHeight ? getHeight / 2 : getWidth / 2;
		else
			// landscape: half of the longer screen side
			height = getWidth > getHeight ? getWidth / 2 : getHeight / 2;

		super.onMeasure(widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}
}
