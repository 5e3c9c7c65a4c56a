/*
 * Consumes Kafka records from the topic assigned to device type A20SS and hands each record's
 * topic and string value to A20sService for parsing and dispatch. The broker list and consumer
 * group come from the kafka.bootstrap.servers and kafka.group.id properties.
 */
package com.valdanix.a20s.data.service;

import com.valdanix.dms.KDmsTopics;
import com.valdanix.util.kafka.consumer.AbstractKafkaReceiver;
import com.valdanix.util.kafka.consumer.ReceiverConfig;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class A20sReceiver extends AbstractKafkaReceiver {

    @Autowired
    private A20sService a20sService;
    @Value("${kafka.bootstrap.servers}")
    private String brokers;
    @Value("${kafka.group.id}")
    private String groupId;

    @Override
    @SuppressWarnings("unchecked")
    protected void subscribe(KafkaConsumer<String, String> consumer) {
        // The topic name is looked up by device type, so only the A20SS device stream is read; the
        // consumer passed in is not used here.
        String topic = KDmsTopics.getTopicByDeviceType("A20SS");
        subscribeTopics(topic);
    }

    @Override
    protected void config(ReceiverConfig config) {
        config.setKafkaServers(brokers);
        config.setGroupId(groupId);
    }

    @Override
    public void process(ConsumerRecord<String, String> record) {
        String topic = record.topic();
        String value = record.value();
        // There is no catch here, so any exception from the service propagates out of process.
        a20sService.handleMessage(topic, value);
    }
}
