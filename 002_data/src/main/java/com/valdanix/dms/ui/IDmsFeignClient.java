package com.valdanix.dms.ui;

import com.valdanix.das.msg.DeviceMsg;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The DMS, which routes a command to the DAS its device is connected to.
 */
@FeignClient(name = "dms", url = "${dms.url}")
public interface IDmsFeignClient {

    @PostMapping("/sendMsg")
    void sendMsg(@RequestBody DeviceMsg msg);
}
