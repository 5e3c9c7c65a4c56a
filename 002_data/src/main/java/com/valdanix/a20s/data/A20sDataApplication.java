/*
 * Starts this service as a Spring Boot application that is also annotated to register with Eureka
 * service discovery as a client.
 */
package com.valdanix.a20s.data;

import com.valdanix.common.VortexApplication;

import org.springframework.boot.SpringApplication;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;

@VortexApplication
@EnableEurekaClient
public class A20sDataApplication {
    public static void main(String[] args) {
        SpringApplication.run(A20sDataApplication.class);
    }
}
