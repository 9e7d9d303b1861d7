/*
 * Starts the Spring Boot application with scheduling enabled, so methods marked to run on a
 * schedule are triggered.
 */
package tws.command.center.command;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class CommandCenterApplication {

    public static void main(String[] args) {
        SpringApplication.run(CommandCenterApplication.class, args);
    }
}
