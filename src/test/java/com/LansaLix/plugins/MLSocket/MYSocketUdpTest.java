/*
 * Tests MYSocketUdp from Lua. A datagram sent to its own host and port comes back through
 * android_callback as MYData. The second test covers a busy port at construction, an unresolvable
 * host on send, and activity destroy stopping the receiver thread and releasing the port.
 * waitForTitle pumps the main looper until the title matches, because received data reaches Lua
 * through that looper.
 */
package com.LansaLix.plugins.MLSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class MYSocketUdpTest {

    @Test
    public void datagramSentToLocalhostComesBackToLuaAsMYData() throws Exception {
        int port;
        // Binding and then closing gives a free loopback port, which the plugin then binds and
        // sends to itself.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(
                "D = 'com.LansaLix.plugins.MLData.MYData'\n"
                + "udp = luajava.newInstance('com.LansaLix.plugins.MLSocket.MYSocketUdp', 'localhost', " + port + ", activity)\n"
                + "got = ''\n"
                + "function android_callback(h, code, data)\n"
                + "  got = got .. tostring(h == udp:hashcode()) .. ' ' .. code .. ' ' .. data:getByteLua() .. ';'\n"
                + "  activity:setTitle(got)\n"
                + "end\n"
                + "udp:socketUdpSendData(luajava.newInstance(D, '1,2,-1'))\n");
        // -1 comes back as 255: getByteLua prints bytes unsigned, each followed by a comma.
        String one = "true 0 1,2,255,;";
        waitForTitle(activity, one);
        activity.doLuaString("udp:socketUdpSendData(luajava.newInstance(D, '7'))");
        waitForTitle(activity, one + "true 0 7,;");
    }

    @Test
    public void busyPortFailsAtCreationUnknownHostSendsNothingAndDestroyFreesThePort() throws Exception {
        int port;
        MLinkBaseActivity activity;
        try (DatagramSocket busy = new DatagramSocket(0)) {
            port = busy.getLocalPort();
            // pcall catches the constructor's error, and "false" shows that construction failed on
            // the port busy still holds.
            activity = MLinkBaseActivityTest.start("U = 'com.LansaLix.plugins.MLSocket.MYSocketUdp'\n"
                    + "activity:setTitle(tostring(pcall(luajava.newInstance, U, 'localhost', " + port + ", activity)))\n");
            assertEquals("false", String.valueOf(activity.getTitle()));
        }
        // Once busy is closed the port is free; sending to a host that cannot be resolved raises
        // no Lua error, so pcall returns true.
        activity.doLuaString("udp = luajava.newInstance(U, 'no-such-host.invalid', " + port + ", activity)\n"
                + "local d = luajava.newInstance('com.LansaLix.plugins.MLData.MYData', '1')\n"
                + "activity:setTitle(tostring(pcall(udp.socketUdpSendData, udp, d)))\n");
        assertEquals("true", String.valueOf(activity.getTitle()));

        Field thread = MYSocketUdp.class.getDeclaredField("mThread");
        thread.setAccessible(true);
        // The plugin is the first entry in mPluginList, and its receiver thread is read by
        // reflection.
        Thread receiver = (Thread) thread.get(activity.mPluginList.get(0));
        // Destroy must end the thread within two seconds and release the port, otherwise binding
        // the port again fails.
        new Instrumentation().callActivityOnDestroy(activity);
        receiver.join(2000);
        assertFalse(receiver.isAlive());
        new DatagramSocket(port).close();
    }

    private static void waitForTitle(MLinkBaseActivity activity, String expected) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && !expected.equals(String.valueOf(activity.getTitle())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, String.valueOf(activity.getTitle()));
    }
}
