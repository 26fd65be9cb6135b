/*
 * Measures TCP connect latency to a host off the main thread and reports one summary back on the
 * main thread. start builds a probe and hands probe to a background thread. probe resolves the
 * host, times a series of connects through connectWithTimeout, and then either posts an error
 * result or passes the timings to computeStats. The cancelled flag, set by cancel, is read between
 * attempts and copied into whichever result is posted. Each return path in probe posts one
 * ProbeResult to the listener.
 */
package com.ixlevik.air.app.wifi;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.diagnostics.ping.logging.ProbeLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class LatencyProbe {

    /**
     * Set by cancel; it stops further attempts and skips the padding sleep, but nothing here
     * interrupts a connect already in progress.
     */
    private boolean cancelled;
    /**
     * Per-connect timeout in ms handed to Socket.connect; the constructor always replaces this
     * default.
     */
    private int timeoutMs = 30000;

    private final int port;
    private final String host;
    private final int attempts;

    private final ProbeListener listener;
    private ProbeLogger logger;

    /**
     * Opens and closes a socket only to time the handshake; no data is sent. A failed connect is
     * rethrown so probe can classify it. A failure on close is only printed, so a completed
     * handshake still counts as success.
     */
    private void connectWithTimeout(final InetSocketAddress socketAddress, final int timeoutMs) throws IOException {
        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(socketAddress, timeoutMs);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (socket != null)
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    private void probe() {
        InetAddress[] addresses;

        try {
            addresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            logger.log("Unknown host: " + host);

            // Code -4 with an empty host and zero counts marks a name that did not resolve.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onProbeComplete(new ProbeResult(-4, "", 0, 0, 0,
                            0, 0, 0, cancelled));
                }
            });

            return;
        }

        // Only the first resolved address is probed, and this local hides the host field, so every
        // later result carries the numeric address.
        String host = addresses[0].getHostAddress();
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);

        logger.log("connect to " + host + ":" + port);

        int[] timings = new int[attempts];
        final String errorHost = host;
        int failureCount = 0;
        // Holds the index of the last attempt that ran. It stays -1 if attempts is zero or the
        // probe was cancelled before the first attempt.
        int maxAttempts = -1;

        for (int i = 0; i < attempts && !cancelled; i++) {
            long time = System.currentTimeMillis();
            int code;

            try {
                connectWithTimeout(socketAddress, timeoutMs);
            } catch (IOException e) {
                e.printStackTrace();
                logger.log(e.getMessage());

                // Any connect failure is -2, narrowed to -3 when the connect timed out.
                code = -2;
                if (e instanceof SocketTimeoutException)
                    code = -3;

                // Only a failure on the very first attempt ends the run, with that code and counts
                // of 1. Later failures are counted, and their elapsed time still goes into timings
                // and the stats.
                if (i == 0) {
                    final int errorCode = code;
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProbeComplete(new ProbeResult(errorCode, errorHost, 0, 0, 0,
                                    0, 1, 1, cancelled));
                        }
                    });
                    return;
                }

                ++failureCount;
            }

            int timeTaken = (int) (System.currentTimeMillis() - time);
            timings[i] = timeTaken;

            // Pads each attempt to at least 100 ms; for example, a 30 ms connect is followed by a
            // 70 ms sleep. Attempts that take 100 ms or more, or are measured as 0 ms, skip the
            // sleep.
            try {
                if (!cancelled)
                    if (100 > timeTaken && timeTaken > 0)
                        Thread.sleep(100 - timeTaken);
            } catch (Exception e) {
                e.printStackTrace();
            }

            maxAttempts = i;
        }

        // Reached only when no attempt ran at all, that is zero attempts or a cancel before the
        // first one.
        if (maxAttempts == -1) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onProbeComplete(new ProbeResult(-1, errorHost, 0, 0, 0,
                            0, 0, 0, cancelled));
                }
            });
            return;
        }

        final ProbeResult result = computeStats(timings, maxAttempts, host, failureCount);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onProbeComplete(result);
            }
        });
    }

    /**
     * Summarises timings[0..maxAttempts] inclusive, where maxAttempts is the last index filled.
     * For timings 40, 60, 50 and maxAttempts 2 it gives min 40, max 60, count 3 and average 150 /
     * 3 = 50 by integer division. Jitter is always reported as 0.
     */
    private ProbeResult computeStats(final int[] timings, int maxAttempts, String host, int errorCount) {
        // The first sample replaces this starting minimum unless it exceeds 1000000 ms.
        int minMs = 1000000;
        int maxMs = 0;
        int total = 0;

        for (int i = 0; i <= maxAttempts; i++) {
            int ms = timings[i];
            if (ms > maxMs)
                maxMs = ms;
            if (ms < minMs)
                minMs = ms;
            total += ms;
        }

        int avgMs = total / (maxAttempts + 1);

        int count = maxAttempts + 1;

        ProbeResult result = new ProbeResult(0, host, maxMs, minMs, avgMs,
                0, count, errorCount, cancelled);

        return result;
    }

    private LatencyProbe(String host, int port, final int attempts, int timeoutMs, ProbeLogger logger, ProbeListener listener) {
        this.host = host;
        this.port = port;
        this.attempts = attempts;
        this.listener = listener;
        this.logger = logger;
        this.timeoutMs = timeoutMs;
    }

    /**
     * AsyncTask.execute queues the runnable on AsyncTask's default serial executor, so a probe can
     * wait behind other AsyncTask work. Below Honeycomb it gets its own thread.
     */
    static void runInBackground(final Runnable r) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AsyncTask.execute(r);
        } else {
            new Thread(r).start();
        }
    }

    /**
     * Posts to the main looper, so the listener always runs on the UI thread whichever thread
     * calls this.
     */
    static void runOnMainThread(Runnable r) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    /**
     * Returns at once. The returned instance is only useful for cancel, since results arrive
     * through the listener.
     */
    public static LatencyProbe start(final String host, final int port, final int attempts,
                                     int timeoutMs, ProbeLogger logger, ProbeListener listener) {
        final LatencyProbe probe = new LatencyProbe(host, port, attempts, timeoutMs, logger, listener);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                probe.probe();
            }
        });

        return probe;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Immutable summary of one run. The constructor takes maxMs before minMs, so argument order
     * matters at every call site.
     */
    public static final class ProbeResult {

        // Error code, != 0 only if no data at all could be obtained.
        public final int code;

        // Empty string if the host could not be resolved
        public final String host;

        // Timings in milliseconds, 0 if no successful data
        public final int minMs;
        public final int avgMs;
        public final int maxMs;
        public final int jitter;

        public final int sampleCount;
        /**
         * Counts failed attempts after the first; a result for a first-attempt failure reports 1.
         */
        public final int failureCount;

        // true if cancel() was called
        public final boolean cancelled;

        public ProbeResult(int code, String host, int maxMs, int minMs, int avgMs,
                           int jitter, int sampleCount, int failureCount, boolean cancelled) {
            this.code = code;
            this.host = host;
            this.maxMs = maxMs;
            this.minMs = minMs;
            this.avgMs = avgMs;
            this.jitter = jitter;
            this.sampleCount = sampleCount;
            this.failureCount = failureCount;
            this.cancelled = cancelled;
        }
    }

    public interface ProbeListener {

        void onProbeComplete(ProbeResult result);
    }
}
