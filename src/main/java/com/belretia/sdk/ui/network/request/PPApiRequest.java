/*
 * Describes one API call built from a PPApi entry: its relative URL, HTTP method, headers,
 * Content-Type, form params or body, response class and cancel tag. Builder.build() copies the
 * fixed parts from the PPApi, fills path placeholders in the URL and merges an authorization token
 * with extra headers. It keeps params or a body only when the method and content type call for
 * them, and logs a warning for each missing piece instead of failing. The result is read through
 * its getters, and headers can still be added afterwards.
 */
package com.belretia.sdk.ui.network.request;

import com.belretia.sdk.ui.network.PPApi;
import com.belretia.sdk.ui.network.helper.PPHttpMethodType;
import com.belretia.sdk.ui.network.helper.PPNetWorkConstants;
import com.belretia.sdk.ui.utils.PPLogger;

import java.util.HashMap;
import java.util.Map;

public class PPApiRequest {
    private static final String TAG = PPApiRequest.class.getSimpleName();

    private Map<String, String> headers;
    private PPHttpMethodType httpMethod;
    private String bodyContentType;
    private Map<String, String> params;
    /**
     * Raw class copied from PPApi.getClazz(); null prints as "null" in toString.
     */
    private Class clazz;
    private RequestBody requestBody;
    private String relativeUrl;
    private String name;
    private String cancelTag;

    /**
     * Package-private, so code outside the package obtains instances through Builder.build().
     */
    PPApiRequest() {
    }

    /* Getters */
    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Creates the map on first use; later keys replace earlier ones with the same name, and a null
     * map is ignored.
     */
    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            this.headers.putAll(headers);
        }
    }

    /**
     * Null keys or values are dropped silently, so headers stays null until at least one non-null
     * pair is added.
     */
    public void addHeader(String key, String value) {
        if (key != null && value != null) {
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            this.headers.put(key, value);
        }
    }

    public PPHttpMethodType getHttpMethod() {
        return httpMethod;
    }

    public String getCancelTag() {
        return cancelTag;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getBodyContentType() {
        return bodyContentType;
    }

    public Class getClazz() {
        return clazz;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // The leading empty string turns the expression into string concatenation, so method, URL
        // and class are joined with '|' and null fields print as "null".
        return "" + httpMethod + '|' + relativeUrl + '|' + clazz;
    }

    /* Builder class */
    public static class Builder {
        private PPApi api;

        private Map<String, String> headers;
        private Map<String, String> params;
        private String authorizationToken;
        private RequestBody requestBody;
        private String[] pathParams;
        private String cancelTag;

        public Builder(PPApi api) {
            this.api = api;
        }

        public Builder authorizationToken(String authorizationToken) {
            this.authorizationToken = authorizationToken;
            return this;
        }

        public Builder requestBody(RequestBody requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        public Builder headers(Map<String, String> headersMap) {
            this.headers = headersMap;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder cancelTag(String tag) {
            this.cancelTag = tag;
            return this;
        }

        /**
         * The values fill the format placeholders of the API's relative URL in order.
         */
        public Builder pathParams(String... params) {
            this.pathParams = params;
            return this;
        }

        public PPApiRequest build() {
            // A null api yields a null request rather than an exception.
            PPApiRequest request = null;
            if (api != null) {
                request = new PPApiRequest();
                if (pathParams != null) {
                    // The relative URL acts as a String.format pattern, e.g. "users/%s/orders"
                    // with pathParams "42" gives "users/42/orders"; fewer values than placeholders
                    // throws an exception.
                    request.setRelativeUrl(String.format(api.getRelativeUrl(), pathParams));
                } else {
                    request.relativeUrl = api.getRelativeUrl();
                }

                PPHttpMethodType httpMethodType = api.getHttpMethod();
                String bodyContentType = api.getBodyContentType();
                request.name = api.name();
                request.httpMethod = api.getHttpMethod();
                request.clazz = api.getClazz();
                request.cancelTag = cancelTag;

                if (headers == null && authorizationToken == null) {
                    PPLogger.getInstance().w("%s.buildApi(): WARNING: No headers for %s", TAG, api.getRelativeUrl());
                } else {
                    // The token is added before the map, so an "Authorization" entry in headers
                    // replaces the token.
                    if (authorizationToken != null) {
                        request.addHeader("Authorization", authorizationToken);
                    }
                    if (headers != null) {
                        request.addHeaders(headers);
                    }
                }

                // GET requests keep a null content type, params and body even when the builder was
                // given them.
                if (httpMethodType != PPHttpMethodType.GET) {
                    // Except GET requests all other requests should contain *Content-Type*: in the header
                    if (bodyContentType == null) {
                        PPLogger.getInstance().w("%s.buildApi(): WARNING: bodyContentType is null for httpMethod %s", TAG, httpMethodType);
                    } else {
                        request.bodyContentType = bodyContentType;

                        if (params == null && requestBody == null) {
                            PPLogger.getInstance().w("%s.buildApi(): WARNING: No body", TAG);
                        } else {
                            // Only the exact form-encoded type keeps params and only the JSON
                            // constant keeps the body; for any other content type the type is
                            // recorded but neither is attached.
                            if (bodyContentType.equals("application/x-www-form-urlencoded")) {
                                if (params == null) {
                                    PPLogger.getInstance().w("%s.buildApi(): WARNING: params null for bodyContentType %s", TAG, bodyContentType);
                                } else {
                                    request.params = params;
                                }
                            } else if (bodyContentType.equals(PPNetWorkConstants.CONTENT_TYPE_JSON)) {
                                if (requestBody == null) {
                                    PPLogger.getInstance().w("%s.buildApi(): WARNING: body null for bodyContentType %s", TAG, bodyContentType);
                                } else {
                                    request.requestBody = requestBody;
                                }
                            }
                        }
                    }
                }
            }

            return request;
        }
    }
}
