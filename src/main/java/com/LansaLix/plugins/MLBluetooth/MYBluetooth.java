package com.LansaLix.plugins.MLBluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLData.MYData;
import com.LansaLix.utils.MLLog;

import java.util.Arrays;
import java.util.UUID;

/**
 * This plugin owns a ChatService and reports to Lua through mctx.callback using the event codes
 * below.
 */
public class MYBluetooth implements MLPlugin {

	// Debugging
	private static final String TAG = "BluetoothChat";
	private static final boolean D = true;

	// Name for the SDP record when creating server socket
	private static final String NAME = "BluetoothChat";

	// Unique UUID for this application
	public UUID uuid;

	// Member fields
	private BluetoothAdapter mAdapter = null;
	private ChatService mChatService = null;

	private String mConnectedDeviceName = null;
	private int mRecvType = 0;

	// Message types sent from the ChatService Handler

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the ChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_BOUND_BT = 3;
	private static final int REQUEST_ENABLE_BT_ACCEPT = 4;
	private static final int REQUEST_ENABLE_BT_CONNECT = 5;

	private static final int RECV_TYPE_STRING = 0;
	private static final int RECV_TYPE_BYTE = 1;

	/**
	 * state carries the ChatService state int. name carries the device name. recv carries a String
	 * or a MYData, depending on mRecvType.
	 */
	protected static final int android_event_bluetooth_state = 0;
	protected static final int android_event_bluetooth_name = 1;
	protected static final int android_event_bluetooth_recv = 2;

	// ///////////////////////////////////////////////////////////////
	private MLinkBaseActivity mctx;

	public MYBluetooth(MLinkBaseActivity ctx) {
		this("00001101-0000-1000-8000-00805F9B34FB", ctx);
	}

	public MYBluetooth(String uuid_str, MLinkBaseActivity ctx) {

		this.uuid = UUID.fromString(uuid_str);
		mctx = ctx;

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mAdapter == null) {
			Toast.makeText(ctx, "Bluetooth is not available", Toast.LENGTH_LONG)
					.show();
		} else {
			// The listener is registered only when an adapter exists. The other methods use
			// mAdapter directly and need a device that has Bluetooth.
			this.mctx.setOnActivityResultListener(listener);
		}
		mctx.mPluginList.add(this);

	}

	/**
	 * 重新连接
	 */
	public void redo() {
		// No reconnect after bluedDisConnect. listenTheComing and blueConnect clear the flag
		// again.
		if (!disconnectedByUser && mChatService != null) {
			mChatService.redo();
		}
	}

	/**
	 * 监听接入
	 */
	public void listenTheComing() {
		disconnectedByUser = false;
		// When Bluetooth is off, the user is asked to enable it. Accepting then starts from
		// onActivityResult under REQUEST_ENABLE_BT_ACCEPT.
		if (!mAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// 提示打开蓝牙
			mctx.startActivityForResult(enableIntent, REQUEST_ENABLE_BT_ACCEPT);
		} else {
			if (mChatService != null) {
				mChatService.openAccept(NAME, uuid);
			} else {
				mChatService = new ChatService(mHandler, mAdapter);
				mChatService.openAccept(NAME, uuid);
			}
		}
	}

	MLinkBaseActivity.OnActivityResultListener listener = new MLinkBaseActivity.OnActivityResultListener() {

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			MLLog.i("MYBluetooth---++ onActivityResult() ++");
			if (D)
				Log.d(TAG, "onActivityResult " + resultCode);
			switch (requestCode) {
			case REQUEST_CONNECT_DEVICE:
				// 成功打开选择设备对话框返回数据
				if (resultCode == Activity.RESULT_OK) {

					// The address comes from the picker started with REQUEST_CONNECT_DEVICE.
					String address = data.getExtras().getString(
							DeviceListActivity.EXTRA_DEVICE_ADDRESS);
					BluetoothDevice device = mAdapter
							.getRemoteDevice(address);

					if (mChatService == null) {
						mChatService = new ChatService(mHandler, mAdapter);
					}
					mChatService.connectTo(device, uuid);// 列表连接设备
				}
				break;
			case REQUEST_ENABLE_BT:
				if (resultCode == Activity.RESULT_OK) {
					mChatService = new ChatService(mHandler, mAdapter);
				} else {
					// User did not enable Bluetooth or an error occured
					Log.d(TAG, "BT not enabled");
					Toast.makeText(mctx, "蓝牙没有开启", Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_BOUND_BT:

				if (resultCode == Activity.RESULT_OK) {
					mChatService.connectTo(toBounded, uuid);
				}

				break;
			case REQUEST_ENABLE_BT_ACCEPT:

				if (resultCode == Activity.RESULT_OK) {
					mChatService = new ChatService(mHandler, mAdapter);
					mChatService.openAccept(NAME, uuid);
				} else {
					Log.d(TAG, "BT not enabled");
					Toast.makeText(mctx, "蓝牙没有开启", Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_ENABLE_BT_CONNECT:
				// Once Bluetooth is enabled for a connect, the device picker opens. Its result
				// returns as REQUEST_CONNECT_DEVICE.
				if (resultCode == Activity.RESULT_OK) {
					Intent serverIntent = new Intent(mctx,
							DeviceListActivity.class);
					mctx.startActivityForResult(serverIntent,
							REQUEST_CONNECT_DEVICE);
				} else {
					Toast.makeText(mctx, "蓝牙没有开启", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	boolean disconnectedByUser = false;
	/**
	 * 查找设备并建立连接
	 */
	public void blueConnect() {
		disconnectedByUser = false;
		MLLog.i("MYBluetooth---++ blueConnect() ++");
		// This works in two steps: enable Bluetooth if needed, then pick a device. The connect
		// itself happens in onActivityResult.
		if (!mAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mctx.startActivityForResult(enableIntent,
					REQUEST_ENABLE_BT_CONNECT);
		} else {
			if (mChatService == null) {
				mChatService = new ChatService(mHandler, mAdapter);
			}
			Intent serverIntent = new Intent(this.mctx, DeviceListActivity.class);
			mctx.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
		}

	}

	public void onStart() {
		if (D)
			Log.e(TAG, "++ ON START ++");
		// If BT is not on, request that it be enabled.
		// The ChatService will then be created during onActivityResult
		if (!mAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mctx.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			if (mChatService == null)
				mChatService = new ChatService(mHandler, mAdapter);
		}
	}

	/**
	 * 服务尚未启动时开始监听接入
	 */
	public void onResume() {
		if (D)
			Log.e(TAG, "+ ON RESUME +");
		// Accepting starts only for a service that exists and has never started, which is
		// STATE_NONE.
		if (mChatService != null) {
			// Only if the state is STATE_NONE, do we know that we haven't
			// started already
			if (mChatService.getState() == ChatService.STATE_NONE) {
				// Start the Bluetooth chat services
				mChatService.openAccept(NAME, uuid);
			}
		}
	}

	/**
	 * 发送数据（字符串）
	 * 
	 * @param str
	 *            字符串
	 */
	public void blueSendMessage(String str) {
		// Check that we're actually connected before trying anything
		if (mChatService == null || mChatService.getState() != ChatService.STATE_TALKING) {
			Toast.makeText(mctx, "没有连接设备", Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (str.length() > 0) {
			// Get the message bytes and tell the ChatService to write
			byte[] send = str.getBytes();
			// getBytes uses the platform default charset, the same one the read side uses to
			// decode. An empty string sends nothing.
			mChatService.send(send);
		}
	}

	/**
	 * 发送数据（MYData）
	 * 
	 * @param data
	 *            数据
	 */
	public void blueSendData(MYData data) {
		// Check that we're actually connected before trying anything
		if (mChatService == null || mChatService.getState() != ChatService.STATE_TALKING) {
			Toast.makeText(mctx, "没有连接设备", Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (data.getLen() > 0) {
			// Get the message bytes and tell the ChatService to write
			byte[] send = data.getBytes();
			mChatService.send(send);
		}
	}
	
	/**
	 * 断开蓝牙连接
	 */
	public void bluedDisConnect(){
		// The flag is set before stop so that redo() does not reopen the link.
		disconnectedByUser = true;
		if (mChatService != null)
			mChatService.stop();
	}

	private BluetoothDevice toBounded;

	// The Handler that gets information back from the ChatService
	private final Handler mHandler = new Handler() {
		// Worker threads post here, so callbacks and toasts run on the thread whose looper this
		// handler was created with.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				default:
					mctx.callback(MYBluetooth.this,
							android_event_bluetooth_state,
							new Object[] { msg.arg1 });
					break;
				}
				break;
			case MESSAGE_WRITE:
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				if (mRecvType == RECV_TYPE_STRING) {
					MLLog.i("蓝牙收到数据：  " + readMessage);
					mctx.callback(MYBluetooth.this,
							android_event_bluetooth_recv,
							new Object[] { readMessage });
				} else {
					MYData data = new MYData(Arrays.copyOf(readBuf, msg.arg1));
					mctx.callback(MYBluetooth.this,
							android_event_bluetooth_recv, new Object[] { data });
				}

				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				mctx.callback(MYBluetooth.this, android_event_bluetooth_name,
						new Object[] { mConnectedDeviceName });
				Toast.makeText(mctx, "成功连接到设备 " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_TOAST:
				Toast.makeText(mctx, msg.getData().getString(TOAST),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	/**
	 * 0 delivers received data as a String. Any other value delivers it as MYData.
	 */
	public void bluedSetRevcType(int type) {
		this.mRecvType = type;
	}

	public int bluetoothGetHashCode() {
		return this.hashCode();
	}

	@Override
	public int hashcode() {
		return this.hashCode();
	}

	@Override
	public void onPluginStart() {
	}

	@Override
	public void onPluginResume() {
	}

	@Override
	public void onPluginPause() {
		
	}

	@Override
	public void onPluginDestroy() {
		if (mChatService != null)
			mChatService.stop();
		mctx.setOnActivityResultListener(null);
	}

	@Override
	public void onPluginCreate() {
		
	}
	
}
