/*
 * Consumes the down topic for A20SS devices and hands each record, parsed from JSON into a
 * DeviceMsg, to MsgSender, which writes it to the target device's channel when that device is
 * connected here.
 */
package com.valdanix.a20s.das;

import com.alibaba.fastjson.JSON;
import com.valdanix.das.DasConfig;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.dms.KDmsTopics;
import com.valdanix.util.kafka.consumer.AbstractKafkaReceiver;
import com.valdanix.util.kafka.consumer.ReceiverConfig;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Cloud commands for A20S devices, from the DMS, written to the devices connected to this node.
 */
@Component
public class DownlinkReceiver extends AbstractKafkaReceiver {

    @Autowired
    private DasConfig dasConfig;
    @Autowired
    private MsgSender msgSender;

    @Override
    protected void subscribe(KafkaConsumer<String, String> consumer) {
        subscribeTopics(KDmsTopics.getDownTopicByDeviceType("A20SS"));
    }

    @Override
    protected void config(ReceiverConfig config) {
        config.setKafkaServers(dasConfig.getKafkaServers());
        // Using the node id as group id puts each DAS node in a group of its own, so every node
        // receives every command and drops those for devices not connected to it.
        config.setGroupId(dasConfig.getDasNodeId());
    }

    @Override
    public void process(ConsumerRecord<String, String> record) {
        msgSender.sendMsg(JSON.parseObject(record.value(), DeviceMsg.class));
    }
}
