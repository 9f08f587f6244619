/*
 * Unchecked exception that holds only a message; the web test expects code 1006 for it.
 */
package com.zalsania.component.core.exception;

public class OperationFailedException extends RuntimeException {

    public OperationFailedException(String message) {
        super(message);
    }
}
