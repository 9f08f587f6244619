/*
 * Unchecked exception that holds only a message; the web test expects code 1001 for it.
 */
package com.zalsania.component.core.exception;

public class NotLoginException extends RuntimeException {

    public NotLoginException(String message) {
        super(message);
    }
}
