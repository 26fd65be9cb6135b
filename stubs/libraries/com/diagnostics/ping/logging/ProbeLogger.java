package com.diagnostics.ping.logging;

/**
 * Stand-in for the ProbeLogger of an outside ping-diagnostics library (no artifact is served):
 * where LatencyProbe writes its progress lines.
 */
public interface ProbeLogger {

    void log(String message);
}
