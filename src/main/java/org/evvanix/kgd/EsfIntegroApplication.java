/*
 * Boots the Spring context and registers one shared HTTP client bean. Spring also runs this class
 * as a command-line runner once the context is up. The five services are wired into fields, but
 * run, which receives the raw arguments after startup, does nothing with them.
 */
package org.evvanix.kgd;

import okhttp3.OkHttpClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.evvanix.kgd.service.AuthTicketService;
import org.evvanix.kgd.service.AwpQueryErrorByIdService;
import org.evvanix.kgd.service.AwpQueryStatusByIdService;
import org.evvanix.kgd.service.AwpUploadService;
import org.evvanix.kgd.service.SessionService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class EsfIntegroApplication implements CommandLineRunner {
    private static final Logger log = LogManager.getLogger(EsfIntegroApplication.class);

    @Autowired private AuthTicketService authTicketService;
    @Autowired private AwpUploadService awpUploadService;
    @Autowired private SessionService sessionService;
    @Autowired private AwpQueryStatusByIdService awpQueryStatusByIdService;
    @Autowired private AwpQueryErrorByIdService awpQueryErrorByIdService;

    @Override public void run(String... args) throws Exception {
    }

    /**
     * The bean method is static, so Spring can call it without first creating this configuration
     * class. Every component that injects OkHttpClient gets this one instance and its connection
     * pool.
     */
    @Bean
    public static OkHttpClient okHttpClient() {
        return new OkHttpClient();
    }

    /**
     * Component scanning starts at this package, so the controller and services in the subpackages
     * are picked up.
     */
    public static void main(String[] args) {
        SpringApplication.run(EsfIntegroApplication.class, args);
    }

}
