/*
 * Delivers android.os.Message objects to registered listeners, held weakly so registration alone
 * does not keep a listener alive. A default instance and any number of numbered channels are
 * created on first request, each with its own pool. Sends iterate a copy of the listener set, and
 * delayed sends go through a Handler that later calls sendMessage. buildMessage puts its first int
 * in arg1, its second in arg2 and the payload in obj.
 */
package fr.teltaria.lib.utils;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Simple messaging bus using Message as message.
 * The activity or fragment listens to the bus using the onBusMessage callback.
 */

public class Bus {

    /**
     * Only the weak keys matter; the value just makes the map usable as a set.
     */
    private final Map<BusListener, Bus> pool = new WeakHashMap<BusListener, Bus>(10);
    private static Bus instance;
    private static Map<Integer, Bus> channels;

    public interface BusListener {
        Message onBusMessage(Message message);
    }

    private Bus() {
    }

    public void registerListener(BusListener l) {
        pool.put(l, this);
    }

    public void unregisterListener(BusListener l) {
        pool.remove(l);
    }

    public static Bus get() {
        if (instance == null) {
            instance = new Bus();
        }

        return instance;
    }

    /**
     * Each channel number gets its own Bus, separate from the default instance and from other
     * channels.
     */
    public static Bus get(int channel) {
        if (channels == null) {
            channels = new HashMap<Integer, Bus>();
        }
        Bus bus = channels.get(channel);
        if (bus == null) {
            bus = new Bus();
            channels.put(channel, bus);
        }

        return bus;
    }

    public static Message buildMessage(int targetId, int msgId, Object data) {
        Message m = new Message();
        m.arg1 = targetId;
        m.arg2 = msgId;
        m.obj = data;

        return m;
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds the Bus, and delayed messages are delivered on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bus.this.sendMessage(msg);
        }
    };

    /**
     * Delivered later through handleMessage and sendMessage, so only listeners registered at
     * delivery time receive it.
     */
    public void sendMessageDelay(Message message, long delay) {
        handler.sendMessageDelayed(message, delay);
    }

    @SuppressLint("NewApi")
    public void sendMessage(Message message) {
        // Iterating a copy lets a listener register or unregister while a message is delivered
        // without a ConcurrentModificationException.
        Set<Bus.BusListener> listeners = new HashSet<Bus.BusListener>(pool.keySet());
        Iterator<BusListener> itListener = listeners.iterator();
        while (itListener.hasNext()) {
            Bus.BusListener listener = itListener.next();
            if (listener != null) {
                // dont send if the fragment is not attached to an Activity
                if (!(listener instanceof Fragment) || ((Fragment) listener).getActivity() != null) {
                    // Framework Fragments with no Activity are skipped; any other listener is
                    // called, and its reply is ignored.
                    listener.onBusMessage(message);
                }
            }
        }
    }

    /**
     * Same delivery as sendMessage, but the attachment check uses the support-library Fragment
     * class.
     */
    public void sendMessageCompat(Message message) {
        Set<Bus.BusListener> listeners = new HashSet<Bus.BusListener>(pool.keySet());
        Iterator<BusListener> itListener = listeners.iterator();
        while (itListener.hasNext()) {
            Bus.BusListener listener = itListener.next();
            if (listener != null) {
                // dont send if the fragment is not attached to an Activity
                if (!(listener instanceof android.support.v4.app.Fragment) || ((android.support.v4.app.Fragment) listener).getActivity() != null) {
                    listener.onBusMessage(message);
                }
            }
        }
    }

    /**
     * Send message on a specific class clazz;
     */
    @SuppressLint("NewApi")
    public Message sendMessageOnClazz(Message message, Class clazz) {
        Message response = null;
        Set<Bus.BusListener> listeners = new HashSet<Bus.BusListener>(pool.keySet());
        Iterator<Bus.BusListener> itListener = listeners.iterator();
        while (itListener.hasNext()) {
            Bus.BusListener listener = itListener.next();
            // Detached framework Fragments are skipped before the class filter is applied.
            if (listener instanceof Fragment && ((Fragment) listener).getActivity() == null) {
                continue;
            } else if (listener != null && clazz.isInstance(listener)) {
                Message responseTemp = listener.onBusMessage(message);
                // Every matching listener is called, but only the first non-null reply is kept, in
                // HashSet order, which is not specified.
                if (response == null) {
                    response = responseTemp;
                }
            }
        }

        return response;
    }

    public void sendMessage(int msgId) {
        // msgId goes into arg1 and 0 into arg2.
        sendMessage(Bus.buildMessage(msgId, 0, null));
    }

    public void sendMessage(int msgId, int actionId) {
        sendMessage(Bus.buildMessage(msgId, actionId, null));
    }

    public void sendMessage(int msgId, int actionId, Object data) {
        sendMessage(Bus.buildMessage(msgId, actionId, data));
    }

    public void sendMessageCompat(int msgId, int actionId, Object data) {
        sendMessageCompat(Bus.buildMessage(msgId, actionId, data));
    }

    public Message sendMessageOnClazz(int msgId, Class clazz) {
        Message response = sendMessageOnClazz(Bus.buildMessage(msgId, 0, null), clazz);

        return response;
    }
}
