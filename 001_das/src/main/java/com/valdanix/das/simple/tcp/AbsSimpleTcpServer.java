/*
 * Runs the device-facing TCP server: each connection gets the subclass's frame decoder and a
 * FrameHandler that resolves every frame into messages. Connection messages bind the device id to
 * the channel and go straight to MsgSender; any other message reaches MsgSender only if the
 * inbound processor returns true. A closing channel is unbound.
 */
package com.valdanix.das.simple.tcp;

import com.valdanix.das.DasConfig;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.IServer;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.simple.ISimpleMsgResolver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * TCP server: each frame that getFrameDecoder cuts is resolved into messages, which go through the
 * inbound processor and on to the cloud.
 */
public abstract class AbsSimpleTcpServer implements IServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbsSimpleTcpServer.class);

    @Autowired
    private DasConfig dasConfig;

    @Autowired
    private ISimpleMsgResolver msgResolver;

    @Autowired
    private InboundMsgProcessor inboundMsgProcessor;

    @Autowired
    private MsgSender msgSender;

    protected abstract ByteToMessageDecoder getFrameDecoder();

    @Override
    public void start() {
        // One thread accepts connections and the worker group uses Netty's default thread count;
        // syncUninterruptibly makes start return once the port is bound and rethrow a bind
        // failure.
        new ServerBootstrap().group(new NioEventLoopGroup(1), new NioEventLoopGroup())
            .channel(NioServerSocketChannel.class)
            .childHandler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) {
                    // getFrameDecoder runs once per connection and must return a new decoder each
                    // time, because a ByteToMessageDecoder holds per-connection state and Netty
                    // refuses to share it.
                    ch.pipeline().addLast(getFrameDecoder(), new FrameHandler());
                }
            })
            .bind(dasConfig.getPort()).syncUninterruptibly();
        LOGGER.info("DAS node {} listening on port {}", dasConfig.getDasNodeId(), dasConfig.getPort());
    }

    private class FrameHandler extends SimpleChannelInboundHandler<ByteBuf> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
            // nioBuffer is a view of the frame, which SimpleChannelInboundHandler releases after
            // this method returns, so the resolver must not keep it.
            for (IMsg msg : msgResolver.bufToMsg(ctx, frame.nioBuffer())) {
                if (msg instanceof DeviceConnectionMsg) {
                    // Binding before the send lets a downlink for this device find the channel as
                    // soon as the cloud hears of the connection.
                    NettyUtil.bind(msg.getSourceDeviceId(), ctx.channel());
                    msgSender.sendMsg(msg);
                } else if (inboundMsgProcessor.processInboundMsg(msg, true)) {
                    msgSender.sendMsg(msg);
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            NettyUtil.unbind(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // The error is only logged; the channel stays open.
            LOGGER.error("error on channel {}: {}", ctx.channel(), cause.toString(), cause);
        }
    }
}
