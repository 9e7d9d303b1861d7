/*
 * Exposes one WebClient.Builder bean that the client services inject and build their WebClients
 * from.
 */
package tws.command.center.command.center.client.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.client.WebClient;

@Configuration
public class WebClientConfig {

    @Bean
    public WebClient.Builder webClient(){
        return WebClient.builder();
    }
}
