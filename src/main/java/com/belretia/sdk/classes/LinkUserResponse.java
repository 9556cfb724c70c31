package com.belretia.sdk.classes;

/**
 * The answer to the older link-user call; callers only need to know that it succeeded.
 */
public class LinkUserResponse {
}
