/*
 * Receives the whole response body that Http.getAsync has read.
 */
package com.altedor.tools.net;

public interface BodyConsumer {

    void consume(String body);
}
