package com.zalsania.component.dubbo.exception;

import com.zalsania.component.core.exception.ServiceException;

/**
 * No provider of the called service is available.
 */
public class ServiceUnavailableException extends ServiceException {

    /**
     * For a failed consumer call, the cause is Dubbo's RpcException.
     */
    public ServiceUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
