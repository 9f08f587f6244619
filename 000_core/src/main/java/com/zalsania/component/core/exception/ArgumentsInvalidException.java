/*
 * Unchecked exception that holds only a message; the web test expects code 400 for it.
 */
package com.zalsania.component.core.exception;

public class ArgumentsInvalidException extends RuntimeException {

    public ArgumentsInvalidException(String message) {
        super(message);
    }
}
