/*
 * Node settings from Spring properties: the TCP port devices connect to, the node id that
 * DownlinkReceiver also uses as its consumer group, and the Kafka bootstrap servers.
 */
package com.valdanix.das;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DasConfig {

    @Value("${das.port}")
    private int port;

    @Value("${das.node-id}")
    private String dasNodeId;

    @Value("${kafka.bootstrap.servers}")
    private String kafkaServers;

    public int getPort() {
        return port;
    }

    public String getDasNodeId() {
        return dasNodeId;
    }

    public String getKafkaServers() {
        return kafkaServers;
    }
}
