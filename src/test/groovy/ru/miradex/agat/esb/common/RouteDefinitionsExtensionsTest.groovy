/*
 * Tests the route extension methods by running each one on a real Camel context. The send helper
 * puts the given closure on a route from direct:in, starts a fresh DefaultCamelContext, requests
 * one body and stops the context again. Each test then compares the reply as an exact string, so
 * the JSON field order and error texts are part of what is checked.
 */
package ru.miradex.agat.esb.common

import fj.F

import org.apache.camel.Exchange
import org.apache.camel.ExchangePattern
import org.apache.camel.builder.RouteBuilder
import org.apache.camel.http.common.HttpOperationFailedException
import org.apache.camel.impl.DefaultCamelContext
import org.apache.camel.model.ChoiceDefinition
import org.apache.camel.model.RouteDefinition
import org.apache.camel.model.SplitDefinition
import org.apache.camel.processor.aggregate.AggregationStrategy
import org.junit.Test

import ru.miradex.agat.esb.common.model.Error

import static org.apache.camel.builder.Builder.body
import static org.apache.camel.builder.Builder.simple
import static ru.miradex.agat.esb.common.Builder.S

class RouteDefinitionsExtensionsTest {

    @Test
    void handleExceptionRepliesWithWhatTheGetterMakesOfTheError() {
        // The getter closure receives the exception text and wraps it in an Error with code 5.
        def reply = send('x') { RouteDefinition r -> r
            .handleException({ String e -> new Error(5, e) } as F)
            .process { throw new IllegalStateException('boom') }
        }
        // The message is the exception's toString, which gives the class name, then the message.
        assert reply == '{"error":{"code":5,"message":"java.lang.IllegalStateException: boom"}}'
    }

    @Test
    void handleExceptionRepliesWithHttpBodyOrExceptionMessage() {
        def route = { RouteDefinition r -> r
            .handleException()
            .process {
                // The last argument is the HTTP response body, while 'Error' is the status text.
                if (it.in.body == 'http') throw new HttpOperationFailedException('http://remote', 500, 'Error', null, null, 'remote down')
                throw new IOException('timed out')
            }
        }
        // Without a getter the code is 0, and an HTTP failure reports its response body rather
        // than its status text.
        assert send('http', route) == '{"error":{"code":0,"message":"remote down"}}'
        // Other exceptions report their own message without the class name.
        assert send('other', route) == '{"error":{"code":0,"message":"timed out"}}'
    }

    @Test
    void responseWrapsBodyAsData() {
        // The list body is returned under data, and the closure's 'done' does not appear in the
        // reply.
        assert send([1, 2]) { RouteDefinition r -> r.response { 'done' } } == '{"data":[1,2]}'
        def reply = send('x') { RouteDefinition r -> r
            .process { it.in.body = RoutesCommon.toResponse3(it.in.body, 5, 'bad') }
            .response()
        }
        // When the body already carries an error from toResponse3, response keeps the error next
        // to data.
        assert reply == '{"data":"x","error":{"code":5,"message":"bad"}}'
    }

    @Test
    void basicAuthorizationSetsBase64Header() {
        def reply = send('x') { RouteDefinition r -> r
            .basicAuthorization { 'user:pass' }
            .setBody(simple("${S}{header.Authorization}"))
        }
        // The body is replaced by the Authorization header, so the reply shows 'Basic ' followed
        // by the Base64 of the closure's value.
        assert reply == 'Basic dXNlcjpwYXNz'
    }

    @Test
    void blockHelpersCloseTheirScopes() {
        // The first call has no old exchange and returns the part. Later calls append ', part' to
        // the first body, so parts are joined in order.
        def joined = { Exchange old, Exchange part -> if (old) old.in.body += ",${part.in.body}"; old ?: part } as AggregationStrategy
        def reply = send(['a', 'bb', 'ccc']) { RouteDefinition r -> r
            .set { ExchangePattern.InOut }
            .split(body(), joined, { SplitDefinition s -> s
                .choice({ ChoiceDefinition c -> c
                    .when(simple("${S}{body.length} == 1"), { ChoiceDefinition w -> w.transfrm { "one:${S}{body}" }.endChoice() } as F)
                    .otherwise2({ ChoiceDefinition o -> o.transfrm { "many:${S}{body}" } } as F)
                } as F)
            } as F)
            .transform(simple("joined:${S}{body}"))
        }
        // Trace: 'a' has length 1 and becomes one:a, while 'bb' and 'ccc' become many:bb and
        // many:ccc. The joined: prefix is applied once after the split, which shows that split and
        // choice closed their scopes.
        assert reply == 'joined:one:a,many:bb,many:ccc'
    }

    /**
     * Returns whatever requestBody returns, and the context is stopped even when the request
     * throws.
     */
    private static Object send(Object body, Closure<?> route) {
        def context = new DefaultCamelContext()
        context.addRoutes(new RouteBuilder() {
            void configure() {
                route(from('direct:in'))
            }
        })
        context.start()
        try {
            context.createProducerTemplate().requestBody('direct:in', body)
        } finally {
            context.stop()
        }
    }
}
