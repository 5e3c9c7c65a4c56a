package com.valdanix.das.core;

public interface IServer {

    /**
     * Starts listening for devices and returns once the server is bound.
     */
    void start();
}
