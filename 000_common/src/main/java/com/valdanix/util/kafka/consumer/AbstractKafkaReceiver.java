/*
 * A Spring bean base that, once its properties are set, runs a Kafka consumer of string keys and
 * values on its own thread, named after the concrete class. Subclasses fill the servers and group
 * id in config, choose topics in subscribe and handle each record in process. The order is fixed:
 * config runs on the Spring thread, then the poll thread builds the consumer, calls subscribe and
 * polls forever.
 */
package com.valdanix.util.kafka.consumer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Once the bean is ready, consumes the topics that subscribe names on a thread of its own and hands
 * each record to process.
 */
public abstract class AbstractKafkaReceiver implements InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractKafkaReceiver.class);

    /**
     * Set on the poll thread just before subscribe, so subscribeTopics works only when called from
     * subscribe; earlier it throws NullPointerException.
     */
    private KafkaConsumer<String, String> consumer;

    protected abstract void config(ReceiverConfig config);

    protected abstract void subscribe(KafkaConsumer<String, String> consumer);

    public abstract void process(ConsumerRecord<String, String> record);

    protected void subscribeTopics(String... topics) {
        consumer.subscribe(Arrays.asList(topics));
    }

    @Override
    public void afterPropertiesSet() {
        ReceiverConfig config = new ReceiverConfig();
        config(config);
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, config.getKafkaServers());
        props.put(ConsumerConfig.GROUP_ID_CONFIG, config.getGroupId());
        // A group with no committed offsets starts from the oldest records rather than only new
        // ones.
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        new Thread(() -> poll(props), getClass().getSimpleName()).start();
    }

    private void poll(Properties props) {
        consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
        subscribe(consumer);
        while (true) {
            for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                // A failing record is logged and skipped, so it does not stop the loop.
                try {
                    process(record);
                } catch (Exception e) {
                    LOGGER.error("failed to process record from {}: {}", record.topic(), e.toString(), e);
                }
            }
        }
    }
}
