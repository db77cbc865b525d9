package com.calrilix.app.lmz;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.view.View;
import android.webkit.WebView;

/**
 * Robolectric's WebView hands its frame to a provider that keeps none, so a web view stays 0x0
 * whatever room its layout gives it; a device's provider takes the frame as any view does.
 */
@Implements(WebView.class)
public class WebViewFrameShadow extends ShadowWebView {

	@RealObject
	private WebView real;

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
	}

	@ForType(View.class)
	interface ViewFrame {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}
}
