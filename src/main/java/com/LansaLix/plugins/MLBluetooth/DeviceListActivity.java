/*
 * Lets the user pick a Bluetooth device and returns its address to the caller. Paired devices fill
 * the first list at creation. The scan button starts discovery, and a receiver registered for the
 * activity's whole lifetime adds each unpaired device found to the second list. Both lists share
 * one click listener, which recovers the address from the tapped row's text, so every device row
 * must end with the address.
 */
package com.LansaLix.plugins.MLBluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.LansaLix.base.R;

import java.util.Set;

/**
 * 蓝牙设备选择: 列出已配对的设备, 按搜索按钮后加入搜索到的设备.
 * 点一个设备后以 RESULT_OK 结束, EXTRA_DEVICE_ADDRESS 带回它的地址.
 */
public class DeviceListActivity extends Activity {

	/**
	 * Key under which the chosen address travels in the result Intent; the caller reads it with
	 * this same constant.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlink_device_list);
		// 返回键退出时结果为取消
		setResult(Activity.RESULT_CANCELED);

		// The button hides after its first tap, so the UI starts discovery once. doDiscovery
		// itself can restart a scan already running.
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
				v.setVisibility(View.GONE);
			}
		});

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.mlink_device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.mlink_device_name);
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// Registered here and unregistered in onDestroy. Both found-device and discovery-finished
		// broadcasts reach mReceiver.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		if (pairedDevices != null && pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				// Each row is name, newline, address, e.g. "Printer\n00:11:22:33:AA:BB". getName
				// can return null, which shows as "null".
				mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			mPairedDevicesArrayAdapter.add(getString(R.string.none_paired));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
	}

	/**
	 * 开始搜索设备
	 */
	private void doDiscovery() {
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// Stops any scan in progress before starting a new one.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	// 点中一行: 行尾 17 个字符是地址; "没有设备" 这样的提示行没有地址, 不结束
	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// For "Printer\n00:11:22:33:AA:BB", the last 17 characters are "00:11:22:33:AA:BB",
			// which checkBluetoothAddress accepts. A row shorter than 17 characters, or one whose
			// tail is not an address, is ignored.
			String info = ((TextView) v).getText().toString();
			if (info.length() < 17
					|| !BluetoothAdapter.checkBluetoothAddress(info.substring(info.length() - 17))) {
				return;
			}
			// Discovery is cancelled before the result is set, not left running until onDestroy.
			mBtAdapter.cancelDiscovery();
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	// 搜索到的设备 (未配对的) 加入列表, 搜索结束时恢复标题
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because the paired list already shows them. Nothing
				// here removes a device that is reported more than once.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitle(R.string.select_device);
				// The placeholder is added only when the list is still empty when discovery ends,
				// so taps on it fail the address check.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					mNewDevicesArrayAdapter.add(getString(R.string.none_found));
				}
			}
		}
	};
}
