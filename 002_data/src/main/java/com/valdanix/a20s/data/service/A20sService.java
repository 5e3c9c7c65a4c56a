/*
 * Parses JSON-wrapped device messages and reacts by message code. LK and UD reports may switch on
 * step counting, LK also triggers a step reset, and WT is answered with weather data. Commands go
 * back to devices through the dms Feign client. Two one-day caches keyed by device id suppress
 * repeats of the setup and reset commands within a day.
 */
package com.valdanix.a20s.data.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.valdanix.a20s.data.cache.ClearStepsCache;
import com.valdanix.a20s.data.cache.SendStepsSwitchCache;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.dms.ui.IDmsFeignClient;

import java.util.Map;

import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class A20sService {
    private static final Logger LOGGER = LoggerFactory.getLogger(A20sService.class);
    @Autowired
    private SendStepsSwitchCache stepsCache;
    @Autowired
    private ClearStepsCache clearStepsCache;
    @Autowired
    private IDmsFeignClient dms;
    @Autowired
    private WeatherRespService weatherRespService;

    public void handleMessage(String topic, String jsonMsg) {
        LOGGER.info("received published msg.  topic:{}\n{}", topic, jsonMsg);
        CacheMsgWrap wrap = JSON.parseObject(jsonMsg, CacheMsgWrap.class);
        if (wrap == null) {
            LOGGER.error("received msg is not CacheMsgWrap type");
            return;
        }
        IMsg msg = wrap.getMsg();
        if (msg == null) {
            LOGGER.error("received DeviceMessage is null");
            return;
        }
        processMsg(msg);
    }

    private void processMsg(IMsg msg){
        String msgCode = msg.getMsgCode();
        if(Strings.isBlank(msgCode)){
            return;
        }
        // Message codes other than LK, UD and WT fall through with no action.
        switch (msgCode){
            case "LK":
                // enableSteps catches its own send failures, so the step reset below still runs
                // for LK even when the step setup fails.
                enableSteps(msg);
                clearStepsEveryDay(msg);
                break;
            case "UD":
                enableSteps(msg);
                break;
            case "WT":
                weatherRespService.process(msg);
                break;
        }
    }

    private void clearStepsEveryDay(IMsg iMsg){
        //判断缓存中是否有该deviceId
        if(clearStepsCache.containsKey(iMsg.getSourceDeviceId())){
            return;
        }
        // Sends setptype with ptype 0 only when no entry exists for the device. The entry expires
        // 24 hours after this send, not at midnight. If sendMsg throws, nothing is cached and the
        // next LK retries.
        DeviceMsg msg = DeviceMsg.newMsgFromCloud("setptype", iMsg.getSourceDeviceType(), iMsg.getSourceDeviceId());
        Map<String, Object> map = Maps.newHashMap();
        map.put("ptype","0");
        msg.setParams(map);
        dms.sendMsg(msg);
        clearStepsCache.put(iMsg.getSourceDeviceId(), System.currentTimeMillis());
    }

    private void enableSteps(IMsg msg){
        Map<String, Object> map = msg.getParams();
        if(map.get("steps") == null){
            return;
        }
        // The method goes on only when steps is zero or negative: for example, "0" passes this
        // check, while "125" returns here.
        if(Integer.parseInt(map.get("steps").toString()) > 0){
            return;
        }
        //判断缓存中是否有该deviceId
        if(stepsCache.containsKey(msg.getSourceDeviceId())){
            return;
        }
        // The device id is cached only after both PEDO and WALKTIME were sent. If either call
        // throws, the error is logged, nothing is cached, and the next LK or UD with zero steps
        // retries both.
        try {
            openSteps(msg.getSourceDeviceType(), msg.getSourceDeviceId());
            sendWALKTIME(msg.getSourceDeviceType(), msg.getSourceDeviceId());
            stepsCache.put(msg.getSourceDeviceId(), System.currentTimeMillis());
        }catch (Exception e){
            LOGGER.error("{} send Msg error : {}", msg.getSourceDeviceId(), e.getMessage());
        }
    }

    private void openSteps(String deviceType, String deviceCode) {
        DeviceMsg msg = DeviceMsg.newMsgFromCloud("PEDO", deviceType, deviceCode);
        Map<String, Object> map = Maps.newHashMap();
        map.put("stepSwitch", "1");
        msg.setParams(map);
        dms.sendMsg(msg);
    }

    /**
     * 设置手环的记录时间
     */
    private void sendWALKTIME(String deviceType, String deviceCode) {
        DeviceMsg msg = DeviceMsg.newMsgFromCloud("WALKTIME", deviceType, deviceCode);
        Map<String, Object> map = Maps.newHashMap();
        // Requests a walk-time window that covers the whole day, from 00:00 to 23:59.
        map.put("walkTime", "00:00-23:59");
        msg.setParams(map);
        dms.sendMsg(msg);
    }
}
