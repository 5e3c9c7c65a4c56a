/*
 * Stand-in for the hosts around the A20S programs: a Kafka broker (spring-kafka-test's embedded
 * broker) and a Eureka server, in one Spring Boot app with the DMS and weather stand-ins beside it.
 */
package stubs.cloud;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.server.EnableEurekaServer;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

@SpringBootApplication
@EnableEurekaServer
public class CloudStubApplication {

    public static void main(String[] args) {
        SpringApplication.run(CloudStubApplication.class, args);
    }

    @Bean
    public EmbeddedKafkaBroker kafkaBroker(@Value("${kafka.port}") int port) {
        return new EmbeddedKafkaBroker(1).kafkaPorts(port);
    }
}
