/*
 * A DeviceMsg announcing a device's connection: whether it is connected, the id of the DAS node it
 * reached and the device's remote IP. AbsSimpleTcpServer binds the device's channel on seeing one,
 * then forwards it unchanged.
 */
package com.valdanix.das.msg;

/**
 * Tells the cloud that a device connected to a DAS node.
 */
public class DeviceConnectionMsg extends DeviceMsg {

    private boolean connected;
    private String dasNodeId;
    private String terminalIp;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getDasNodeId() {
        return dasNodeId;
    }

    public void setDasNodeId(String dasNodeId) {
        this.dasNodeId = dasNodeId;
    }

    public String getTerminalIp() {
        return terminalIp;
    }

    public void setTerminalIp(String terminalIp) {
        this.terminalIp = terminalIp;
    }
}
