package com.rousen.service;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for the client library of the Rousen navigation app (map type 1), which is not
 * available here. It hands each message to the Rousen app by broadcast intent; replies would
 * come back through ReciveMessage, which callers override.
 */
public class RousenServiceConnect {
    public static final String PACKAGE = "com.rousen.app";
    public static final String ACTION_MESSAGE = "com.rousen.service.MESSAGE";
    public static final String EXTRA_WHAT = "WHAT";
    public static final String EXTRA_DATA = "DATA";

    private Context context;

    public RousenServiceConnect(Context context) {
        this.context = context.getApplicationContext();
    }

    public void ReciveMessage(int what, int arg, Object obj) {
    }

    public void SendMessage(int what, Object obj) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(PACKAGE);
        intent.putExtra(EXTRA_WHAT, what);
        intent.putExtra(EXTRA_DATA, (Serializable) obj);
        context.sendBroadcast(intent);
    }

    public void close() {
        context = null;
    }
}
