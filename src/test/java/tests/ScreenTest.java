/*
 * Drives three game activities through the Back key, with native code's answer set in
 * NativeCalls.backHandled. Also looks in the mjsg activity's decor view for letterbox bars. bars
 * collects each ImageView that is the first child of a FrameLayout directly under the decor view.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Back key, offered to native code first, and the letterbox bars on tall screens. */
public class ScreenTest extends GameTest {

	/**
	 * A full press, down then up, as the activity would receive it.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backGoesToNativeCodeFirstThenToTheActivity() throws Exception {
		List<Class<? extends Activity>> games = Arrays.asList(com.syvito.sanguo.Sanguo.class,
				com.tencent.tmgp.gumimjsg.Sanguo.class, com.syvito.mjsg.Sanguo.class);
		// Expected records by index: the syvito activity asks through a lower-case method, the
		// other two through an upper-case one.
		List<String> asked = Arrays.asList("onNativeBackHandle[]", "OnNativeBackHandle[]", "OnNativeBackHandle[]");
		for (int i = 0; i < games.size(); i++) {
			NativeCalls.reset();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(games.get(i)).setup();
			Activity activity = controller.get();

			// Native code claims the key: one query is made and the activity stays open.
			NativeCalls.backHandled = true;
			pressBack(activity);
			assertEquals(Arrays.asList(asked.get(i)), NativeCalls.calls);
			assertFalse(activity.isFinishing());

			// Native code declines, so Back falls through to the activity, which finishes.
			NativeCalls.backHandled = false;
			pressBack(activity);
			assertTrue(games.get(i).getName(), activity.isFinishing());
			// Torn down before the next game is built.
			controller.pause().stop().destroy();
		}
	}

	private static List<ImageView> bars(Activity activity) {
		List<ImageView> bars = new ArrayList<ImageView>();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof FrameLayout
					&& ((FrameLayout) decor.getChildAt(i)).getChildAt(0) instanceof ImageView) {
				bars.add((ImageView) ((FrameLayout) decor.getChildAt(i)).getChildAt(0));
			}
		}
		return bars;
	}

	@Test
	public void tallScreenGetsTopAndBottomBars() {
		// 720 by 1280 dp at mdpi, where one dp is one pixel.
		RuntimeEnvironment.setQualifiers("w720dp-h1280dp-mdpi");
		List<ImageView> bars = bars(Robolectric.buildActivity(com.syvito.mjsg.Sanguo.class).setup().get());
		assertEquals(2, bars.size());
		int[] gravities = { Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL };
		for (int i = 0; i < 2; i++) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bars.get(i).getLayoutParams();
			// A 2:3 area 720 wide is 1080 high; that leaves 200 of 1280, which matches two
			// full-width bars of 100.
			assertEquals(720, params.width);
			assertEquals(100, params.height);
			assertEquals(gravities[i], params.gravity);
		}
	}

	@Test
	public void threeByTwoScreenGetsNoBars() {
		RuntimeEnvironment.setQualifiers("w640dp-h960dp-mdpi");
		// 640 by 960 is exactly 2:3, leaving no room for bars.
		assertTrue(bars(Robolectric.buildActivity(com.syvito.mjsg.Sanguo.class).setup().get()).isEmpty());
	}
}
