/*
 * Callbacks that report a lost, established, or pending network connection.
 */
package com.xyz.setringtone.netConnectivity;

public interface NetworkMonitorListener {
    void connectionLost();
    void connectionEstablished();
    void connectionCheckInProgress();
}
