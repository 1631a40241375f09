/*
 * Subclasses turn outgoing objects into strings in packData and reply strings back into objects in
 * parseData. application stays null until setApplication is called.
 */
package com.LansaLix.plugins.MLMsgPush.xmpp.protocals;

import android.app.Application;

/**
 * 请求协议: 把要发送的对象打包成字符串, 把服务器的回复解析成对象.
 */
public abstract class AbstractAppProtocal {
    protected Application application;

    public void setApplication(Application application) {
        this.application = application;
    }

    public abstract String packData(Object obj);

    public abstract Object parseData(String data);
}
