/*
 * Keeps two links between a device id and its channel: an attribute on the channel, and a
 * process-wide map from id to channel that MsgSender uses to reach a device.
 */
package com.valdanix.das;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds a device id to the channel its device is connected on.
 */
public class NettyUtil {

    private static final AttributeKey<String> CLIENT_ID = AttributeKey.valueOf("clientId");

    private static final Map<String, Channel> CHANNELS = new ConcurrentHashMap<>();

    public static String getClientId(Channel channel) {
        return channel.attr(CLIENT_ID).get();
    }

    public static String getChannelRemoteIP(Channel channel) {
        return ((InetSocketAddress) channel.remoteAddress()).getAddress().getHostAddress();
    }

    public static void bind(String clientId, Channel channel) {
        channel.attr(CLIENT_ID).set(clientId);
        // A later bind for the same id replaces the earlier channel in the map.
        CHANNELS.put(clientId, channel);
    }

    public static void unbind(Channel channel) {
        String clientId = getClientId(channel);
        if (clientId != null) {
            // Removes only if the map still holds this channel, so closing an old channel does not
            // drop a newer one bound under the same id.
            CHANNELS.remove(clientId, channel);
        }
    }

    public static Channel getChannel(String clientId) {
        return CHANNELS.get(clientId);
    }
}
