package com.belretia.sdk.classes;

/**
 * Result type of the Blaze-card payment calls, which are no-ops: nothing fills it.
 */
public class BCResponse {
}
