/*
 * Three fixed enum constants, marked deprecated so any use draws warnings.
 */
package com.belretia.mobile;

@Deprecated
public enum Environment {
    /**
     * Declaration order sets ordinals and compareTo order: STAGING 0, SANDBOX 1, PRODUCTION 2.
     */
    STAGING,
    SANDBOX,
    PRODUCTION;
}
