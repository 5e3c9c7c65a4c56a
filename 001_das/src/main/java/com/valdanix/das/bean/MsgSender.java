/*
 * Routes each message by its target type: messages for the cloud go to Kafka on the up topic of
 * their source device type, all others to the channel NettyUtil holds for the target device id.
 * The producer is built once Spring has injected the config, so sendMsg must not run before that.
 */
package com.valdanix.das.bean;

import com.alibaba.fastjson.JSON;
import com.valdanix.das.DasConfig;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.das.simple.ISimpleMsgResolver;
import com.valdanix.dms.KDmsTopics;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Publishes a message for the cloud on its device type's topic, and writes a message for a device
 * to the channel that device is connected on.
 */
@Component
public class MsgSender implements InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(MsgSender.class);

    @Autowired
    private DasConfig dasConfig;

    @Autowired
    private ISimpleMsgResolver msgResolver;

    private KafkaProducer<String, String> producer;

    @Override
    public void afterPropertiesSet() {
        Properties props = new Properties();
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, dasConfig.getKafkaServers());
        producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
    }

    public void sendMsg(IMsg msg) {
        if (DeviceGuid.getCloudType().equals(msg.getTargetDeviceType())) {
            String topic = KDmsTopics.getTopicByDeviceType(msg.getSourceDeviceType());
            // Keyed by source device id, so under Kafka's default partitioning one device's
            // messages share a partition and keep their order. The cast throws ClassCastException
            // for an IMsg that is not a DeviceMsg.
            producer.send(new ProducerRecord<>(topic, msg.getSourceDeviceId(),
                JSON.toJSONString(new CacheMsgWrap((DeviceMsg) msg))));
            return;
        }
        Channel channel = NettyUtil.getChannel(msg.getTargetDeviceId());
        // A device connected to another node, or to none, has no channel here; the message is
        // logged and dropped.
        if (channel == null) {
            LOGGER.warn("device {} is not connected to this node, {} dropped", msg.getTargetDeviceId(), msg.getMsgCode());
            return;
        }
        // The resolver builds the frame; wrappedBuffer wraps its bytes without copying them.
        channel.writeAndFlush(Unpooled.wrappedBuffer(msgResolver.msgToBuf(msg)));
    }
}
