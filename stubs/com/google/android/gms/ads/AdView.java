// Stand-in for the ad banner of Google's ad service, which no registry here serves and which is
// not rebuilt: a plain View that a layout can hold, and a loadAd that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike the real banner, no ad listener is ever called.
	 */
	public void loadAd(AdRequest request) {
	}
}
