package tests;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs each test in the Android host with the native library played by NativeCalls. The app's
 * permissions are granted, as Android grants them at install for its target SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeCalls.ShadowAppManager.class, NativeCalls.ShadowCyrariaSanguo.class,
		NativeCalls.ShadowSyvitoSanguo.class, NativeCalls.ShadowTencentSanguo.class,
		NativeCalls.ShadowSyvitoStorePurchase.class, NativeCalls.ShadowCyrariaStorePurchase.class })
public abstract class GameTest {
	// The application of the current test, set in setUpHost.
	protected Application app;

	// JUnit runs this before a subclass's @Before methods, so those build their activities on a
	// reset host.
	@Before
	public void setUpHost() throws Exception {
		// No singleton or recorded call is carried over from the previous test.
		NativeCalls.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// On a device, Android's clock and Java's agree.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// What a device answers for its Bluetooth address since Android 6.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
	}
}
