/*
 * Builds a three-stage file pipeline as Apache Camel route closures. Incoming files are
 * transformed with bars.xsl and split into one XML file per Form element, named by the form's name
 * attribute. Each file is checked against its per-form XSD; failures are copied to the invalid
 * directory. A listener route applies per-form valid.xsl and valid.xsd, writes the result to the
 * valid or invalid directory, and multicasts to a direct endpoint. That endpoint converts only
 * forms RnD_5-3, RnD_9-2 and RnD_9-3 to JSON for the aisagat subscriber directory.
 */
package ru.miradex.agat.esb.documentprovider

import groovy.transform.CompileStatic

import org.apache.camel.Exchange
import org.apache.camel.Processor
import org.apache.camel.ValidationException
import org.apache.camel.model.RouteDefinition
import org.apache.camel.util.FileUtil

import ru.miradex.agat.esb.common.Builder

import static org.apache.camel.builder.Builder.header
import static org.apache.camel.builder.Builder.simple
import static org.apache.camel.builder.PredicateBuilder.or
import static org.apache.camel.builder.xml.XPathBuilder.xpath
import static ru.miradex.agat.esb.common.Builder.hdr

/**
 * Holds only static constants and route closures, so nothing has to be instantiated before the
 * routes are applied.
 */
@CompileStatic
class Main {

    /**
     * Serves as both the route id and the in-memory endpoint that links the listener route to the
     * JSON publisher route.
     */
    private static final String DIRECT_DOCUMENT_PUBLISHER_AISAGAT = 'direct:document-publisher-aisagat'
    /**
     * Header name for the file name without path or extension, taken from file:onlyname.noext. It
     * selects the per-form stylesheets, schemas and output names; for example, RnD_9-2.xml yields
     * RnD_9-2, so RnD_9-2.valid.xsl and RnD_9-2.valid.xsd are loaded.
     */
    private static final String FILE_NAME_WITHOUT_EXT = 'AgatFileNameWithoutExt'
    
    /**
     * Each closure configures the RouteDefinition passed to it. The stages hand off through
     * directories: output.split.dir is written by the first route and read by the second.
     * readLock=rename keeps a file from being consumed while it is still being written. formId is
     * passed through FileUtil.stripPath so it can be used as a plain file name.
     */
    static def routes = [
    
    { RouteDefinition route -> //document split route
        route
        .id { 'document-split' }
        .from { 'file:{{input.dir}}?readLock=rename' }
            .log { "Received file { ${hdr{Exchange.FILE_NAME}} }" }
            .to { 'xslt:file:{{process.dir}}/bars.xsl' }
            .wireTap('file:{{output.transform.bars.dir}}')
            .split(xpath('//Forms/Form'))
                .setHeader('formId', xpath('/Form/@name').stringResult()) // Идентификатор формы
                .process({ Exchange exchange ->
                    exchange.in.setHeader('formId', FileUtil.stripPath(exchange.in.getHeader('formId', String)))
                } as Processor)
                .wireTap("file:{{output.transform.split.dir}}?fileName=${ hdr { 'formId' } }.xml")
                .to { "file:{{output.split.dir}}?fileName=${ hdr { 'formId' } }.xml" }
                .doTry()
                    .toD { "validator:file:{{process.dir}}/${ hdr { 'formId' } }.bars.xsd" }//валидация
                .doCatch(ValidationException)
                    .to { 'file:{{output.invalid.dir}}' }
                    .log { "Invalid file { ${hdr{Exchange.FILE_NAME}} } moved to invalid" }
                .end()
            .end() 
    },

    { RouteDefinition route -> //document-listener route
        route
        .id { 'document-listener' }
        .from { 'file:{{output.split.dir}}?readLock=rename' }
            .setHeader(FILE_NAME_WITHOUT_EXT, simple("${Builder.S}{file:onlyname.noext}"))
            .log { "Received file { ${hdr{Exchange.FILE_NAME}} }" }
            .toD { "xslt:file:{{process.dir}}/${ hdr { FILE_NAME_WITHOUT_EXT } }.valid.xsl" }
            .wireTap("file:{{output.transform.valid.dir}}?fileName=${ hdr { FILE_NAME_WITHOUT_EXT } }.xml")
            .doTry()
                .toD { "validator:file:{{process.dir}}/${ hdr { FILE_NAME_WITHOUT_EXT } }.valid.xsd" }
                .log { "File { ${hdr{Exchange.FILE_NAME}} } successfully validated and transformed" }
                .to { 'file:{{output.valid.dir}}' }
            .doCatch(ValidationException)
                .to { 'file:{{output.invalid.dir}}' }
                .log { "Invalid file { ${hdr{Exchange.FILE_NAME}} } moved to invalid" }
            .end()
            .end()
            .multicast().parallelProcessing()
                .to { DIRECT_DOCUMENT_PUBLISHER_AISAGAT }
    },

    { RouteDefinition route -> //document-publisher-aisagat route
        route
        .id { DIRECT_DOCUMENT_PUBLISHER_AISAGAT }
        .from { DIRECT_DOCUMENT_PUBLISHER_AISAGAT }
            .log { "Received file { ${hdr{Exchange.FILE_NAME}} }" }
            .setHeader(FILE_NAME_WITHOUT_EXT, simple("${Builder.S}{file:onlyname.noext}"))
            .filter( or( header( FILE_NAME_WITHOUT_EXT ).isEqualTo( 'RnD_5-3' ),
                         header( FILE_NAME_WITHOUT_EXT ).isEqualTo( 'RnD_9-2' ),
                         header( FILE_NAME_WITHOUT_EXT ).isEqualTo( 'RnD_9-3' ) ) )
                .toD { "xslt:file:{{process.dir}}/${ hdr {FILE_NAME_WITHOUT_EXT} }.aisagat.xsl" }
                 .log { "File { ${hdr{Exchange.FILE_NAME}} } successfully transformed to { ${ hdr { FILE_NAME_WITHOUT_EXT } }.json }" }
            .setHeader(Exchange.FILE_NAME, simple("${ hdr { FILE_NAME_WITHOUT_EXT } }.json"))
            .to { 'file:{{output.subscriber.dir}}/aisagat' }
            .log { "File { ${hdr{Exchange.FILE_NAME}} } moved to { {{output.subscriber.dir}}/aisagat }" }
    }

    ]
}
