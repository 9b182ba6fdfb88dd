/*
 * Tests for the common helpers: JSON parsing that returns a left or right result instead of
 * throwing, YAML parsing into the RouteLink model, a cache persisted in a JSON file, and rendering
 * a route as XML. Tests that need files create them under the TemporaryFolder rule, so each test
 * starts with an empty directory.
 */
package ru.miradex.agat.esb.common

import org.apache.camel.model.RouteDefinition
import org.apache.camel.model.dataformat.JsonLibrary
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import ru.miradex.agat.esb.common.model.RouteLink

class HelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    @Test
    void jsonParseGivesRightOrLeft() {
        // The unknown key is skipped rather than failing the parse, and the right side holds the
        // RouteLink.
        assert Json.parse('{"queue":"orders","unknown":1}', RouteLink).right().value().queue == 'orders'
        // Truncated JSON gives a left value, not an exception.
        assert Json.parse('{"queue":', RouteLink).isLeft()
        def file = folder.newFile('link.json')
        file.text = '{"queue":"orders"}'
        // parseFile gives a JSON tree read with get and asText, not a model object.
        assert Json.parseFile(file.path).get('queue').asText() == 'orders'
    }

    @Test
    void yamlParsesIntoModel() {
        def file = folder.newFile('link.yaml')
        file.text = 'queue: orders\nendpoint: {uri: "http://remote", method: GET}\ntags: [a, b]\nunknown: 1\n'
        def link = Yaml.parse(file.path, RouteLink)
        assert [link.queue, link.endpoint.uri, link.endpoint.method, link.tags] == ['orders', 'http://remote', 'GET', ['a', 'b']]
    }

    @Test
    void fileCacheComputesOnceAndKeepsValuesInItsFile() {
        // The file is not created here, so the cache must start from an absent file.
        def file = new File(folder.root, 'cache.json')
        def calls = 0
        def cache = new FileCache(file.path)
        assert cache.find('k') { calls++; 'v' } == 'v'
        // The key is already cached, so this closure never runs and calls stays at 1.
        assert cache.find('k') { calls++; 'w' } == 'v'
        assert calls == 1
        // A new cache on the same path returns 'v' without computing, which shows that the first
        // find wrote it to the file.
        assert new FileCache(file.path).find('k') { 'w' } == 'v'
        file.text = '{"k":'
        // The cache file no longer parses, so a new cache ignores it and computes 'w'.
        assert new FileCache(file.path).find('k') { 'w' } == 'w'
    }

    @Test
    void toXmlRendersRouteWithDataFormatNamedZzz() {
        def xml = RoutesUtils.toXml { RouteDefinition r -> r.from('direct:a').marshal().json(JsonLibrary.Jackson).to('log:b') }
        // The JSON data format of marshal is rendered as an element named zzz.
        assert xml == '<route xmlns="http://camel.apache.org/schema/spring"><from uri="direct:a"/><marshal><zzz library="Jackson"/></marshal><to uri="log:b"/></route>'
    }
}
