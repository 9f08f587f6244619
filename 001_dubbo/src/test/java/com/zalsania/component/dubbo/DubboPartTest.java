/*
 * Boots a non-web Spring Boot context against an in-process ZooKeeper. It checks the Dubbo
 * configuration the context builds, a real remote call, and the release of the protocol port when
 * the context closes. The ZooKeeper server, the context and the port are static and shared: they
 * are set once before all tests and torn down after them. Tests run by their Order values: the
 * binding checks first, then an export with two calls, and the close last, since every earlier
 * test needs the context open.
 */
package com.zalsania.component.dubbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ConsumerConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ProviderConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.dubbo.rpc.RpcException;
import com.zalsania.component.dubbo.exception.ServiceUnavailableException;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * Owns its context: ProtocolConfig.destroyAll() acts once per JVM, so the close test comes last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(OutputCaptureExtension.class)
public class DubboPartTest {

    /**
     * The service that the test exports and calls; EchoServiceImpl answers with "echo " followed
     * by the text.
     */
    public interface EchoService {
        String echo(String text);
    }

    /**
     * This interface is never exported, so a reference to it finds no provider in the registry and
     * its call fails.
     */
    public interface UnexportedService {
        String echo(String text);
    }

    public static class EchoServiceImpl implements EchoService {
        @Override
        public String echo(String text) {
            return "echo " + text;
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
        /**
         * The application's own ProviderConfig. The first test expects its 3000 ms timeout in the
         * context, so the auto-configured provider must not replace it.
         */
        @Bean
        ProviderConfig ownProvider() {
            ProviderConfig provider = new ProviderConfig();
            provider.setTimeout(3000);
            return provider;
        }
    }

    private static TestingServer zookeeper;
    private static ConfigurableApplicationContext context;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        zookeeper = new TestingServer();
        // Port 0 lets the system choose a free port. The socket closes at once so that Dubbo can
        // bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Command-line properties override the defaults. The logging level turns on the DEBUG
        // lines that the second test reads from the captured output.
        context = new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE).run(
                "--dubbo.application.name=component-test",
                "--dubbo.application.qos-enable=false",
                "--dubbo.registry.address=" + zookeeper.getConnectString(),
                // Dubbo 2.6 swaps a four-part 127.x.x.x host for the machine's own address; the three-part
                // form of 127.0.0.1 passes its check and keeps the calls on loopback.
                "--dubbo.protocol.host=127.0.1",
                "--dubbo.protocol.port=" + port,
                "--logging.level.com.zalsania.component.dubbo=DEBUG");
    }

    @AfterAll
    static void stop() throws IOException {
        context.close();
        zookeeper.close();
    }

    @Test
    @Order(1)
    void propertiesBindOverDefaultsAndOwnBeanWins() {
        // Name, registry address and port come from the command line. Owner, protocol id, server
        // and cluster are not set here, so they come from the defaults that the configuration
        // supplies.
        ApplicationConfig application = context.getBean(ApplicationConfig.class);
        assertEquals("component-test", application.getName());
        assertEquals("component-test", application.getId());
        assertEquals("example-owner", application.getOwner());
        ProtocolConfig protocol = context.getBean(ProtocolConfig.class);
        assertEquals(port, protocol.getPort());
        assertEquals("dubbo", protocol.getId());
        assertEquals("netty4", protocol.getServer());
        assertEquals(zookeeper.getConnectString(), context.getBean(RegistryConfig.class).getAddress());
        assertEquals("custom", context.getBean(ConsumerConfig.class).getCluster());
        assertEquals(3000, context.getBean(ProviderConfig.class).getTimeout());
    }

    @Test
    @Order(2)
    void consumerCallRunsThroughCustomFilterAndCluster(CapturedOutput output) {
        ServiceConfig<EchoService> service = new ServiceConfig<>();
        service.setApplication(context.getBean(ApplicationConfig.class));
        service.setRegistry(context.getBean(RegistryConfig.class));
        service.setProvider(context.getBean(ProviderConfig.class));
        service.setProtocol(context.getBean(ProtocolConfig.class));
        service.setInterface(EchoService.class);
        service.setRef(new EchoServiceImpl());
        // Remote scope makes the provider register in ZooKeeper instead of being served only
        // inside the same JVM.
        service.setScope("remote");
        service.export();

        assertEquals("echo hi", reference(EchoService.class).echo("hi"));
        // The logged method is the interface name followed directly by the method name, with no
        // separator. The end line puts a space before the colon, as the expected strings show.
        String method = EchoService.class.getName() + "echo";
        assertTrue(output.getOut().contains("invoke start > method: " + method));
        assertTrue(output.getOut().contains("invoke end > method :" + method));

        // The failed call comes back as a ServiceUnavailableException, with Dubbo's RpcException
        // as its cause.
        ServiceUnavailableException e = assertThrows(ServiceUnavailableException.class,
                () -> reference(UnexportedService.class).echo("hi"));
        assertInstanceOf(RpcException.class, e.getCause());
    }

    /**
     * Builds a remote proxy from the context's application, registry and consumer configs. Each
     * call then looks up providers in ZooKeeper and goes through the cluster set on the consumer.
     */
    private <T> T reference(Class<T> type) {
        ReferenceConfig<T> reference = new ReferenceConfig<>();
        reference.setApplication(context.getBean(ApplicationConfig.class));
        reference.setRegistry(context.getBean(RegistryConfig.class));
        reference.setConsumer(context.getBean(ConsumerConfig.class));
        reference.setInterface(type);
        reference.setScope("remote");
        return reference.get();
    }

    @Test
    @Order(3)
    void closingContextFreesProtocolPort() throws IOException {
        context.close();
        // Binding the port again succeeds only if closing the context released it; otherwise the
        // constructor throws and the test fails.
        new ServerSocket(port).close();
    }
}
