// Stand-in for the player SDK's request configuration: extra query parameters for a catalog call.
package com.brightcove.player.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequestConfig {

    private final Map<String, String> queryParameters;

    private HttpRequestConfig(Map<String, String> queryParameters) {
        this.queryParameters = Collections.unmodifiableMap(queryParameters);
    }

    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    public static class Builder {
        private final Map<String, String> queryParameters = new LinkedHashMap<>();

        public Builder addQueryParameter(String key, String value) {
            queryParameters.put(key, value);
            return this;
        }

        public HttpRequestConfig build() {
            return new HttpRequestConfig(new LinkedHashMap<>(queryParameters));
        }
    }
}
