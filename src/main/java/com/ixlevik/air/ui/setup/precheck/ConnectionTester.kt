/*
 * Holds shared test settings in a single object: attempts and retries change through their setters
 * until resetState puts back 3 and 0. checkPort blocks the calling thread while it opens plain
 * sockets, and startProbe hands the same attempt count and timeout to a LatencyProbe whose log
 * lines go to Logger.
 */
package com.ixlevik.air.ui.setup.precheck

import android.content.Context
import app.transmit.Logger
import com.diagnostics.ping.logging.ProbeLogger
import com.ixlevik.air.app.wifi.LatencyProbe
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Tests whether the app's servers can be reached from the current network before a device is
 * set up: web ports by a plain TCP connect, device ports by a latency probe.
 */
object ConnectionTester {

    private const val DEFAULT_ATTEMPTS = 3
    private const val DEFAULT_RETRIES = 0
    /**
     * Both a socket connect and the probe give up after this many milliseconds.
     */
    private const val TIMEOUT_MS = 5000

    private var attempts = DEFAULT_ATTEMPTS
    private var retries = DEFAULT_RETRIES

    /** Which device servers the user's devices are paired with. */
    enum class ServerRegion { ASIA, EU, BOTH, NONE }

    /**
     * One server port to test. The label names the port in reports; it defaults to the port number.
     */
    class PortCheck @JvmOverloads constructor(val port: Int, val host: String, val label: String = "$port") {

        enum class PortStatus { OPEN, BLOCKED }

        /** Null until the check has reported. */
        var status: PortStatus? = null

        val description: String
            get() = "$host:$port"
    }

    interface ResultCallback {
        fun onResult(success: Boolean)
    }

    /** Connection attempts of one round of checkPort. */
    fun setAttempts(attempts: Int) {
        this.attempts = attempts
    }

    /** Rounds that checkPort repeats after a failed one. */
    fun setRetries(retries: Int) {
        this.retries = retries
    }

    /** Back to the default attempts and retries before a new test run. */
    fun resetState(context: Context) {
        attempts = DEFAULT_ATTEMPTS
        retries = DEFAULT_RETRIES
        Logger.debug(context, "connection tester reset")
    }

    /**
     * Connects to the check's host and port on the calling thread and reports whether any attempt
     * got through.
     */
    fun checkPort(context: Context, check: PortCheck, callback: ResultCallback) {
        // Runs (retries + 1) × attempts connects and stops at the first success: with 3 attempts
        // and 0 retries that is at most 3 tries of up to 5 s each, about 15 s. Zero attempts, or
        // negative retries, report false at once.
        for (round in 0..retries) {
            for (attempt in 0 until attempts) {
                if (connect(check)) {
                    callback.onResult(true)
                    return
                }
            }
        }
        Logger.debug(context, "port blocked: ${check.description}")
        callback.onResult(false)
    }

    /** Starts a latency probe of the check's host and port; its result reaches the listener. */
    fun startProbe(check: PortCheck, listener: LatencyProbe.ProbeListener): LatencyProbe {
        val logger = ProbeLogger { message -> Logger.verbose(ConnectionTester, message) }
        return LatencyProbe.start(check.host, check.port, attempts, TIMEOUT_MS, logger, listener)
    }

    private fun connect(check: PortCheck): Boolean {
        return try {
            // use closes the socket as soon as the connect returns; only whether it connected is
            // kept.
            Socket().use { it.connect(InetSocketAddress(check.host, check.port), TIMEOUT_MS) }
            true
        } catch (e: IOException) {
            // Any IOException, including a connect timeout or a host that cannot be resolved,
            // counts as a failed attempt.
            false
        }
    }
}
