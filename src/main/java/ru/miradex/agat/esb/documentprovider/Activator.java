/*
 * Names this bundle document-provider and supplies its route definitions from Main.getRoutes.
 */
package ru.miradex.agat.esb.documentprovider;

import groovy.lang.Closure;

import java.util.List;

import org.apache.camel.model.RouteDefinition;

import ru.miradex.agat.esb.common.BundleActivatorBase;

public class Activator extends BundleActivatorBase {
    public Activator() {
        super("document-provider");
    }

    @Override
    protected List<Closure<RouteDefinition>> getDefinitions() {
        // The raw List cast passes Main's list on unchecked, so element types are not verified
        // here.
        return (List) Main.getRoutes();
    }
}
