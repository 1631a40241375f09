/*
 * Each test grants the Bluetooth permissions, turns the shadow adapter on and launches MAIN, which
 * stores the MYBluetooth in bt. Tests drive bt through lua, act as the remote side with
 * connectRemote, feed and readSent, and wait with waitLog. waitLog keeps running the main looper,
 * because the service's events reach Lua only there. In the log, code 0 carries a state: 1 once
 * listening, 2 while connecting out, 3 when linked and 6 when the link is lost. Code 1 carries the
 * peer's name, and code 2 carries the received data.
 */
package com.LansaLix.plugins.MLBluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.LansaLix.base.R;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The chat link on Robolectric's Bluetooth shadows: a remote device reaches the listening
 * service through ShadowBluetoothServerSocket, and the test plays the other side on the piped
 * streams of ShadowBluetoothSocket. Lua records every android_callback into the title.
 */
@RunWith(RobolectricTestRunner.class)
public class MYBluetoothTest {

	/**
	 * userdata values are MYData and are logged as data, the length, a colon and
	 * getByteInRangeLua(0, 3), so bytes 7, 8, 200 show as data3:7,8,200, with 200 unsigned. The
	 * title starts empty.
	 */
	private static final String MAIN = "log = ''\nactivity:setTitle(log)\n"
			+ "function android_callback(h, code, v)\n"
			+ "  if type(v) == 'userdata' then v = 'data' .. v:getLen() .. ':' .. v:getByteInRangeLua(0, 3) end\n"
			+ "  log = log .. code .. '=' .. tostring(v) .. ';'\n"
			+ "  activity:setTitle(log)\n"
			+ "end\n"
			+ "bt = luajava.newInstance('com.LansaLix.plugins.MLBluetooth.MYBluetooth', activity)\n"
			+ "luajava.bindClass('com.LansaLix.plugins.MLBluetooth.MYBluetoothTest'):keep(bt)\n";

	static MYBluetooth bt;
	private BluetoothAdapter adapter;
	private MLinkBaseActivity activity;

	public static void keep(MYBluetooth b) {
		bt = b;
	}

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adapter = BluetoothAdapter.getDefaultAdapter();
		// The default adapter is shadowed, so setEnabled switches whether MYBluetooth finds
		// Bluetooth on or off.
		shadowOf(adapter).setEnabled(true);
		activity = MLinkBaseActivityTest.start(MAIN);
	}

	@Test
	public void luaListensTalksAndHearsTheOtherSide() throws Exception {
		lua("bt:listenTheComing()");
		BluetoothSocket remote = connectRemote("Phone", "00:11:22:33:44:55");
		// Listening logs 0 and then 1, and the remote connection adds its name and then 3.
		waitLog("0=0;0=1;1=Phone;0=3;");

		lua("bt:blueSendMessage('hello')");
		// readSent takes exactly the 5 bytes of hello and blocks until they arrive.
		assertEquals("hello", new String(readSent(remote, 5)));
		feed(remote, "hi".getBytes());
		waitLog("0=3;2=hi;");
	}

	@Test
	public void listenAsksToEnableBluetoothFirst() throws Exception {
		shadowOf(adapter).setEnabled(false);
		lua("bt:listenTheComing()");
		ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		// Asking to enable Bluetooth for listening uses request code 4, and nothing is logged
		// until the user answers.
		assertEquals(4, ask.requestCode);
		idle();
		assertEquals("", log());

		// a refusal starts nothing and says Bluetooth is off, a RESULT_OK starts listening
		shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("", log());
		// A refused request only shows the Bluetooth-off toast.
		assertEquals("蓝牙没有开启", ShadowToast.getTextOfLatestToast());
		shadowOf(adapter).setEnabled(true);
		shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
		waitLog("0=0;0=1;");
		connectRemote("Phone", "00:11:22:33:44:55");
		waitLog("0=1;1=Phone;0=3;");
	}

	@Test
	public void blueConnectPicksADeviceAndConnectsToIt() throws Exception {
		BluetoothDevice printer = device("Printer", "00:11:22:33:44:66");

		lua("bt:blueConnect()");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The picker is started with request code 1 and is answered with the chosen address.
		assertEquals(1, pick.requestCode);
		Intent picked = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, printer.getAddress());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		// Connecting out logs 0, then 2, the device name and 3.
		waitLog("0=0;0=2;1=Printer;0=3;");

		// redo repeats the last mode: connect to the same device again
		lua("bt:redo()");
		// No 0 appears this time, and the log goes from 3 straight to 2 as the new attempt starts.
		waitLog("0=3;0=2;1=Printer;0=3;");

		// with Bluetooth off it asks to enable it, then opens the picker
		shadowOf(adapter).setEnabled(false);
		lua("bt:blueConnect()");
		ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
		// Asking to enable Bluetooth for a connection uses request code 5, not the 4 used by
		// listening, and RESULT_OK then opens the picker.
		assertEquals(5, ask.requestCode);
		shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
		pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(1, pick.requestCode);
	}

	@Test
	public void bytesTravelBothWaysAsStringOrMYData() throws Exception {
		lua("bt:listenTheComing()");
		BluetoothSocket remote = connectRemote("Phone", "00:11:22:33:44:55");
		waitLog("0=3;");

		lua("bt:blueSendData(luajava.newInstance('com.LansaLix.plugins.MLData.MYData', '1,2,-1'))");
		byte[] sent = readSent(remote, 3);
		// MYData('1,2,-1') reaches the wire as the signed bytes 1, 2 and -1.
		assertEquals(1, sent[0]);
		assertEquals(2, sent[1]);
		assertEquals(-1, sent[2]);

		// Receive type 0 delivers incoming bytes as a string, and type 1 delivers them as MYData.
		lua("bt:bluedSetRevcType(0)");
		feed(remote, "abc".getBytes());
		waitLog("0=3;2=abc;");
		lua("bt:bluedSetRevcType(1)");
		feed(remote, new byte[] {7, 8, (byte) 200});
		waitLog("2=abc;2=data3:7,8,200,;");
	}

	@Test
	public void lostLinkRedoesButUserDisconnectDoesNot() throws Exception {
		lua("bt:listenTheComing()");
		final BluetoothSocket first = connectRemote("Phone", "00:11:22:33:44:55");
		// Kept so the test can show later that redo opens a new server socket.
		BluetoothServerSocket firstServer = serverSocket();
		waitLog("1=Phone;0=3;");
		// the other side writes once and goes away: its pipe breaks and the link is lost
		Thread gone = new Thread(new Runnable() {
			@Override
			public void run() {
				feed(first, "bye".getBytes());
			}
		});
		gone.start();
		// join makes sure the writing thread has ended, which is what makes the piped read fail
		// once its bytes are consumed.
		gone.join();
		waitLog("0=3;2=bye;0=6;");
		assertEquals("连接被中断!", ShadowToast.getTextOfLatestToast());

		// sending without a link only shows a toast
		lua("bt:blueSendMessage('late')");
		assertEquals("没有连接设备", ShadowToast.getTextOfLatestToast());
		// Nothing was written to the old socket's sink.
		assertEquals(0, shadowOf(first).getOutputStreamSink().available());

		// redo listens again in the last mode
		lua("bt:redo()");
		waitLog("0=6;0=1;");
		// Each listen creates a new accept thread, so serverSocket must be read again after redo.
		assertNotSame(firstServer, serverSocket());
		BluetoothSocket second = connectRemote("Tablet", "00:11:22:33:44:77");
		waitLog("0=1;1=Tablet;0=3;");

		// the user's disconnect closes the link, and redo then does nothing
		lua("bt:bluedDisConnect()");
		assertFalse(second.isConnected());
		String before = log();
		lua("bt:redo()");
		// The pause gives any background thread time to post before the looper runs, and the log
		// must stay unchanged.
		Thread.sleep(200);
		idle();
		assertEquals(before, log());
	}

	@Test
	public void sendAndDisconnectBeforeAnyServiceAndDestroyStopsTheLink() throws Exception {
		lua("bt:blueSendMessage('x')");
		lua("bt:blueSendData(luajava.newInstance('com.LansaLix.plugins.MLData.MYData', '1'))");
		// Both sends, made with no service yet, show the same toast and do not throw.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("没有连接设备", ShadowToast.getTextOfLatestToast());
		// pcall returns true when bluedDisConnect raises nothing, and tostring keeps only that
		// first result.
		lua("activity:setTitle(tostring(pcall(bt.bluedDisConnect, bt)))");
		assertEquals("true", log());

		lua("bt:listenTheComing()");
		BluetoothSocket remote = connectRemote("Phone", "00:11:22:33:44:55");
		waitLog("0=3;");
		// The talk thread is captured before destroy so the test can wait for it to end.
		Thread talk = (Thread) field(field(bt, "mChatService"), "mThreadTalk");
		new Instrumentation().callActivityOnDestroy(activity);
		assertFalse(remote.isConnected());
		// the shadow's close does not end a read: the next bytes let the talk loop see it stopped
		feed(remote, "x".getBytes());
		// The talk thread must end within 2 seconds.
		talk.join(2000);
		assertFalse(talk.isAlive());
		// Destroy also clears the activity's result listener.
		assertEquals(null, field(activity, "mOnActivityResultListener"));
	}

	@Test
	public void pickerListsPairedAndFoundDevicesAndReturnsTheTappedAddress() {
		BluetoothDevice printer = device("Printer", "00:11:22:33:44:66");
		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(printer)));
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView paired = (ListView) picker.findViewById(R.id.paired_devices);
		// Paired rows show the name, a newline and the address.
		assertEquals("Printer\n00:11:22:33:44:66", paired.getAdapter().getItem(0));
		assertEquals(View.VISIBLE, picker.findViewById(R.id.title_paired_devices).getVisibility());

		View scan = picker.findViewById(R.id.button_scan);
		// Scanning hides the button, shows the new-devices title, sets the scanning title and
		// starts discovery.
		scan.performClick();
		assertEquals(View.GONE, scan.getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.title_new_devices).getVisibility());
		assertEquals(picker.getString(R.string.scanning), picker.getTitle().toString());
		assertTrue(adapter.isDiscovering());

		// discovery lists only devices that are not bonded yet
		picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		BluetoothDevice watch = device("Watch", "00:11:22:33:44:88");
		picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, watch));
		picker.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// idle lets the receiver handle the broadcasts before the list is checked.
		idle();
		ListView found = (ListView) picker.findViewById(R.id.new_devices);
		// Only the watch was added, and the bonded printer found again was skipped.
		assertEquals(1, found.getAdapter().getCount());
		assertEquals(picker.getString(R.string.select_device), picker.getTitle().toString());

		// Tapping a found device finishes the picker with RESULT_OK and that device's address.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("00:11:22:33:44:88",
				shadowOf(picker).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void pickerShowsPromptsWhenNothingIsPairedOrFound() {
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView paired = (ListView) picker.findViewById(R.id.paired_devices);
		// With nothing bonded, the list holds the none_paired prompt and the paired title stays
		// hidden.
		assertEquals(picker.getString(R.string.none_paired), paired.getAdapter().getItem(0));
		assertEquals(View.GONE, picker.findViewById(R.id.title_paired_devices).getVisibility());
		// the prompt row carries no address: a tap on it does not end the picker
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		assertFalse(picker.isFinishing());
		// The result stays RESULT_CANCELED, which is the activity's default.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

		picker.findViewById(R.id.button_scan).performClick();
		picker.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		ListView found = (ListView) picker.findViewById(R.id.new_devices);
		// A scan that finds nothing shows the none_found prompt as the first row.
		assertEquals(picker.getString(R.string.none_found), found.getAdapter().getItem(0));
	}

	// ---- helpers ----

	private void lua(String code) {
		activity.doLuaString(code);
	}

	private String log() {
		// Reads the title, or an empty string when none has been set.
		return activity.getTitle() == null ? "" : activity.getTitle().toString();
	}

	private static void idle() {
		// Runs every task due on the main looper now, without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the Lua log ends with the expected events. */
	private void waitLog(String tail) throws InterruptedException {
		// Polls every 20 ms for at most 10 s and runs the main looper each time. The failure
		// message shows the whole log.
		long end = System.currentTimeMillis() + 10000;
		while (!log().endsWith(tail) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("log: " + log(), log().endsWith(tail));
	}

	/** The server socket the listening service is waiting on. */
	private static BluetoothServerSocket serverSocket() throws Exception {
		// Reaches through private fields to the accept thread's server socket, which changes each
		// time a new listen starts.
		Object service = field(bt, "mChatService");
		ChatService.ThreadAccept accept = (ChatService.ThreadAccept) field(service, "mThreadAccept");
		return accept.mServerSocket;
	}

	private BluetoothDevice device(String name, String address) {
		// getRemoteDevice on the shadow adapter gives a device whose name the shadow can set.
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	private BluetoothSocket connectRemote(String name, String address) throws Exception {
		// deviceConnected hands the device to the waiting accept and returns the socket that both
		// sides share: feed fills what the service reads, and readSent drains what the service
		// wrote.
		return shadowOf(serverSocket()).deviceConnected(device(name, address));
	}

	private static void feed(BluetoothSocket remote, byte[] bytes) {
		// The IOException is wrapped so that feed can run inside a Runnable.
		try {
			OutputStream out = shadowOf(remote).getInputStreamFeeder();
			out.write(bytes);
			out.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] readSent(BluetoothSocket remote, int n) throws Exception {
		InputStream in = shadowOf(remote).getOutputStreamSink();
		byte[] b = new byte[n];
		int got = 0;
		// A read may return fewer bytes than asked for, so reading repeats until n bytes are in.
		while (got < n) {
			got += in.read(b, got, n - got);
		}
		return b;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not inherited.
		Field f = o.getClass().getDeclaredField(name);
		// setAccessible lets private fields be read.
		f.setAccessible(true);
		return f.get(o);
	}
}
