/*
 * Unchecked service failure that can carry a cause. The web test expects code 503 for it, and
 * ServiceUnavailableException extends it.
 */
package com.zalsania.component.core.exception;

/**
 * 系统服务异常
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
