package com.belretia.sdk.ui.network.request;

/**
 * Only JSON makes RequestBody convert a string body; the other values keep it unchanged.
 */
public enum RequestBodyType {
    /**
     * Param body type is a string
     */
    STRING,
    /**
     * Param body type is a json; a non-empty string body is converted into a json object
     */
    JSON,
    /**
     * Param body type is an image
     */
    IMAGE
}
