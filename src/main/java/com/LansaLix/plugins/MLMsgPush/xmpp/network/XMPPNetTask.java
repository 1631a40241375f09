/*
 * Sends one HTTP POST on a worker thread to a host and port kept in SharedPreferences, retrying on
 * exceptions, and reports success only as the string "0" to the subclass's onResponse. setIP and
 * getIP store and read that host, and connect() reads it through the Context given to setContext,
 * so setContext must be called before send(). The reply is decoded as UTF-8 and judged by its
 * top-level CODE field alone. Like NetTask, the constructing thread's Looper picks where results
 * run, and a static session cookie is reused by all XMPPNetTask instances.
 */
package com.LansaLix.plugins.MLMsgPush.xmpp.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.LansaLix.plugins.MLMsgPush.xmpp.jsonutil.Parse;
import com.LansaLix.plugins.MLMsgPush.xmpp.protocals.AbstractAppProtocal;
import com.LansaLix.utils.MLLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.DeflaterOutputStream;

public abstract class XMPPNetTask extends Thread {
    private static final String XMPSHAREPREFERENCE = "xmppregisterip";
    /**
     * Kept apart from NetTask's cookie, so the two task types never share a session.
     */
    private static String mSession = null;
    static int index = 0;
    /**
     * 设置注册IP
     */
    public static void setIP(Context context, String ip) {
        // A null ip is ignored and keeps the stored value; commit() writes to storage
        // synchronously before returning.
        if (ip != null) {
            SharedPreferences sp = context.getSharedPreferences(XMPSHAREPREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("registerIp", ip);
            editor.commit();
        }
    }

    /**
     * 获取注册IP
     */
    public static String getIP(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(XMPSHAREPREFERENCE, Context.MODE_PRIVATE);
        // Falls back to a fixed default host when nothing has been stored yet.
        return sp.getString("registerIp", "192.168.155.21:8080");
    }

    AbstractAppProtocal protocal;
    private Object obj;
    private String appURL;
    private Handler mHandler;
    private Context context;

    private boolean mConnectFinish = false;
    private volatile boolean mCanceled = false;

    public boolean isConnectFinish() {
        return mConnectFinish;
    }

    /**
     * The context is what connect() passes to getIP; with a null context, getIP returns null and
     * the URL host becomes the text "null".
     */
    public void setContext(Context context, Application application) {
        protocal.setApplication(application);
        this.context = context;
    }

    public XMPPNetTask(AbstractAppProtocal protocal, Object obj, String appURL) {
        this.protocal = protocal;
        this.obj = obj;
        this.appURL = appURL;
        Looper looper = Looper.myLooper();
        if (looper != null) {
            mHandler = new Handler();
        }
    }

    @Override
    public void run() {
        byte[] out_data;
        String pack_data = protocal.packData(obj);
        System.out.println("up Str:" + pack_data);

        out_data = pack_data.getBytes();
        byte[] in_data = null;
        int n = 0;

        while (in_data == null && !mCanceled) {
            try {
                in_data = connect(out_data);
                if (in_data == null)
                    break;
                System.out.println("out Data:" + new String(in_data));
            } catch (Exception e) {
                if (!mCanceled) {
                    MLLog.lua(Thread.currentThread().getId() + " : IOException. May be time out.");
                    n++;
                    // Shorter ramp than NetTask: the first two failures wait 1000 and 2000 ms, and
                    // every later failure waits 10000 ms.
                    long time = n < 3 ? n * 1000 : 10000;
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e1) {
                    }
                }
            }
        }
        mConnectFinish = true;
        if (in_data != null) {
            try {
                mResult = new String(in_data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Skipped when cancelled, since cancelTask already posted the handler.
        if (!mCanceled) {
            if (mHandler != null) {
                mHandler.post(mHandResult);
            } else {
                mHandResult.run();
            }
        }


    }

    private void handleErr(int respCode, String respMsg) {
        MLLog.lua("MsgPush request error: respCode:" + respCode + ",respMsg:" + respMsg);
    }

    /**
     * When cancelled or when no body arrived, it returns without calling onResponse.
     */
    private Runnable mHandResult = new Runnable() {
        @Override
        public void run() {
            if (mCanceled) {
                if (mHandler != null) {
                }
                return;
            }
            if (mResult == null) {
                MLLog.lua("HandResult:result is null");
                return;
            }
            try {
                // Parse errors or a missing CODE land in the catch and are reported as -1.
                int rtn_code = new Parse(mResult).popInt("CODE");
                if (rtn_code == 0) {
                    onResponse(XMPPNetTask.this, "0");
                } else {
                    // Any non-zero CODE is reported as 1, so the server's actual code is not
                    // passed on.
                    handleErr(1, retMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleErr(-1, "服务器返回数据出错！");
            } finally {
                if (mHandler != null) {

                }
            }
        }
    };

    String mResult;
    public String retCode = "";
    public String retMsg = "";

    private HttpURLConnection mCon;

    /**
     * Sets the flag before disconnecting, so the exception raised in the worker by the disconnect
     * is not followed by another retry.
     */
    public void cancelTask() {
        mCanceled = true;
        if (mCon != null)
            mCon.disconnect();
        if (mHandler != null)
            mHandler.post(mHandResult);
    }

    protected abstract void onResponse(XMPPNetTask task, Object obj);


    private byte[] connect(byte[] out_data) throws Exception {
        if (out_data == null)
            throw new NullPointerException();
        HttpURLConnection conn = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        byte[] in_data = null;
        try {
            URL url;
            try {
                String ip = getIP(context);
                url = new URL("http://" + ip + appURL);
            } catch (Exception e) {
                throw e;
            }
            try {
                MLLog.lua("host url:" + url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Connection", "application/octet-stream");
                conn.setConnectTimeout(1000 * 15);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "octet-stream");
                conn.setRequestProperty("Content-Length", out_data.length + "");
                if (mSession != null)
                    conn.addRequestProperty("cookie", mSession);
                mCon = conn;
                // 对out_data进行压缩
                boolean zip = false;
                if (zip) {
                    BufferedReader reader = null;
                    BufferedOutputStream output = null;
                    try {
                        reader = new BufferedReader(
                                new InputStreamReader(new ByteArrayInputStream(
                                        out_data), "UTF-8"));
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        output = new BufferedOutputStream(
                                new DeflaterOutputStream(out));
                        int c;
                        while ((c = reader.read()) != -1) {
                            output.write(String.valueOf((char) c).getBytes(
                                    "UTF-8"));
                        }
                        reader.close();
                        output.close();
                        out_data = out.toByteArray();
                    } catch (Exception e) {
                        MLLog.lua("MsgPush,network compress part error." + e.getMessage());
                        e.printStackTrace();
                    }
                }
                OutputStream output = conn.getOutputStream();
                if (null != output) {
                    output.write(out_data);
                    output.flush();
                    output.close();
                }
                int code = conn.getResponseCode();
                // 若返回200说明已与服务器链接上
                if (code == HttpURLConnection.HTTP_OK) {
                    in = conn.getInputStream();
                    // Only the first successful reply's cookie is kept; later set-cookie headers
                    // are ignored.
                    if (mSession == null)
                        mSession = conn.getHeaderField("set-cookie");
                    baos = new ByteArrayOutputStream();
                    int len;
                    while ((len = in.read()) != -1) {
                        baos.write(len);
                    }
                    in_data = baos.toByteArray();
                } else {
                    MLLog.lua("network,code:" + code);
                    handleErr(code, conn.getResponseMessage());
                }
            } catch (Exception e) {
                throw e;
            }
        } finally {
            // Always disconnects, so a retry never reuses the previous connection.
            if (conn != null)
                conn.disconnect();
            try {
                if (in != null)
                    in.close();
                if (baos != null)
                    baos.close();
            } catch (Exception e) {
            }
        }
        return in_data;
    }

    /**
     * Starts the thread; like NetTask, an instance can be sent only once.
     */
    public void send() {
        start();
    }
}
