/*
 * Receives a call's outcome as a response string or an error message string.
 */
package com.brareno.core;

public interface PPCallback {
    void onSuccess(String response);

    void onError(String errorMessage);
}
