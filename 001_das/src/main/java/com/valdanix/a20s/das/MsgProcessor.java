/*
 * Answers each inbound device message with a reply addressed back to the sending device. The reply
 * is built from the inbound message code, and the message is always passed on to other processors.
 * The reply is sent only when a case below set its code. "TK" and unlisted codes leave the code
 * empty, so nothing is sent for them.
 */
package com.valdanix.a20s.das;

import com.google.common.base.Strings;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgProcessor implements InboundMsgProcessor {

    @Autowired
    private MsgSender msgSender;


    /**
     * 可通过重写该方法实现来自设备数据的前置处理
     *
     * @param msg
     */
    @Override
    public boolean processInboundMsg(IMsg msg, boolean hasThrow) {

        //继续产生推送给其它业务处理器
        boolean needThrowUp = true;

        DeviceMsg res = DeviceMsg.newMsgFromCloud();
        res.setTargetDevice(msg.getSourceDeviceType(),msg.getSourceDeviceId());
        String msgCode = msg.getMsgCode();

        switch (msgCode) {
            case "LK":
                res.setMsgCode(msgCode);
                break;
            case "CONFIG":
                //设置回令
                res.setMsgCode(msgCode);
                res.put("result", "1");
                break;
            // "AL" has no break, so after the optional sign reply it runs into the AL_* cases. The
            // plain AL reply is then also set and sent, which gives two replies for a sign alarm.
            case "AL":
            	//规则AL位置报警，isSign是签名报警，增加dakaresult签名回令
            	if(isSign(msg)){
            		//签名回令  
	                DeviceMsg signRes = DeviceMsg.newMsgFromCloud();
	                signRes.setTargetDevice(msg.getSourceDeviceType(),msg.getSourceDeviceId());
	                signRes.setMsgCode("dakaresult");
	                signRes.put("dakaResult", 1);
	                signRes.put("manufacturer", msg.get("manufacturer"));
	                msgSender.sendMsg(signRes);
            	}

            case "AL_CDMA":
            case "AL_LTE":
            case "AL_TDSCDMA":
            case "AL_WCDMA":
                //设置回令
                res.setMsgCode(msgCode);
                break;
                //设置回令
            case "bphrt":
                res.setMsgCode(msgCode);
                break;
            // "TKQ" runs into "TKQ2", so both echo the inbound "content" value back in the reply.
            case "TKQ":
            	//查询轮回令            
            case "TKQ2":
                res.setMsgCode(msgCode);
                res.put("content", msg.get("content"));
                break;
            case "TK"://不回令
            default:
                break;
        }

        // The empty-code check is what suppresses replies, and every reply that is sent carries
        // the inbound "manufacturer" value.
        if (!Strings.isNullOrEmpty(res.getMsgCode())) {
            res.put("manufacturer", msg.get("manufacturer"));
            msgSender.sendMsg(res);
        }

        // needThrowUp is never changed, so every message is reported as needing further
        // processing.
        return needThrowUp;
    }

    //是否是签名报警
    private boolean isSign(IMsg msg) {
    	// A sign alarm is recognised only by the presence of a "clockType" key, and its value is
    	// ignored.
    	Map<String, Object> param = msg.getParams();
    	if(param.containsKey("clockType")){
    		return true;
    	}
		return false;
	}

    
}
