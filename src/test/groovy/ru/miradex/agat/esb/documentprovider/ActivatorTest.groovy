/*
 * Tests the document-provider Activator against real directories under example/work. Before each
 * test the work tree is wiped, karaf.home is pointed at example, and the activator is started on a
 * plain DefaultCamelContext; after each test it is stopped. One test drops the sample document
 * into the input directory and polls the output directories until the routes finish. Another test
 * checks that BundleActivatorBase gives a dead letter channel only to routes consuming from
 * activemq.
 */
package ru.miradex.agat.esb.documentprovider

import java.nio.file.Files

import org.apache.camel.builder.DeadLetterChannelBuilder
import org.apache.camel.component.seda.SedaComponent
import org.apache.camel.impl.DefaultCamelContext
import org.apache.camel.model.RouteDefinition
import org.junit.After
import org.junit.Before
import org.junit.Test

import ru.miradex.agat.esb.common.BundleActivatorBase

class ActivatorTest {
    private final File work = new File('example/work')
    private final Activator activator = new Activator()
    private DefaultCamelContext context

    @Before
    void start() {
        // Clears files from earlier runs, so that names lists only this run's output.
        work.deleteDir()
        // Must be set before start, because the activator reads its settings relative to
        // karaf.home.
        System.setProperty('karaf.home', 'example')
        context = activator.start(new DefaultCamelContext())
    }

    @After
    void stop() {
        // Passes null where a bundle context would go, matching how Launcher stops it.
        activator.stop(null)
    }

    @Test
    void startsNamedContextWithRoutesAndSettingsOfKarafHome() {
        assert context.name == 'document-provider'
        assert context.routes*.id == ['document-split', 'document-listener', 'direct:document-publisher-aisagat']
        assert context.resolvePropertyPlaceholders('{{input.dir}}') == 'example/work/input'
    }

    @Test
    void sampleDocumentEndsSplitValidatedAndPublishedForRnDFormsOnly() {
        new File(work, 'input').mkdirs()
        Files.copy(new File('example/sample.xml').toPath(), new File(work, 'sample.xml').toPath())
        // The copy is made outside input and then moved in, so the input directory only ever sees
        // the complete file.
        Files.move(new File(work, 'sample.xml').toPath(), new File(work, 'input/sample.xml').toPath())

        // The routes run asynchronously. The loop waits up to 30 seconds for 3 published and 2
        // invalid files; on timeout the asserts below report what actually arrived.
        def deadline = System.currentTimeMillis() + 30000
        while ((names('subscriber/aisagat').size() < 3 || names('invalid').size() < 2)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(200)
        }
        // The sample splits into four forms, and only the three RnD forms pass validation.
        assert names('transform/split') == ['RnD_5-3.xml', 'RnD_9-2.xml', 'RnD_9-3.xml', 'Staff_1.xml']
        assert names('valid') == ['RnD_5-3.xml', 'RnD_9-2.xml', 'RnD_9-3.xml']
        // Staff_1 and the whole sample both end in invalid, while only the RnD forms are
        // published.
        assert names('invalid') == ['Staff_1.xml', 'sample.xml']
        assert new File(work, 'invalid/sample.xml').text.contains('value="many"')
        assert names('subscriber/aisagat') == ['RnD_5-3.json', 'RnD_9-2.json', 'RnD_9-3.json']
        assert new File(work, 'subscriber/aisagat/RnD_5-3.json').text == '{"form":"RnD_5-3","rows":2,"value":15}'
    }

    @Test
    void onlyActivemqRoutesGetDeadLetterChannel() {
        // Two routes of the same shape differ only in their source, one reading from activemq and
        // one from direct.
        def base = new BundleActivatorBase('test-bus') {
            protected List<Closure<RouteDefinition>> getDefinitions() {
                [{ RouteDefinition r -> r.id('queue').from('activemq:orders?concurrentConsumers=5').to('log:x') },
                 { RouteDefinition r -> r.id('direct').from('direct:orders').to('log:x') }] as List<Closure<RouteDefinition>>
            }

            // No broker here: the queue is served in memory under the same name.
            protected void addCustomComponents(DefaultCamelContext context) {
                context.removeComponent('activemq')
                context.addComponent('activemq', new SedaComponent())
            }
        }
        base.propertiesFile = ''
        def started = base.start(new DefaultCamelContext())

        // The dead letter URI is the queue name plus .dead with query options dropped, so
        // activemq:orders?concurrentConsumers=5 gives activemq:orders.dead.
        def deadLetter = started.getRouteDefinition('queue').errorHandlerBuilder as DeadLetterChannelBuilder
        assert deadLetter.deadLetterUri == 'activemq:orders.dead'
        assert !(started.getRouteDefinition('direct').errorHandlerBuilder instanceof DeadLetterChannelBuilder)
        base.stop(null)
    }

    /**
     * A missing directory yields an empty list. Names starting with a dot are skipped, and the
     * result is sorted so comparisons do not depend on listing order.
     */
    private List<String> names(String dir) {
        (new File(work, dir).list() ?: new String[0]).findAll { !it.startsWith('.') }.sort()
    }
}
