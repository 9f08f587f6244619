/*
 * Provider-side EchoService implementation, marked for Dubbo export, that prefixes its input.
 */
package com.zalsania.example;

import com.alibaba.dubbo.config.annotation.Service;

/**
 * Exported through the DubboConfig beans.
 */
@Service
public class EchoServiceImpl implements EchoService {

    @Override
    public String echo(String text) {
        // A null text yields "echo: null" through string concatenation.
        return "echo: " + text;
    }
}
