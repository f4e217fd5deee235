// Stand-in for Google Mobile Ads: a banner that serves a blank ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		post(() -> mListener.onAdLoaded());
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
