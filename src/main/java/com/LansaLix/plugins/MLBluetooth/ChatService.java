/*
 * Runs one Bluetooth RFCOMM link through three worker threads. ThreadAccept waits for an incoming
 * socket and ThreadConnect dials a chosen device; both hand the connected socket to toTalk, which
 * starts ThreadTalk to read and write. Each state change goes through setState, which posts
 * MESSAGE_STATE_CHANGE to the handler, and reads, writes, the device name and toast text reach the
 * same handler as messages. openAccept and connectTo cancel every existing thread first and record
 * which of the two was asked for last, so redo can repeat it.
 */
package com.LansaLix.plugins.MLBluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class ChatService {

	private static final String TAG = "ChatService";

	public BluetoothAdapter mAdapter;
	public String name;
	public UUID uuid;

	private Handler mHandler;

	private ThreadAccept mThreadAccept;
	private ThreadConnect mThreadConnect;
	private ThreadTalk mThreadTalk;

	/**
	 * Written only by setState. It is read by send, getState and ThreadAccept's loop and switch,
	 * which run on different threads.
	 */
	private int mState;

	public static final int STATE_NONE = 0;
	public static final int STATE_ACCEPT = 1;
	public static final int STATE_CONNET = 2;
	public static final int STATE_TALKING = 3;
	public static final int STATE_ACCEPT_FAILED = 4;
	public static final int STATE_CONNET_FAILED = 5;
	public static final int STATE_TALK_LOST = 6;

	public static final int REDO_ACCPET = 0;
	public static final int REDO_CONNECT = 1;
	/**
	 * redo_Tag starts at 0, which is REDO_ACCPET, so redo on a fresh service opens a listener with
	 * the default name.
	 */
	public int redo_Tag;
	private BluetoothDevice redo_device;

	public ChatService(Handler handler, BluetoothAdapter adapter) {
		mAdapter = adapter;
		mHandler = handler;
		setState(STATE_NONE);
	}

	public void setState(int state) {
		// The state goes out as arg1 with -1 as arg2, so the handler learns of every change from
		// worker threads too.
		mState = state;
		mHandler.obtainMessage(MYBluetooth.MESSAGE_STATE_CHANGE, state, -1)
				.sendToTarget();
	}

	public int getState() {
		return mState;
	}

	public synchronized void send(byte[] out) {
		// 检查是否已经连接成功
		ThreadTalk r; // 申明一个临时的，使用同步，避免出现不必要的麻烦
		// The state check and the copy of mThreadTalk happen together, so a non-null talk thread
		// is used only while the state is STATE_TALKING.
		synchronized (this) {
			if (mState != STATE_TALKING)
				return;
			r = mThreadTalk; // 传值一个引用
		}
		// 执行写缓冲
		r.write(out);
	}

	public synchronized void openAccept(String n, UUID u) {
		name = n == null ? "BluetoothChat" : n;
		uuid = u == null ? UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
				: u;
		redo_Tag = REDO_ACCPET;
		redo_device = null;
		// Old threads are cancelled before the new listener is built, so a previous server socket
		// or link is closed first.
		closeOldAccept();
		closeOldConnect();
		closeOldTalk();
		// The ThreadAccept constructor opens the server socket right here, using name and uuid, so
		// those two must be assigned above it.
		mThreadAccept = new ThreadAccept();
		setState(STATE_ACCEPT);
		mThreadAccept.start();
	}

	public synchronized void connectTo(BluetoothDevice device, UUID u) {
		redo_Tag = REDO_CONNECT;
		redo_device = device;
		uuid = u == null ? UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
				: u;
		closeOldAccept();
		closeOldConnect();
		closeOldTalk();
		// this.uuid is passed after the null check has replaced a missing UUID with the fixed
		// default.
		mThreadConnect = new ThreadConnect(device, this.uuid);
		setState(STATE_CONNET);
		mThreadConnect.start();
	}

	/**
	 * Called with the service locked. A talk thread already running is cancelled before the new
	 * one starts.
	 */
	private synchronized void toTalk(BluetoothSocket socket,
			BluetoothDevice device) {
		closeOldTalk();
		mThreadTalk = new ThreadTalk(socket);
		mThreadTalk.start();
		Message msg = mHandler.obtainMessage(MYBluetooth.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(MYBluetooth.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		// STATE_TALKING is set last, so send accepts data only once mThreadTalk exists.
		// ThreadAccept's loop also stops on this state.
		setState(STATE_TALKING);
	}

	/**
	 * 重新连接
	 */
	public void redo() {
		// A connect request is repeated only if its device was recorded; with REDO_CONNECT and no
		// device, nothing happens.
		if (redo_Tag == REDO_CONNECT && redo_device != null) {
			connectTo(redo_device, uuid);
		} else if (redo_Tag == REDO_ACCPET) {
			openAccept(name, uuid);
		}
	}

	private synchronized void closeOldAccept() {
		if (mThreadAccept != null) {
			mThreadAccept.cancel();
			mThreadAccept = null;
		}
	}

	private synchronized void closeOldConnect() {
		if (mThreadConnect != null) {
			mThreadConnect.cancel();
			mThreadConnect = null;
		}
	}

	private synchronized void closeOldTalk() {
		if (mThreadTalk != null) {
			mThreadTalk.cancel();
			mThreadTalk = null;
		}
	}

	private void toastShow(String str) {
		Message msg = mHandler.obtainMessage(MYBluetooth.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(MYBluetooth.TOAST, str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * mState is left unchanged. A running talk thread sees its socket close and then reports
	 * STATE_TALK_LOST itself.
	 */
	public void stop() {
		if (mThreadTalk != null) {
			mThreadTalk.cancel();
			mThreadTalk = null;
		}
		if (mThreadAccept != null) {
			mThreadAccept.cancel();
			mThreadAccept = null;
		}
		if (mThreadConnect != null) {
			mThreadConnect.cancel();
			mThreadConnect = null;
		}
	}

	public class ThreadAccept extends Thread {

		BluetoothServerSocket mServerSocket = null;

		public ThreadAccept() {
			BluetoothServerSocket tmp = null;
			try {
				// This fails when Bluetooth is off. mServerSocket then stays null, the loop never
				// runs, and run reports STATE_ACCEPT_FAILED.
				tmp = mAdapter.listenUsingRfcommWithServiceRecord(name, uuid);
			} catch (IOException e) {
				e.printStackTrace();
				toastShow("请打开蓝牙再进行操作！");
			}
			mServerSocket = tmp;
		}

		@Override
		public void run() {
			setName("ThreadAccept");
			BluetoothSocket socket = null;

			// accept blocks until a peer arrives. Closing the server socket through cancel makes
			// it throw, which reports STATE_ACCEPT_FAILED and leaves the loop.
			while (mState != STATE_TALKING && mServerSocket != null) {
				try {
					socket = mServerSocket.accept();
				} catch (IOException e) {
					setState(STATE_ACCEPT_FAILED);
					break;
				}

				if (socket != null) {
					// The lock keeps the state check and toTalk together against a concurrent
					// openAccept or connectTo.
					synchronized (ChatService.this) {
						switch (mState) {
						case STATE_ACCEPT:
						case STATE_CONNET:
						case STATE_NONE:
						case STATE_TALK_LOST:// 重新连接
						case STATE_CONNET_FAILED: // 重新连接
							toTalk(socket, socket.getRemoteDevice());
							break;
						// When already talking or failed, the extra socket is closed so it does
						// not stay open.
						case STATE_ACCEPT_FAILED:
						case STATE_TALKING:
							try {
								socket.close();
							} catch (IOException e) {
								Log.e(TAG, "Could not close unwanted socket", e);
							}
							break;
						}
					}
				}
			}
			if (mServerSocket == null) {
				setState(STATE_ACCEPT_FAILED);
			}
			// The server socket is closed once the loop ends, so each openAccept serves one link.
			cancel();
		}

		public void cancel() {
			try {
				if (mServerSocket != null)
					mServerSocket.close();
			} catch (Exception e) {
			}
		}
	}

	private class ThreadConnect extends Thread {
		BluetoothSocket socket = null;
		private BluetoothDevice mDevice;

		@SuppressLint("NewApi")
		public ThreadConnect(BluetoothDevice device, UUID uuid) {
			mDevice = device;
			socket = null;
			BluetoothSocket tempSocket = null;
			try {
				// From API level 10 an insecure RFCOMM socket is used, which does not need an
				// authenticated link.
				if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					tempSocket = mDevice
							.createInsecureRfcommSocketToServiceRecord(uuid);
				} else {
					tempSocket = mDevice.createRfcommSocketToServiceRecord(uuid);
				}
			} catch (IOException e) {
				toastShow("初次连接设备[" + mDevice.getName() + "]失败");
			}

			// If creation failed, socket stays null and run reports STATE_CONNET_FAILED without
			// dialing.
			socket = tempSocket;
		}

		@Override
		public void run() {
			setName("ThreadConnect");
			// 连接之前先配对，不然会出问题
			try {
				// An unbonded device is asked to pair through reflection. Any failure is ignored
				// and the connect is tried anyway.
				if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
					Method createBond = BluetoothDevice.class
							.getMethod("createBond");
					createBond.invoke(mDevice);
				}

			} catch (Exception e) {
			}

			// 连接前先停止搜索设备
			mAdapter.cancelDiscovery();
			try {
				if (socket != null) {
					// connect blocks until the link is up or throws IOException.
					socket.connect();
					toTalk(socket, mDevice);
				} else {
					setState(STATE_CONNET_FAILED);
					toastShow("未建立与设备：" + mDevice.getName() + "的连接");
				}
			} catch (IOException e) {
				cancel();
				setState(STATE_CONNET_FAILED);
				toastShow("无法连接设备：" + mDevice.getName());
			}
			synchronized (ChatService.this) {
				// mThreadConnect is cleared only if a newer connectTo has not already replaced it.
				if (mThreadConnect == this)
					mThreadConnect = null;
			}
		}

		public void cancel() {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			}
		}

	}

	public class ThreadTalk extends Thread {
		private final BluetoothSocket mSocket;
		private final InputStream mIn; // 收数据流
		private final OutputStream mOut; // 发数据流
		private boolean isRun = false;

		public ThreadTalk(BluetoothSocket socket) {
			mSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// 获取发送或者接收的数据流
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}
			mIn = tmpIn;
			mOut = tmpOut;
			isRun = true;
		}

		@Override
		public void run() {
			setName("ThreadTalk");
			int bytes;

			while (isRun && mIn != null) {
				try {
					// A fresh buffer is allocated for each read because the array travels to the
					// handler as msg.obj. Reusing it would overwrite data the handler has not read
					// yet.
					byte[] buffer = new byte[1024];
					bytes = mIn.read(buffer);
					mHandler.obtainMessage(MYBluetooth.MESSAGE_READ, bytes, -1,
							buffer).sendToTarget();
				} catch (Exception e) {
					break;
				}
			}
			// Any exit, including cancel, is reported as a lost link.
			setState(STATE_TALK_LOST);
			toastShow("连接被中断!");
		}

		/**
		 * Runs on the caller's thread. On success the same buffer is echoed as MESSAGE_WRITE; a
		 * failure is only logged.
		 */
		public void write(byte[] buffer) {
			try {
				mOut.write(buffer);
				mHandler.obtainMessage(MYBluetooth.MESSAGE_WRITE, -1, -1, buffer)
						.sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		public void cancel() {
			try {
				isRun = false;
				if (mSocket != null)
					mSocket.close();
			} catch (IOException e) {
			}
		}

	}
}
