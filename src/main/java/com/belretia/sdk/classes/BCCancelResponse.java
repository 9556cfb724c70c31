package com.belretia.sdk.classes;

/**
 * Result type of the Blaze-card cancel call, which is a no-op: nothing fills it.
 */
public class BCCancelResponse {
}
