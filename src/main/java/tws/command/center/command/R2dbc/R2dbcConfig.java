/*
 * Registers the reactive transaction manager that @EnableTransactionManagement needs for
 * transactional reactive methods.
 */
package tws.command.center.command.R2dbc;

import io.r2dbc.spi.ConnectionFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.r2dbc.connection.R2dbcTransactionManager;
import org.springframework.transaction.ReactiveTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
public class R2dbcConfig {

    @Bean
    public ReactiveTransactionManager transactionManager(final ConnectionFactory connectionFactory) {
        // Transactions bind to connections taken from the application's R2DBC ConnectionFactory.
        return new R2dbcTransactionManager(connectionFactory);
    }
}
