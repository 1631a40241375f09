/*
 * UDP plugin that sends MYData payloads to one host and port and reports each datagram it
 * receives. The constructor opens a socket bound to the destination port number and starts a
 * thread that receives datagrams until that socket closes. Each payload goes to the activity as
 * MYData through callback with code 0. socketUdpSendData looks up mDstName on every send.
 * onPluginDestroy closes both sockets, which ends the thread.
 */
package com.LansaLix.plugins.MLSocket;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLData.MYData;
import com.LansaLix.utils.MLLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class MYSocketUdp implements MLPlugin {

	private DatagramSocket ds = null;
	private DatagramPacket dp = null;
	/**
	 * receive cuts off any datagram longer than 1000 bytes.
	 */
	private byte recvData[] = new byte[1000];
	DatagramSocket dataSocket = null;
	DatagramPacket dataRecvPacket = null;
	private int mDstPort;

	public MYSocketUdp(String dstName, int dstPort, final MLinkBaseActivity mctx) {
		super();
		this.mDstName = dstName;
		this.mDstPort = dstPort;
		// 接收端Socket只需设定监听的端口；发送时的数据包需指定目标地址和端口。
		try {
			ds = new DatagramSocket();
			// The local listening port is the same number as the destination port. If it is taken,
			// ds is closed and the constructor throws.
			dataSocket = new DatagramSocket(mDstPort);
			dataRecvPacket = new DatagramPacket(recvData, recvData.length);
		} catch (SocketException e) {
			e.printStackTrace();
			if (ds != null)
				ds.close();
			throw new IllegalStateException(e);
		}

		// Receive loop on a background thread; IOExceptions are printed and the loop goes on until
		// the socket is closed.
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				while (!dataSocket.isClosed()) {
					try {
						dataSocket.receive(dataRecvPacket);
						// The trimmed text is only used for the log line.
						String strMsg = new String(dataRecvPacket.getData()).trim();
						MLLog.i(dataRecvPacket.getAddress().getHostAddress() + ":" + strMsg);
						// The copy keeps only the bytes received: a 5-byte datagram gives a 5-byte
						// array.
						MYData data = new MYData(Arrays.copyOf(recvData, dataRecvPacket.getLength()));
						// 回调之
						mctx.callback(MYSocketUdp.this, 0, new Object[] { data });
						// receive shrinks a packet's length to the size of the last datagram, so a
						// fresh packet restores the full 1000-byte capacity.
						recvData = new byte[1000];
						dataRecvPacket = new DatagramPacket(recvData, recvData.length);
					} catch (IOException e) {
						// After the socket is closed, receive throws; the loop test then sees the
						// socket closed and the thread exits.
						e.printStackTrace();
					}
				}
			}
		});
		mThread.start();
		mctx.mPluginList.add(this);
	}

	public void socketUdpSendData(MYData data) {

		InetAddress address = null;
		try {
			address = InetAddress.getByName(mDstName);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// An unresolvable host drops the send without telling the caller.
			return;
		}
		byte[] bytes = data.getBytes();
		DatagramPacket p = new DatagramPacket(bytes, bytes.length, address, mDstPort);
		try {

			// Sending through dataSocket makes the source port the same one the receive thread
			// listens on.
			dataSocket.send(p);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private Thread mThread;
	private String mDstName;

	@Override
	public int hashcode() {

		return this.hashCode();
	}

	@Override
	public void onPluginStart() {

	}

	@Override
	public void onPluginPause() {

	}

	@Override
	public void onPluginResume() {

	}

	@Override
	public void onPluginCreate() {

	}

	@Override
	public void onPluginDestroy() {
		// Closing dataSocket unblocks the pending receive and ends the loop.
		ds.close();
		dataSocket.close();
	}

}
