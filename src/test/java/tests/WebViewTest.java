/*
 * Checks the in-game web views that the cyraria and syvito activities open through openWebView and
 * the mjsg activity opens through the static WebViewDelegate, found by walking each window's view
 * tree. Opening a second view replaces the first, so one view remains, positioned by its layout
 * params and loading with JavaScript on and no cache; removing it leaves none. Cyraria and syvito
 * place it in LinearLayout margins shifted by two on each axis, while the delegate places it at
 * its exact AbsoluteLayout position. URL launches must instead start an ACTION_VIEW activity
 * outside the game.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.syvito.WebViewDelegate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** In-game web views and URLs opened outside the game, as native code asks for them. */
public class WebViewTest extends GameTest {

	/**
	 * A depth-first walk that adds web views in child order. WebView is itself a ViewGroup, so it
	 * is tested first, and the walk never looks inside a WebView.
	 */
	private static List<WebView> webViews(View view, List<WebView> found) {
		if (view instanceof WebView) {
			found.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				webViews(group.getChildAt(i), found);
			}
		}
		return found;
	}

	private static List<WebView> webViews(Activity activity) {
		// Starting from the decor view finds a web view wherever in the window it was added.
		return webViews(activity.getWindow().getDecorView(), new ArrayList<WebView>());
	}

	private static void assertLoadsInside(WebView webView, String url) {
		WebSettings settings = webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// Returning false from shouldOverrideUrlLoading means a followed link loads inside the
		// same WebView rather than leaving the game.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
	}

	private static void assertOpensOutside(Activity activity, String url) {
		// Takes the next activity start recorded for this activity; it must be a VIEW intent whose
		// data is exactly the URL.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void sanguoWebViewOpensShiftedByTwoInPlaceOfTheLastAndIsRemoved() {
		com.cyraria.sanguo.Sanguo cyraria = Robolectric.buildActivity(com.cyraria.sanguo.Sanguo.class).setup().get();
		cyraria.openWebView("https://example.com/help", 0, 0, 100, 100);
		// The first view is kept so the test can check that opening the next one destroyed it.
		WebView help = webViews(cyraria).get(0);
		cyraria.openWebView("https://example.com/news", 10, 20, 300, 200);
		assertTrue(shadowOf(help).wasDestroyCalled());
		com.syvito.sanguo.Sanguo syvito = Robolectric.buildActivity(com.syvito.sanguo.Sanguo.class).setup().get();
		syvito.openWebView("https://example.com/help", 0, 0, 100, 100);
		syvito.openWebView("https://example.com/news", 10, 20, 300, 200);

		for (Activity activity : new Activity[] { cyraria, syvito }) {
			assertEquals(1, webViews(activity).size());
			WebView webView = webViews(activity).get(0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
			// The requested x 10 and y 20 become margins of 12 and 22, while width 300 and height
			// 200 are kept as given.
			assertEquals(12, params.leftMargin);
			assertEquals(22, params.topMargin);
			assertEquals(300, params.width);
			assertEquals(200, params.height);
			assertLoadsInside(webView, "https://example.com/news");
		}

		cyraria.removeWebView();
		assertTrue(webViews(cyraria).isEmpty());
		syvito.removeWebView();
		assertTrue(webViews(syvito).isEmpty());
	}

	@Test
	public void delegateWebViewOpensAtItsPlaceInPlaceOfTheLastAndIsRemoved() {
		Activity activity = Robolectric.buildActivity(com.syvito.mjsg.Sanguo.class).setup().get();
		WebViewDelegate.OpenWebView("https://example.com/help", 0, 0, 100, 100);
		// The delegate reaches the mjsg activity without being passed it, and the second call
		// still leaves only one view.
		WebViewDelegate.OpenWebView("https://example.com/news", 10, 20, 300, 200);
		assertEquals(1, webViews(activity).size());
		WebView webView = webViews(activity).get(0);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) webView.getLayoutParams();
		// Unlike the Sanguo activities, the delegate keeps x 10 and y 20 unshifted in
		// AbsoluteLayout params.
		assertEquals(10, params.x);
		assertEquals(20, params.y);
		assertEquals(300, params.width);
		assertEquals(200, params.height);
		assertLoadsInside(webView, "https://example.com/news");

		WebViewDelegate.RemoveWebView();
		assertTrue(webViews(activity).isEmpty());
	}

	@Test
	public void urlsOpenOutsideTheGame() throws Exception {
		Activity cyraria = Robolectric.buildActivity(com.cyraria.sanguo.Sanguo.class).setup().get();
		com.cyraria.sanguo.Sanguo.launchUrl("https://example.com/a");
		assertOpensOutside(cyraria, "https://example.com/a");

		Activity syvito = Robolectric.buildActivity(com.syvito.sanguo.Sanguo.class).setup().get();
		com.syvito.sanguo.Sanguo.launchUrl("https://example.com/b");
		assertOpensOutside(syvito, "https://example.com/b");

		NativeCalls.reset();
		Activity mjsg = Robolectric.buildActivity(com.syvito.mjsg.Sanguo.class).setup().get();
		WebViewDelegate.LaunchUrl("https://example.com/c");
		assertOpensOutside(mjsg, "https://example.com/c");
	}
}
