/*
 * A callback for a request result: a success flag plus any number of string values.
 */
package com.solvevan.pinche.net;

public interface HttpCallback {

    void callback(boolean isSuccess, String... list);

}
