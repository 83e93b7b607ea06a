// Device stand-in for the AAC decoder library (stubs/, see README): there is no audio device
// here, so it reads the stream's bytes on a thread without decoding them.
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reports playerStarted once the first bytes arrive, on the reading thread; an error, or the end
 * of the stream (IllegalStateException), through playerException; and playerStopped at once
 * from stop(). One stream reads at a time.
 */
public class AACPlayer {

    private PlayerCallback callback;
    private Session session;

    private class Session extends Thread {
        final String url;
        volatile boolean stopped;
        volatile InputStream input;

        Session(String url) {
            super("aac-player");
            setDaemon(true);
            this.url = url;
        }

        @Override
        public void run() {
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                input = connection.getInputStream();
                byte[] buffer = new byte[4096];
                boolean started = false;
                for (int n; (n = input.read(buffer)) >= 0; ) {
                    if (stopped)
                        return;
                    // The bytes are only read, so the PCM feed, metadata and audio-track callbacks
                    // that the real player makes never come.
                    if (!started && n > 0) {
                        started = true;
                        callback.playerStarted();
                    }
                }
                if (!stopped)
                    callback.playerException(new IllegalStateException("end of stream " + url));
            } catch (IOException e) {
                if (!stopped)
                    callback.playerException(e);
            } finally {
                close();
                // a stream that ended by itself has nothing left to stop
                synchronized (AACPlayer.this) {
                    if (session == this)
                        session = null;
                }
            }
        }

        void close() {
            try {
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Both buffer capacities are ignored here, whereas the real player sizes its audio and decode
     * buffers from them.
     */
    public AACPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.callback = callback;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public synchronized void playAsync(String url) {
        stop();
        session = new Session(url);
        session.start();
    }

    /**
     * perf, the share of time spent decoding, is 0: nothing is decoded.
     */
    public synchronized void stop() {
        if (session == null)
            return;
        session.stopped = true;
        session.close();
        session = null;
        callback.playerStopped(0);
    }
}
