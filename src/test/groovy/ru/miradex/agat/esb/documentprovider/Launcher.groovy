/*
 * Start outside Karaf: does the host's part only. It hands the real Activator a plain Camel
 * context in place of the OSGi bundle context, and stops it when the JVM ends (Ctrl-C).
 */
package ru.miradex.agat.esb.documentprovider

import org.apache.camel.impl.DefaultCamelContext

class Launcher {
    static void main(String[] args) {
        def activator = new Activator()
        activator.start(new DefaultCamelContext())
        Runtime.runtime.addShutdownHook(new Thread({ activator.stop(null) }))
        Thread.currentThread().join()
    }
}
