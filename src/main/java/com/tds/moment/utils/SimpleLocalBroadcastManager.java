/*
 * Holds a single process-wide receiver slot. Registering replaces any earlier receiver rather than
 * adding another, and sending calls the receiver synchronously or does nothing when none is
 * registered.
 */
package com.tds.moment.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-process event bus with one receiver; a broadcast reaches it at once on the sender's
 * thread.
 */
public class SimpleLocalBroadcastManager {
    public interface BroadcastReceiver {
        void onReceive(String action, Map<String, String> data);
    }

    private static final SimpleLocalBroadcastManager INSTANCE = new SimpleLocalBroadcastManager();

    private BroadcastReceiver receiver;

    public static SimpleLocalBroadcastManager getInstance() {
        return INSTANCE;
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        receiver = null;
    }

    public void sendBroadcast(String action) {
        // The one-argument form passes an empty mutable map, so receivers never get null data from
        // it.
        sendBroadcast(action, new HashMap<String, String>());
    }

    public void sendBroadcast(String action, Map<String, String> data) {
        // The field is read once into a local, so an unregister between the null check and the
        // call cannot leave a null receiver to be called.
        BroadcastReceiver current = receiver;
        if (current != null) {
            current.onReceive(action, data);
        }
    }
}
