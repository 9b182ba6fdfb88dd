/*
 * Builds, configures and starts one named Camel context when an OSGi bundle starts, and stops it
 * when the bundle stops. start(BundleContext) wraps the bundle in an OSGi-aware context and hands
 * it to start(DefaultCamelContext), which registers the properties component first, then the
 * activemq component, then any subclass components, and then the routes. This order matters
 * because params resolves placeholders through the context and so needs the properties component
 * already in place. Subclasses supply routes as Groovy closures and may add extra properties.
 * Routes that read from activemq can receive a dead-letter error handler.
 */
package ru.miradex.agat.esb.common;

import fj.P;
import fj.P2;
import fj.TryEffect;

import groovy.lang.Closure;

import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.activemq.camel.component.ActiveMQComponent;
import org.apache.camel.Component;
import org.apache.camel.LoggingLevel;
import org.apache.camel.builder.DeadLetterChannelBuilder;
import org.apache.camel.component.properties.PropertiesComponent;
import org.apache.camel.core.osgi.OsgiDefaultCamelContext;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.model.RouteDefinition;
import org.apache.camel.model.RoutesDefinition;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public abstract class BundleActivatorBase implements BundleActivator {

    /**
     * Becomes the Camel context name and, with its dashes removed, part of the default properties
     * file name.
     */
    private final String contextName;
    protected final String securityHandlerName = "securityHandler";
    protected DefaultCamelContext context;
    protected String propertiesFile;
    /**
     * Filled during start with the built-in defaults and then the subclass pairs, so a subclass
     * pair with the same key replaces the default.
     */
    protected Properties initialProperties = new Properties();

    public BundleActivatorBase(String contextName) {
        this.contextName = contextName;
        // Dashes are dropped from the context name, so "my-bus" reads
        // "ru.miradex.agat.mybus.cfg".
        this.propertiesFile = "ru.miradex.agat." + contextName.replace("-", "") + ".cfg";
    }

    /**
     * Key/value pairs that subclasses add to the initial properties. The default is an empty
     * mutable list.
     */
    protected List<P2<String, String>> getInitProperties() {
        return Lists.lst();
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        start(new OsgiDefaultCamelContext(bundleContext));
    }

    /**
     * Stores the context in a field before anything else, because add and params both read
     * this.context. Can be called directly with any DefaultCamelContext, for example outside OSGi.
     * Returns the started context.
     */
    public DefaultCamelContext start(DefaultCamelContext context) throws Exception {
        this.context = context;
        context.setName(contextName);
        // MDC logging lets Camel put exchange and route details into the logging context.
        context.setUseMDCLogging(true);
        // Threads are named only by their running counter.
        context.getExecutorServiceManager().setThreadNamePattern("#counter#");

        add("properties", new PropertiesComponent(), component -> {
            component.setInitialProperties(initialProperties);

            Stream<P2<String, String>> defaultProperties = Lists.stream(
                    P.p("activemq.brokerURL", "tcp://localhost:61616"),
                    P.p("activemq.userName", "smx"),
                    P.p("activemq.password", "smx"),
                    P.p("activemq.useErrorHandler", "true"),
                    P.p("proxy.host", "192.168.50.108"),
                    P.p("proxy.port", "3128"),
                    P.p("proxy.enabled", "true")
            );
            Stream.concat(defaultProperties, getInitProperties().stream())
                    .forEach(x -> initialProperties.put(x._1(), x._2()));
            // A subclass can set propertiesFile to an empty string so that only the initial
            // properties are used.
            if (!propertiesFile.isEmpty()) {
                component.setLocation("file:${karaf.home}/etc/" + propertiesFile);
            }
        });

        add("activemq", new ActiveMQComponent(), component -> {
            // params throws checked exceptions, so the calls run inside TryEffect. Asking a failed
            // result for success() throws, so a placeholder that cannot be resolved stops start.
            TryEffect.f(() -> {
                component.setBrokerURL(params("{{activemq.brokerURL}}"));
                component.setUserName(params("{{activemq.userName}}"));
                component.setPassword(params("{{activemq.password}}"));
            })._1().success();
        });

        addCustomComponents(context);

        RoutesDefinition routesDefinition = new RoutesDefinition();

        // Each closure receives a fresh route from the shared RoutesDefinition and fills in its
        // from/to steps. The list keeps the order of getDefinitions.
        List<RouteDefinition> definitions = getDefinitions().stream().map(closure -> {
            RouteDefinition route = routesDefinition.route();
            closure.call(route);
            return route;
        }).collect(Collectors.toList());

        // Boolean.valueOf treats anything other than "true" (in any case) as false, which turns
        // the dead-letter handling off.
        if (Boolean.valueOf(params("{{activemq.useErrorHandler}}"))) {
            // Routes with no inputs are filtered out first so that get(0) cannot fail. For input
            // "activemq:queue:orders?concurrentConsumers=5", the query is dropped and failed
            // messages go to "activemq:queue:orders.dead". They go there after 3 redeliveries
            // spaced about 3 s, 9 s and 27 s apart, carrying the message as originally received.
            definitions.stream()
                    .filter(def -> !def.getInputs().isEmpty())
                    .filter(def -> def.getInputs().get(0).getUri().startsWith("activemq"))
                    .map(def -> P.p(def,
                            new DeadLetterChannelBuilder(def.getInputs().get(0).getUri().split("\\?")[0] + ".dead")
                                    .maximumRedeliveries(3)
                                    .redeliveryDelay(3000L)
                                    .backOffMultiplier(3)
                                    .useExponentialBackOff()
                                    .retryAttemptedLogLevel(LoggingLevel.WARN)
                                    .logHandled(true)
                                    .logExhausted(true)
                                    .asyncDelayedRedelivery()
                                    .useOriginalMessage()))
                    .forEach(it -> it._1().errorHandler(it._2()));
        }
        // Error handlers must be set before this point, since the definitions are handed to the
        // context here.
        context.addRouteDefinitions(definitions);

        context.start();
        return context;
    }

    /**
     * Uses the context stored by start, so it must only be called after start has run.
     */
    public void stop(BundleContext bundleContext) throws Exception {
        context.stop();
    }

    /**
     * Each closure is called with an empty RouteDefinition and must configure it.
     */
    protected abstract List<Closure<RouteDefinition>> getDefinitions() throws Exception;

    protected void addCustomComponents(DefaultCamelContext context) throws Exception {
    }

    /**
     * Runs init before registering, so the component is already configured when the context sees
     * it. Needs context to be set.
     */
    protected <T extends Component> void add(String name, T component, Consumer<T> init) {
        init.accept(component);
        context.addComponent(name, component);
    }

    /**
     * Expects text with "{{key}}" placeholders, which the properties component resolves.
     */
    protected String params(String paramName) throws Exception {
        return context.resolvePropertyPlaceholders(paramName);
    }

}
