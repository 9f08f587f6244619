/*
 * Unchecked exception that holds only a message; the web test expects code 404 for it, and a NOT
 * FOUND page.
 */
package com.zalsania.component.core.exception;

public class NotFoundException extends RuntimeException {

    public NotFoundException(String message) {
        super(message);
    }
}
