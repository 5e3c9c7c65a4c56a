/*
 * Converts between whole frame buffers and messages for a protocol in which a start byte is
 * followed by a manufacturer code, a device code, a hex-text length and the payload, split by a
 * splitter byte and closed by an end byte. decode parses one complete frame into a MsgWrap and
 * hands it to the subclass's onDecodeMsg. encode asks the subclass's onEncodeMsg for the payload
 * and builds the frame around it. Subclasses therefore supply only the payload logic.
 */
package com.valdanix.a20s.das;

import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.msg.IMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FrameCodec {

    private static final Logger LOGGER = LoggerFactory.getLogger(FrameCodec.class);

    /** 消息内容最短位数 */
    static final int MIN_FRAME_LENGTH = 11;

    /** 报文的开始标识 */
    private static final byte HEADER = 0x5B;

    private static final byte END = 0x5D;

    /** 字节序 */
    private static final ByteOrder ORDER = ByteOrder.BIG_ENDIAN;

    private static final byte SPLITTER = 42;

    /**
     * Big-endian order is set on the incoming buffer before parsing. matchedFrame returns a wrap
     * even when parsing fails, so onDecodeMsg must check isFlag before it trusts the fields.
     */
    protected List<IMsg> decode(ChannelHandlerContext ctx, ByteBuffer buf) {
        buf.order(ORDER);
        MsgWrap wrap = matchedFrame(buf);
        if (wrap == null) {
            return null;
        }
        return onDecodeMsg(ctx, wrap);
    }

    private MsgWrap matchedFrame(ByteBuffer byteBuffer) {
        ByteBuf buf = Unpooled.wrappedBuffer(byteBuffer);
        return matchedFrame(buf);
    }

    /**
     * Parses in two passes. The first pass reads the header, the middle and the tail to build
     * hexStr. It then rewinds to just after the header, and the second pass walks the fields by
     * searching for SPLITTER. A failure in the second pass clears flag and leaves set whatever
     * fields were read before it.
     */
    private MsgWrap matchedFrame(ByteBuf buf) {

        int readableBytes = buf.readableBytes();
        MsgWrap wrap = new MsgWrap();

        // 报文头起始标识
        wrap.setHeader(buf.readByte());

        buf.markReaderIndex();
        // The middle excludes the header and tail bytes. A frame shorter than two bytes throws
        // here, outside the try, so that exception reaches the caller.
        byte[] bytes = new byte[readableBytes - 1 - 1]; // 中间部分
        buf.readBytes(bytes);
        wrap.hexStr = "5B" + ByteUtil.bytesToHexString(bytes) + "5D";
        try {
            wrap.setTailer(buf.readByte());
            // This rewinds to the mark taken just after the header, so field parsing starts at the
            // manufacturer.
            buf.resetReaderIndex();

            // 厂商编号
            int index = buf.indexOf(buf.readerIndex(), buf.writerIndex(), SPLITTER);
            // indexOf returns an absolute index, or -1 when no splitter remains. Each field spans
            // from the reader index up to the splitter, which is then skipped.
            if (index <= 0) {
                LOGGER.error("invalid frame [{}]", ByteUtil.bytesToHexString(bytes));
                wrap.flag = false;
                return wrap;
            }
            byte[] temp = new byte[index - buf.readerIndex()];
            buf.readBytes(temp);
            wrap.setManufacturer(ByteUtil.getAsciiString(temp));
            buf.readByte(); // skip SPLITTER

            // 设备编号
            index = buf.indexOf(buf.readerIndex(), buf.writerIndex(), SPLITTER);
            if (index <= 0) {
                LOGGER.error("invalid frame [{}]", ByteUtil.bytesToHexString(bytes));
                wrap.flag = false;
                return wrap;
            }
            temp = new byte[index - buf.readerIndex()];
            buf.readBytes(temp);
            wrap.setDeviceCode(ByteUtil.getAsciiString(temp));
            buf.readByte(); // skip SPLITTER

            // 数据部分长度
            index = buf.indexOf(buf.readerIndex(), buf.writerIndex(), SPLITTER);
            if (index > 0) {
                temp = new byte[index - buf.readerIndex()];
                buf.readBytes(temp);

                // The length field is hex text. It is converted to bytes, reversed and read as a
                // short, undoing the reversal applied in encode.
                byte[] lengthBytes = ByteUtil.hexStringToBytes(ByteUtil.getAsciiString(temp));
                ArrayUtils.reverse(lengthBytes);
                wrap.setDataLen(Integer.parseInt(String.valueOf(ByteUtil.getShort(lengthBytes))));
                buf.readByte(); // skip SPLITTER
            } else {
                LOGGER.error("invalid frame [{}]", ByteUtil.bytesToHexString(bytes));
                wrap.flag = false;
                return wrap;
            }

            // 包中数据部分
            temp = new byte[buf.readableBytes() - 1];
            // The payload is everything left except the final end byte, so its size follows the
            // frame and not dataLen.
            buf.readBytes(temp);
            wrap.setData(temp);

            buf.readByte(); // skip END
        } catch (Exception e) {
            // Any exception, such as running out of bytes, marks the wrap invalid instead of
            // propagating.
            wrap.flag = false;
        }
        return wrap;
    }

    protected abstract List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, MsgWrap wrap);

    /**
     * The buffer starts at MIN_FRAME_LENGTH bytes and grows as the fields are written. The field
     * order matches what matchedFrame expects: header, manufacturer, splitter, device, splitter,
     * length, splitter, payload, end.
     */
    protected ByteBuffer encode(IMsg msg) {
        
        byte[] content = onEncodeMsg(msg);

        ByteBuf byteBuf = Unpooled.buffer(MIN_FRAME_LENGTH);

        // 报文头起始标志
        byteBuf.writeByte(HEADER);

        // 厂商编号
        String manufacturer = null;
        // If reading or converting manufacturer throws, for example on a null value, the default
        // "3G" is written instead.
        try {
            manufacturer = msg.get("manufacturer").toString();
        } catch (Exception e) {
            manufacturer = "3G";
        }
        byteBuf.writeBytes(manufacturer.getBytes());

        // 分隔符
        byteBuf.writeBytes("*".getBytes());

        // 设备ID
        String deviceCode = msg.getTargetDeviceId();
        // The device ID must be non-null. getBytes here, as for the other string fields, uses the
        // platform default charset.
        byteBuf.writeBytes(deviceCode.getBytes());

        // 分隔符
        byteBuf.writeBytes("*".getBytes());

        // 数据内容长度
        byte[] lengthBytes = ByteUtil.getBytes((short) content.length);

        // The cast keeps only the low 16 bits of the payload length. The two bytes are reversed
        // before being written as hex text, matching the reversal in matchedFrame.
        ArrayUtils.reverse(lengthBytes);
        String lengthHex = ByteUtil.bytesToHexString(lengthBytes);
        byteBuf.writeBytes(lengthHex.getBytes());

        // 数据内容前的分隔符
        byteBuf.writeBytes("*".getBytes());

        // 数据内容
        byteBuf.writeBytes(content);

        // 报文尾标志
        byteBuf.writeByte(END);

        // The finished frame is copied into a heap ByteBuffer and flipped, leaving position 0 and
        // limit at the frame length, ready for reading.
        byte[] bytes = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(bytes);

        ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length);
        byteBuffer.put(bytes);
        byteBuffer.flip();

        return byteBuffer;
    }

    protected abstract byte[] onEncodeMsg(IMsg msg);

    /**
     * Carries one parsed frame to onDecodeMsg. flag starts true and is cleared by any parse
     * failure in matchedFrame.
     */
    protected class MsgWrap {

        private byte header;
        private String manufacturer;

        private String deviceCode;
        private Integer dataLen;
        private byte[] data;
        private byte tailer;
        private boolean flag = true;

        /**
         * Set before field parsing begins, so it is filled even when flag ends up false.
         */
        private String hexStr;

        public byte getHeader() {
            return header;
        }

        public void setHeader(byte header) {
            this.header = header;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public String getDeviceCode() {
            return deviceCode;
        }

        public void setDeviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
        }

        public Integer getDataLen() {
            return dataLen;
        }

        public void setDataLen(Integer dataLen) {
            this.dataLen = dataLen;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public byte getTailer() {
            return tailer;
        }

        public void setTailer(byte tailer) {
            this.tailer = tailer;
        }

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public String getHexStr() {
            return hexStr;
        }

        public void setHexStr(String hexStr) {
            this.hexStr = hexStr;
        }
    }

}
