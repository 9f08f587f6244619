/*
 * Contract for turning a given text into an echoed string.
 */
package com.zalsania.example;

public interface EchoService {

    String echo(String text);
}
