package com.valdanix.a20s.das;

import com.valdanix.das.core.IServer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;

/**
 * The scan covers all of com.valdanix, so beans from the shared packages are registered, not only
 * those in this one.
 */
@SpringBootApplication
@ComponentScan("com.valdanix")
public class A20SDasApplication {
    public static void main(String[] args) {
        ApplicationContext ctx = SpringApplication.run(A20SDasApplication.class, args);
        // Server is fetched by its concrete class once the context is fully built.
        IServer server = ctx.getBean(Server.class);
        server.start();
    }
}
