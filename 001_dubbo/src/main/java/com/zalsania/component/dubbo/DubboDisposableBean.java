/*
 * On context shutdown Spring calls destroy, which logs and then has Dubbo's
 * ProtocolConfig.destroyAll release the registries and exported protocols.
 */
package com.zalsania.component.dubbo;

import com.alibaba.dubbo.config.ProtocolConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Component;

@Component
public class DubboDisposableBean implements DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(DubboDisposableBean.class);

    @Override
    public void destroy() throws Exception {
        log.info("Dubbo destroying..........");
        ProtocolConfig.destroyAll();
    }
}
