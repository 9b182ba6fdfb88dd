/*
 * Plain holder of one link between a queue and an endpoint, with tags and subscriber and disabled
 * flags, all public and mutable.
 */
package ru.miradex.agat.esb.common.model;

import java.util.List;

public class RouteLink {
    public String queue;
    public UriEndpoint endpoint;
    public boolean isSubscriber;
    public List<String> tags;
    public boolean disabled;

    public RouteLink(){}

    /**
     * Leaves disabled at its default of false.
     */
    public RouteLink(String queue, UriEndpoint endpoint, boolean isSubscriber, List<String> tags) {
        this.queue = queue;
        this.endpoint = endpoint;
        this.isSubscriber = isSubscriber;
        this.tags = tags;
    }
}
