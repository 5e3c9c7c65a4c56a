/*
 * Converts between raw terminal TCP frames and platform messages. Inbound bytes are first checked
 * for the start byte and then framed by the FrameCodec parent, which calls onDecodeMsg for each
 * frame. The body's token before its first comma picks a Packet class loaded by reflection, and
 * that packet's parsed parameters become a cloud-bound DeviceMsg. Alarm messages are produced
 * instead for a wrong start byte, a frame the parent flags as invalid, or a body no packet can
 * parse. Outbound, msgToBuf goes through the parent's encode, which calls onEncodeMsg to pack the
 * message parameters with the class chosen by the message code.
 */
package com.valdanix.a20s.das;

import com.google.common.collect.Lists;
import com.google.common.primitives.Bytes;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.DasConfig;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.msg.DeviceAlarmMsg;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.das.simple.ISimpleMsgResolver;
import com.valdanix.a20s.das.packet.AbstractPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgResolver extends FrameCodec implements ISimpleMsgResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(MsgResolver.class);

    /**
     * 逗号
     */
    private static final byte COMMA = 0x2c;

    @Autowired
    private DasConfig dasConfig;

 
    @Override
    public List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf) {
        List<IMsg> list = Lists.newArrayList();
        // getByte at readerIndex reads without advancing the index, so super.decode still sees the
        // buffer from its start.
        ByteBuf byteBuf = Unpooled.wrappedBuffer(buf);
        //提取首位判断，帧须以'['开头
        byte tmpByte = byteBuf.getByte(byteBuf.readerIndex());
        if(Decoder.START != tmpByte) {
        	// 非合法数据
        	byte[] tmpBytes = new byte[byteBuf.readableBytes()];
        	byteBuf.getBytes(byteBuf.readerIndex(), tmpBytes);
            String hexByteStr = ByteUtil.bytesToHexString(tmpBytes);
            String clientId = NettyUtil.getClientId(ctx.channel());
            // The hex dump covers everything readable. It is reported only when the channel
            // already has a client id; otherwise the data is dropped with no message.
            if(!StringUtils.isBlank(clientId)) {
            	addAlarmMsg(list, clientId, hexByteStr,"0");
            }
            return list;
        }

        try {
            // If decode throws, this assignment never happens, so after logging the empty list
            // created above is returned.
            list = super.decode(ctx, buf);
        } catch (Exception e) {
            LOGGER.error(e.toString());
        }
        return list;
    }
    
    /**
     * Alarms go from the "A20SS" source to the cloud with code "9999". The alarm code tells the
     * cause: "0" for a wrong start byte, "1" for a frame flagged invalid, "2" for a body no packet
     * could parse. The message is the frame as hex.
     */
    private void addAlarmMsg(List<IMsg> msgList, String sourceDeviceId, String message, String alarmCode) {
    	DeviceAlarmMsg deviceAlarmMsg = new DeviceAlarmMsg();
        deviceAlarmMsg.setMsgCode("9999");
        deviceAlarmMsg.setSourceDevice("A20SS", sourceDeviceId);
        deviceAlarmMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
        deviceAlarmMsg.setAlarmCode(alarmCode);
        deviceAlarmMsg.setAlarmDescription(message);
        msgList.add(deviceAlarmMsg);
    }

    @Override
    protected List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, FrameCodec.MsgWrap wrap) {
    	List<IMsg> msgList = Lists.newArrayList();
    	
    	// An invalid frame is reported as its raw hex instead of being decoded, and only for a
    	// channel that already has a client id.
    	if(!wrap.isFlag()) {
			String sourceDeviceId = NettyUtil.getClientId(ctx.channel());
			if(!StringUtils.isBlank(sourceDeviceId)) {
				// 校验码错误
				addAlarmMsg(msgList, sourceDeviceId, wrap.getHexStr(), "1");
	        }
    		return msgList;	
    	}
    	
        String deviceCode = wrap.getDeviceCode();

        byte[] data = wrap.getData();
        // 包体结构
        String msgCode = getMessageId(data);
        // 解码
        AbstractPacket bPacket = unPackByMsgCode(msgCode, data);
        if(bPacket == null) {
        	// 无法解析
        	String sourceDeviceId = NettyUtil.getClientId(ctx.channel());
            if(!StringUtils.isBlank(sourceDeviceId)) {
            	addAlarmMsg(msgList, sourceDeviceId, wrap.getHexStr(), "2");
            }
            return msgList;
        }
        
        Map<String, Object> paramMap = bPacket.getParamMap();
        // The frame's manufacturer value is added to the parsed parameters, so it travels on with
        // the DeviceMsg.
        paramMap.put("manufacturer", wrap.getManufacturer());
        
        switch (msgCode) {
		case "LK":
			// 增加DeviceConnectionMsg
			String clientId = NettyUtil.getClientId(ctx.channel()); 
			if(StringUtils.isBlank(clientId)) {
				addDeviceConnectionMsg(ctx, msgList, deviceCode);
			}
			addDeviceMsg(msgList, deviceCode, msgCode, paramMap);
			break;
		case "UD":
		case "AL":
		case "hrtstart":
		case "CR":
		case "FALLDOWN":
		case "SOS1":
		case "SOS2":
		case "SOS3":
		case "MONITOR":
		case "Call":
		case "UD_CDMA":
		case "UD_LTE":
		case "UD_TDSCDMA":
		case "UD_WCDMA":
		case "AL_CDMA":
		case "AL_LTE":
		case "AL_TDSCDMA":
		case "AL_WCDMA":
		case "CONFIG":
		case "bphrt":
		case "SOS":
		case "IP":
		case "FACTORY":
		case "VERNO":
		case "POWEROFF":
		case "RESET":
		case "TK":
		case "TKQ":
		case "TKQ2":
		case "PHBX":
		case "FIND":
		case "SOSSMS":
		case "WT":
		case "UD2":
			addDeviceMsg(msgList, deviceCode, msgCode, paramMap);
			break;
		// An unlisted code that did parse still produces no message, and the returned list stays
		// empty.
		default:
			break;
		}
        
        return msgList;
    }

    
    private String getMessageId(byte[] byteMessageBody) {
        // 消息ID为首个逗号之前的内容
        int indexOf = Bytes.indexOf(byteMessageBody, COMMA);
        // Example: body "UD,..." gives "UD". With no comma (-1) or a leading comma (0), the whole
        // body is taken as the id.
        if (indexOf <= 0) {
            indexOf = byteMessageBody.length;
        }
        byte[] contentId = Arrays.copyOfRange(byteMessageBody, 0, indexOf);
        return ByteUtil.getAsciiString(contentId);
    }
    
    private AbstractPacket unPackByMsgCode(String msgCode , byte[] bytes ) {
    	AbstractPacket bPacket = getPacketInstance(msgCode);
    	if(bPacket == null) {
    		LOGGER.error("packet instance is null");
    		return null;
    	}
    
		try {
			// 解码
			bPacket.unpack(bytes);
			return bPacket;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
    }
    
    private AbstractPacket getPacketInstance(String msgCode) {
    	
    	AbstractPacket bPacket = null;
    	String packageName = AbstractPacket.class.getPackage().getName();
    	// Example: code "LK" loads PacketLK in the same package as AbstractPacket, which needs a
    	// no-argument constructor. Any lookup or instantiation failure is logged and yields null.
    	String className = packageName + ".Packet" + msgCode;
    	try {
    		bPacket = (AbstractPacket)Class.forName(className).newInstance();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} 
    	
    	return bPacket;
    }

    /**
     * 增加设备连接消息
     * @param ctx
     * @param msgList
     * @param deviceId
     */
    private void addDeviceConnectionMsg(ChannelHandlerContext ctx, List<IMsg> msgList, String deviceId) {
        DeviceConnectionMsg dcMsg = new DeviceConnectionMsg();
        dcMsg.setSourceDevice("A20SS", deviceId);
        dcMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
        dcMsg.setConnected(true);
        dcMsg.setDasNodeId(dasConfig.getDasNodeId());
        dcMsg.setTerminalIp(NettyUtil.getChannelRemoteIP(ctx.channel()));
        msgList.add(dcMsg);
    }

    /**
     * 增加设备消息
     * @param msgList
     * @param deviceId
     * @param msgCode
     * @param paramMap
     */
    private void addDeviceMsg(List<IMsg> msgList, String deviceId, String msgCode, Map<String, Object> paramMap) {
    	
        DeviceMsg deviceMsg = DeviceMsg.newMsgToCloud();
        deviceMsg.setSourceDevice("A20SS", deviceId);
        deviceMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
        deviceMsg.setMsgCode(msgCode);
        deviceMsg.getParams().putAll(paramMap);
        // The tag is null when the packet put no "businessDataType" into its parameters.
        deviceMsg.setTag(paramMap.get("businessDataType"));
        msgList.add(deviceMsg);
    }

    @Override
    public ByteBuffer msgToBuf(IMsg msg) {
        try {
            return super.encode(msg);
        } catch (Exception e) {
            LOGGER.error(e.toString());
            // The exception is logged and then rethrown, so the caller still sees the encoding
            // failure.
            throw e;
        }
    }

    @Override
    protected byte[] onEncodeMsg(IMsg msg) {
    	// 包体结构
    	AbstractPacket bPacket = null;
    	String packageName = AbstractPacket.class.getPackage().getName();
    	String className = packageName + ".Packet" + msg.getMsgCode();
    	try {
    		bPacket = (AbstractPacket)Class.forName(className).newInstance();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} 
    	
    	// An outbound code with no Packet class gives ByteUtil.EMPTY_BYTE as the body rather than
    	// throwing.
    	if(bPacket == null) {
    		return ByteUtil.EMPTY_BYTE;
    	}
    	
    	// The packet is given the message's own parameter map, and pack serialises it into the
    	// frame body.
    	bPacket.setParamMap(msg.getParams());
        return bPacket.pack();
    }
}
