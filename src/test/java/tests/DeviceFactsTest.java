/*
 * Checks that the device facts from the cyraria and syvito Sanguo activities agree with those from
 * AppManager. Each test sets a fact through a Robolectric shadow and compares every getter's
 * answer. startGames builds all three activities before each test. NativeCalls.reset runs just
 * before the mjsg activity is built, so AppManager is a fresh singleton set up by that activity.
 * Getters are passed as Callable method references, so assertAll can check any number of them
 * against one expected value.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.syvito.AppManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device facts that native code asks for, from both Sanguo flavours and from AppManager once
 * com.syvito.mjsg.Sanguo has set it up.
 */
public class DeviceFactsTest extends GameTest {
	/**
	 * In build order; memoryAndCpu sets memory info on each one's ActivityManager.
	 */
	private List<Activity> activities;

	@Before
	public void startGames() throws Exception {
		Activity cyraria = Robolectric.buildActivity(com.cyraria.sanguo.Sanguo.class).setup().get();
		Activity syvito = Robolectric.buildActivity(com.syvito.sanguo.Sanguo.class).setup().get();
		NativeCalls.reset();
		// Built after the reset, so the fresh AppManager singleton is the one this activity
		// initialises.
		Activity mjsg = Robolectric.buildActivity(com.syvito.mjsg.Sanguo.class).setup().get();
		activities = Arrays.asList(cyraria, syvito, mjsg);
	}

	/**
	 * Calls each getter in list order and fails at the first answer that differs.
	 */
	private static void assertAll(Object expected, List<Callable<?>> facts) throws Exception {
		for (Callable<?> fact : facts) {
			assertEquals(expected, fact.call());
		}
	}

	@Test
	public void deviceNameVersionAndPlatform() throws Exception {
		List<Callable<?>> names = Arrays.<Callable<?>>asList(com.cyraria.sanguo.Sanguo::getDeviceName,
				com.syvito.sanguo.Sanguo::getDeviceName, AppManager::GetDeviceName);
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("SM-G900F");
		// The manufacturer is capitalised and put before the model: samsung with SM-G900F gives
		// Samsung SM-G900F.
		assertAll("Samsung SM-G900F", names);
		ShadowBuild.setModel("samsung galaxy");
		// A model that already starts with the manufacturer is capitalised, not prefixed again:
		// samsung galaxy gives Samsung galaxy.
		assertAll("Samsung galaxy", names);

		ShadowBuild.setVersionRelease("15");
		ShadowBuild.setDevice("hero");
		assertAll("15", Arrays.<Callable<?>>asList(com.cyraria.sanguo.Sanguo::getDeviceVersion,
				com.syvito.sanguo.Sanguo::getDeviceVersion, AppManager::GetDeviceVersion));
		assertAll("hero", Arrays.<Callable<?>>asList(com.cyraria.sanguo.Sanguo::getDevicePlatform,
				com.syvito.sanguo.Sanguo::getDevicePlatform, AppManager::GetDevicePlatform));
	}

	@Test
	public void deviceIdIsTheSameUuidOnEveryCall() throws Exception {
		String id = AppManager.GetDeviceId();
		// Throws unless the id has UUID form.
		UUID.fromString(id);
		// All three getters must return the same id as the first call, including the two activity
		// getters.
		assertAll(id, Arrays.<Callable<?>>asList(AppManager::GetDeviceId,
				com.cyraria.sanguo.Sanguo::getDeviceId_2, com.syvito.sanguo.Sanguo::getDeviceId_2));
	}

	@Test
	public void memoryAndCpu() throws Exception {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 512 MiB in bytes; the expected 512.0 means the getters divide by 1024 twice.
		info.availMem = 512L * 1024 * 1024;
		for (Activity activity : activities) {
			shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		}
		assertAll(512.0, Arrays.<Callable<?>>asList(com.cyraria.sanguo.Sanguo::getAvailableMemory,
				com.syvito.sanguo.Sanguo::getAvailableMemory, AppManager::GetAvailableMemory));
		// Only a sign check, since the used memory depends on the host's process.
		assertTrue(com.cyraria.sanguo.Sanguo.getUsedMemory() >= 0);

		// MemTotal, the first line of /proc/meminfo, in MB.
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			// Splitting the first line on whitespace puts the kB count at index 1. Dividing by
			// 1024 gives the MB value that GetPhysicalMemory must match within 0.001.
			String[] memTotal = reader.readLine().split("\\s+");
			assertEquals(Long.parseLong(memTotal[1]) / 1024.0, AppManager.GetPhysicalMemory(), 0.001);
		}

		// The game's process is this one, as on a device.
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		double rate = AppManager.GetProcessCpuRate();
		// Must lie in (0, 1]: a fraction, not a percentage.
		assertTrue(rate > 0 && rate <= 1);
	}

	@Test
	public void freeStorageKeepsSizesPastFourGigabytesAndFallsBackToTheDataPartition() throws Exception {
		String external = Environment.getExternalStorageDirectory().getPath();
		assertAll(external, Arrays.<Callable<?>>asList(com.cyraria.sanguo.Sanguo::getExternalStoragePath,
				com.syvito.sanguo.Sanguo::getExternalStoragePath, AppManager::GetExternalStoragePath));
		List<Callable<?>> free = Arrays.<Callable<?>>asList(com.syvito.sanguo.Sanguo::getFreeStorageByte,
				AppManager::GetFreeStorageByte);

		// Total, free and available blocks. The expected value is a double times BLOCK_SIZE, so a
		// size that overflowed an int would fail the check.
		ShadowStatFs.registerStats(external, 4000000, 2000000, 2000000);
		assertAll(2000000.0 * ShadowStatFs.BLOCK_SIZE, free);

		// No free blocks on external storage, so both getters must report the data directory's
		// 1000 blocks instead.
		ShadowStatFs.registerStats(external, 4000000, 0, 0);
		ShadowStatFs.registerStats(Environment.getDataDirectory().getPath(), 4000000, 1000, 1000);
		assertAll(1000.0 * ShadowStatFs.BLOCK_SIZE, free);
	}

	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
				true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** The device's Wi-Fi and mobile networks; each carries its type's name, as on a device. */
	private String networkMode(boolean wifiConnected, boolean mobileConnected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager shadow = shadowOf(cm);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, wifiConnected);
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, mobileConnected);
		shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Wi-Fi is the active network whenever it is connected; there is no active network when
		// neither is connected.
		shadow.setActiveNetworkInfo(wifiConnected ? wifi : mobileConnected ? mobile : null);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
		}
		return AppManager.GetDeviceNetWorkMode();
	}

	@Test
	public void networkModeIsWifiMobileOrNone() {
		// Wi-Fi wins over a connected mobile network. Mobile alone reports 3G, and no connection
		// reports the string NULL.
		assertEquals("WIFI", networkMode(true, true));
		assertEquals("3G", networkMode(false, true));
		assertEquals("NULL", networkMode(false, false));
	}
}
