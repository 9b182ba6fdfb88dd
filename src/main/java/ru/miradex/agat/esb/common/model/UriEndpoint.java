/*
 * Plain holder of an endpoint's uri, method and auth strings.
 */
package ru.miradex.agat.esb.common.model;

import java.beans.ConstructorProperties;

public class UriEndpoint {
    public String uri;
    public String method;
    public String auth;

    /**
     * Maps arguments to property names so Jackson can build instances through this constructor.
     */
    @ConstructorProperties({"uri", "method", "auth"})
    public UriEndpoint(String uri, String method, String auth) {
        this.uri = uri;
        this.method = method;
        this.auth = auth;
    }

    public UriEndpoint() {
    }
}
