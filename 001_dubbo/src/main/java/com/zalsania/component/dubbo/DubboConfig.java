/*
 * Binds the properties under the "dubbo" prefix onto five Dubbo config objects, each prefilled by
 * a private factory when the field is initialised, so any setting the configuration leaves out
 * keeps its default. Each @Bean method hands one of those objects to the context only when no bean
 * of that type exists yet. The application and protocol beans take their name as id when none was
 * set. A shutdown bean is registered the same way, and the component scan covers this package and
 * its subpackages.
 */
package com.zalsania.component.dubbo;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ConsumerConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ProviderConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.zalsania.component.dubbo.cluster.CustomCluster;
import com.zalsania.component.dubbo.filter.CustomFilter;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(value = "dubbo")
@ComponentScan(value = {"com.zalsania.component.dubbo"})
public class DubboConfig {

    // These initialisers run before property binding, so the defaults are in place for the binder
    // to overwrite key by key.
    @NestedConfigurationProperty
    private ApplicationConfig application = defaultApplication();
    @NestedConfigurationProperty
    private RegistryConfig registry = defaultRegistry();
    @NestedConfigurationProperty
    private ConsumerConfig consumer = defaultConsumer();
    @NestedConfigurationProperty
    private ProviderConfig provider = defaultProvider();
    @NestedConfigurationProperty
    private ProtocolConfig protocol = defaultProtocol();

    @Bean
    @ConditionalOnMissingBean(value = ApplicationConfig.class)
    public ApplicationConfig applicationConfig() {
        // The default application id is null, so the bean id becomes the name, for example
        // "Application-" followed by the startup millisecond.
        if (application.getId() == null) {
            application.setId(application.getName());
        }
        return application;
    }

    @Bean
    @ConditionalOnMissingBean(value = RegistryConfig.class)
    public RegistryConfig registryConfig() {
        return registry;
    }

    @Bean
    @ConditionalOnMissingBean(value = ConsumerConfig.class)
    public ConsumerConfig consumerConfig() {
        return consumer;
    }

    @Bean
    @ConditionalOnMissingBean(value = ProviderConfig.class)
    public ProviderConfig providerConfig() {
        return provider;
    }

    @Bean
    @ConditionalOnMissingBean(value = ProtocolConfig.class)
    public ProtocolConfig protocolConfig() {
        // With the defaults the protocol name is "dubbo", so the id also becomes "dubbo".
        if (protocol.getId() == null) {
            protocol.setId(protocol.getName());
        }
        return protocol;
    }

    // Registered so that Dubbo's protocols are torn down when the context closes.
    @Bean
    @ConditionalOnMissingBean(value = DubboDisposableBean.class)
    public DubboDisposableBean disposableBean() {
        return new DubboDisposableBean();
    }

    private ApplicationConfig defaultApplication() {
        ApplicationConfig config = new ApplicationConfig();
        // The timestamp makes the default name differ between startups unless a name is
        // configured.
        config.setName("Application-" + System.currentTimeMillis());
        config.setId(null);
        config.setOwner("example-owner");
        config.setOrganization("example-org");
        config.setLogger("slf4j");
        return config;
    }

    private RegistryConfig defaultRegistry() {
        RegistryConfig config = new RegistryConfig();
        config.setProtocol("zookeeper");
        config.setAddress("127.0.0.1:2181");
        // With check false, startup does not fail when the registry cannot be reached; the
        // application both registers its services and subscribes to others.
        config.setCheck(false);
        config.setRegister(true);
        config.setSubscribe(true);
        // Extra registry parameters are passed as a plain string map; here it carries only
        // qos.port.
        Map<String, String> map = new HashMap<>();
        map.put("qos.port", "22222");
        config.setParameters(map);
        return config;
    }

    private ConsumerConfig defaultConsumer() {
        ConsumerConfig config = new ConsumerConfig();
        // Consumers do not fail at startup when no provider is present yet, so a missing provider
        // surfaces only on the call itself.
        config.setCheck(false);
        // Routes consumer calls through CustomClusterInvoker.
        config.setCluster(CustomCluster.NAME);
        // Names CustomFilter explicitly, using its NAME constant.
        config.setFilter(CustomFilter.NAME);
        return config;
    }

    private ProviderConfig defaultProvider() {
        ProviderConfig config = new ProviderConfig();
        // A 5000 ms timeout, and two retries give up to three attempts per call.
        config.setTimeout(5000);
        config.setRetries(2);
        config.setLoadbalance("random");
        // Caps the active calls per consumer, the provider's thread pool and the concurrent
        // executions per provider method.
        config.setActives(5);
        config.setThreads(500);
        config.setExecutes(100);
        return config;
    }

    private ProtocolConfig defaultProtocol() {
        ProtocolConfig config = new ProtocolConfig();
        config.setName("dubbo");
        config.setId(null);
        // The provider listens on 20880, uses Netty 4 on both sides and accepts at most 1000
        // connections.
        config.setPort(20880);
        config.setSerialization("dubbo");
        config.setServer("netty4");
        config.setClient("netty4");
        config.setCharset("UTF-8");
        config.setAccepts(1000);
        return config;
    }

    // The binder reaches the nested objects through these accessors.
    public ApplicationConfig getApplication() {
        return application;
    }

    public void setApplication(ApplicationConfig application) {
        this.application = application;
    }

    public RegistryConfig getRegistry() {
        return registry;
    }

    public void setRegistry(RegistryConfig registry) {
        this.registry = registry;
    }

    public ConsumerConfig getConsumer() {
        return consumer;
    }

    public void setConsumer(ConsumerConfig consumer) {
        this.consumer = consumer;
    }

    public ProviderConfig getProvider() {
        return provider;
    }

    public void setProvider(ProviderConfig provider) {
        this.provider = provider;
    }

    public ProtocolConfig getProtocol() {
        return protocol;
    }

    public void setProtocol(ProtocolConfig protocol) {
        this.protocol = protocol;
    }
}
