/*
 * Static helpers shaped as Groovy extension methods, each taking the Camel route or processor
 * definition it extends as its first argument, so routes can be written with closures and function
 * blocks. Closure arguments are called once while the route is being built, and their result
 * becomes a fixed URI, id or log text. The block helpers open a scope (choice, split, try or
 * delay), pass it to an F function that adds the inner steps, and then usually close it with end()
 * or endChoice(). The exception and response helpers strip headers, marshal a Response or
 * Response2 object to a JSON string, and log the reply. The class keeps no state besides the
 * shared Response2 data format and the body expression.
 */
package ru.miradex.agat.esb.common

import fj.F

import org.apache.camel.Exchange
import org.apache.camel.ExchangePattern
import org.apache.camel.Expression
import org.apache.camel.LoggingLevel
import org.apache.camel.Predicate
import org.apache.camel.component.jackson.JacksonDataFormat
import org.apache.camel.http.common.HttpOperationFailedException
import org.apache.camel.model.ChoiceDefinition
import org.apache.camel.model.DelayDefinition
import org.apache.camel.model.ProcessorDefinition
import org.apache.camel.model.RouteDefinition
import org.apache.camel.model.SplitDefinition
import org.apache.camel.model.TryDefinition
import org.apache.camel.model.dataformat.JsonLibrary
import org.apache.camel.processor.aggregate.AggregationStrategy
import org.apache.camel.spi.DataFormat

import ru.miradex.agat.esb.common.model.Response
import ru.miradex.agat.esb.common.model.Response2

import static org.apache.camel.builder.Builder.body
import static org.apache.camel.builder.Builder.constant
import static org.apache.camel.builder.Builder.simple
import static ru.miradex.agat.esb.common.Builder.S
import static ru.miradex.agat.esb.common.Builder.hdr
import static ru.miradex.agat.esb.common.Lists.lst
import static ru.miradex.agat.esb.common.RoutesCommon.ERROR_REPLIED
import static ru.miradex.agat.esb.common.RoutesCommon.EXCLUDE_PATTERNS
import static ru.miradex.agat.esb.common.RoutesCommon.JMS_CORRELATION_ID
import static ru.miradex.agat.esb.common.RoutesCommon.RESPONSE
import static ru.miradex.agat.esb.common.RoutesCommon.RESPONSE_REPLIED
import static ru.miradex.agat.esb.common.RoutesCommon.URI
import static ru.miradex.agat.esb.common.RoutesCommon.URI_NO_PROXY

class RouteDefinitionsExtensions {
    /**
     * Built once when the class loads and shared by the Response2 error handler and response(T),
     * so both write the same JSON shape.
     */
    private static final JacksonDataFormat RESPONSE2 = RoutesCommon.createJacksonDataFormat(Response2.class)
    // Simple-language expression for the message body
    private static final GString body = "${S}{body}"

    static RouteDefinition id(RouteDefinition self, Closure<String> id) {
        self.id(id())
    }

    static RouteDefinition from(RouteDefinition self, Closure<String> uri) {
        self.from(uri())
    }

    /**
     * Prefixes the queue name with "activemq:" and logs the correlation header and exchange id,
     * then the body, for each message received.
     */
    static RouteDefinition fromQueue(RouteDefinition self, Closure<?> uri) {
        self.from("activemq:${uri()}")
            .log("Received message { ${hdr { JMS_CORRELATION_ID }} ${S}{id} }")
            .log(body)
    }

    /**
     * Catches any Exception, puts the caught exception's toString (class name plus message)
     * through the getter into Response2.error, and marks it handled, so the caller receives that
     * JSON as an ordinary reply instead of a failure.
     */
    static <T extends ProcessorDefinition<T>> T handleException(T self,
    F<String, Object> toErrorResultGetter) {
        self.onException(Exception.class)
            .removeHeaders("*", EXCLUDE_PATTERNS)
            .process{
                String error = it.getProperty(Exchange.EXCEPTION_CAUGHT, Exception.class).toString()
                def errorResponse = toErrorResultGetter.f(error)
                def response = new Response2(error: errorResponse)
                it.in.body = response
            }
            .marshal(RESPONSE2)
            .convertBodyTo(String.class)
            .log(body)
            .log(LoggingLevel.WARN, ERROR_REPLIED)
            .logHandled(true)
            .handled(true)
            .end()
    }

    /**
     * Camel picks the closest matching exception type, so HTTP failures take the first clause and
     * all others take the second. Both reply with a Response holding an empty list and an error
     * with code 0, whose text is the remote response body for HTTP failures and the exception
     * message otherwise.
     */
    static <T extends ProcessorDefinition<T>> T handleException(T self) {
        self
            .onException(HttpOperationFailedException.class)
                .process {ex -> 
                    def o = new Response(
                        lst(), 
                        new ru.miradex.agat.esb.common.model.Error(
                            0, 
                            ex.getProperty(Exchange.EXCEPTION_CAUGHT, HttpOperationFailedException.class).getResponseBody()
                        )
                    )
                    ex.in.body = o
                }
                .marshal(RESPONSE)
                .convertBodyTo(String.class)
                .log(LoggingLevel.WARN, ERROR_REPLIED)
                .logHandled(true)
                .handled(true)
                .end()
            .onException(Exception.class)
                .setBody(simple("${S}{exception.message}"))
                .process {ex -> 
                    def o = new Response(
                        lst(), 
                        new ru.miradex.agat.esb.common.model.Error(
                            0, 
                            ex.getProperty(Exchange.EXCEPTION_CAUGHT, Exception.class).getMessage()
                        )
                    )
                    ex.in.body = o
                }
                .marshal(RESPONSE)
                .convertBodyTo(String.class)
                .log(LoggingLevel.WARN, ERROR_REPLIED)
                .logHandled(true)
                .handled(true)
                .end()
    }

    /**
     * Leaves out a target type, so Jackson builds generic maps and lists.
     */
    static <T extends ProcessorDefinition<T>> T parseJson(T self) {
        self.unmarshal().json(JsonLibrary.Jackson) as T
    }

    /**
     * Logs the text, runs RoutesCommon.toResponse2 as a bean step through exec, then serializes
     * the result as response(T) does.
     */
    static <T extends ProcessorDefinition<T>> T response(T self, Closure<?> completedText) {
        response(exec(log(self, completedText), { RoutesCommon.&toResponse2 })) as T
    }

    /**
     * Removes every header except those matching EXCLUDE_PATTERNS before marshalling, so only
     * those headers travel with the reply.
     */
    static <T extends ProcessorDefinition<T>> T response(T self) {
        self
            .removeHeaders("*", EXCLUDE_PATTERNS)
            .marshal(RESPONSE2)
            .convertBodyTo(String.class)
            .log(body)
            .log(RESPONSE_REPLIED)
    }

    /**
     * The closure runs once at build time, so the text is fixed except for any Simple placeholders
     * it contains.
     */
    static <T extends ProcessorDefinition<T>> T log(ProcessorDefinition<T> self, Closure<?> closure) {
        self.log(closure().toString())
    }

    static <T extends ProcessorDefinition<T>> T logBody(ProcessorDefinition<T> self) {
        self.log(body)
    }

    static <T extends ProcessorDefinition<T>> T to(ProcessorDefinition<T> self, Closure<?> uri) {
        self.to(uri().toString())
    }

    static <T extends ProcessorDefinition<T>> T toD(ProcessorDefinition<T> self, Closure<GString> uri) {
        self.toD(uri())
    }

    static <T extends ProcessorDefinition<T>> T sql(T self, Closure<String> uri) {
        self.to("sql:${uri()}")
    }

    /**
     * A choice with a single when branch. end() closes the choice and returns the parent
     * definition so the chain goes on after it.
     */
    static <T extends ProcessorDefinition<T>> T choicewhen(T self,
    Predicate predicate,
    F<ChoiceDefinition, ProcessorDefinition<T>> block) {
        block.f(self.choice().when(predicate)).end() as T
    }

    /**
     * Leaves the choice open and returns it, so more branches or choiceelse can follow and the
     * caller ends it.
     */
    static <T extends ProcessorDefinition<T>> ChoiceDefinition choicewhen2(T self,
    Predicate predicate,
    F<ChoiceDefinition, ChoiceDefinition> block) {
        block.f(self.choice().when(predicate))
    }

    /**
     * endChoice returns the ChoiceDefinition, not the parent, so the caller still has to call
     * end() to leave the choice.
     */
    static <T extends ProcessorDefinition<T>> ChoiceDefinition choiceelse(ChoiceDefinition self,
    F<ChoiceDefinition, ProcessorDefinition<T>> block) {
        block.f(self.otherwise()).endChoice()
    }

    static <T extends ProcessorDefinition<T>> T choice(T self, F<ChoiceDefinition, ProcessorDefinition<T>> block) {
        block.f(self.choice()).end() as T
    }

    /**
     * Unlike choice, ends with endChoice, so the result stays inside the choice scope.
     */
    static <T extends ProcessorDefinition<T>> T choice2(T self, F<ChoiceDefinition, ProcessorDefinition<T>> block) {
        block.f(self.choice()).endChoice() as T
    }

    static <T extends ProcessorDefinition<T>> ChoiceDefinition when(ChoiceDefinition self,
    Predicate predicate,
    F<ChoiceDefinition, ProcessorDefinition<T>> block) {
        // The cast fails unless the block returns a ChoiceDefinition, for example by ending its
        // branch with endChoice.
        block.f(self.when(predicate)) as ChoiceDefinition
    }

    static <T extends ProcessorDefinition<T>> T otherwise(ChoiceDefinition self,
    F<ChoiceDefinition, ProcessorDefinition<T>> block) {
        block.f(self.otherwise()).end() as T
    }

    static <T extends ProcessorDefinition<T>> T otherwise2(ChoiceDefinition self,
    F<ChoiceDefinition, ProcessorDefinition<T>> block) {
        // Unlike otherwise, does not call end(), so the caller closes the choice.
        block.f(self.otherwise()) as T
    }

    static <T extends ProcessorDefinition<T>> T split(T self, Expression expression, AggregationStrategy aggregationStrategy,
    F<SplitDefinition, ProcessorDefinition<T>> block) {
        // end() closes the split, so later steps run once on the aggregated result and not once
        // per part.
        block.f(self.split(expression, aggregationStrategy)).end() as T
    }

    static <T extends ProcessorDefinition<T>> T splitBody(T self, F<SplitDefinition, ProcessorDefinition<T>> block) {
        // Splits the body with Camel's default splitting, for example one exchange per element of
        // a list.
        block.f(self.split(body())).end() as T
    }

    // The closure yields a method closure; its owner class and method name become a bean call
    static <T extends ProcessorDefinition<T>> T exec(ProcessorDefinition<T> self, Closure<?> closureOfClosure) {
        def closure = closureOfClosure()
        // The owner must be a Class, so the closure has to return a static method reference. For
        // example { RoutesCommon.&toResponse2 } becomes bean(RoutesCommon, "toResponse2").
        self.bean((Class) closure.owner, (String) closure.method) as T
    }

    static <T extends ProcessorDefinition<T>> T set(T self, Closure<ExchangePattern> closure) {
        self.setExchangePattern(closure())
    }

    /**
     * The conversion to String hands the endpoint text rather than the marshalled bytes. The URI
     * is fixed when the route is built.
     */
    static <T extends ProcessorDefinition<T>> T asJsonTo(T self, Closure<String> uri) {
        self
            .marshal()
            .json(JsonLibrary.Jackson)
            .convertBodyTo(String.class)
            .to(uri())
    }

    /**
     * toD resolves the URI for each message, so Simple placeholders in the GString are filled from
     * the current exchange.
     */
    static <T extends ProcessorDefinition<T>> T asJsonToD(T self, Closure<GString> uri) {
        self
            .marshal()
            .json(JsonLibrary.Jackson)
            .convertBodyTo(String.class)
            .toD(uri())
    }

    /**
     * Same as asJsonTo, but uses the given data format instead of the default Jackson setup.
     */
    static <T extends ProcessorDefinition<T>> T asJsonTo(T self, DataFormat dataFormat, Closure<String> uri) {
        self
            .marshal(dataFormat)
            .convertBodyTo(String.class)
            .to(uri())
    }

    static <T extends ProcessorDefinition<T>> T asJsonToD(T self, DataFormat dataFormat, Closure<GString> uri) {
        self
            .marshal(dataFormat)
            .convertBodyTo(String.class)
            .toD(uri())
    }

    static <T extends ProcessorDefinition<T>> T doTry(ProcessorDefinition<T> self, F<TryDefinition, ProcessorDefinition<T>> block) {
        block.f(self.doTry()).end() as T
    }

    static <T extends ProcessorDefinition<T>> T doCatch(
    TryDefinition self,
    Class<? extends Throwable> exceptionType,
    F<TryDefinition, ProcessorDefinition<T>> block) {
        // end() closes the whole try scope, so this is meant as the last clause of a doTry.
        block.f(self.doCatch(exceptionType)).end() as T
    }

    static <T extends ProcessorDefinition<T>> T delayAsync(T self, long delay, F<DelayDefinition, ProcessorDefinition<T>> block) {
        // The delay is in milliseconds and does not block the calling thread. There is no end()
        // here, so the caller closes the delay scope.
        block.f(self.delay(delay).asyncDelayed()) as T
    }

    static <T extends ProcessorDefinition<T>> T transfrm(T self, Closure<GString> value) {
        // The GString is built once, and its result is evaluated as a Simple expression for each
        // message.
        self.transform(simple(value()))
    }

    static <T extends ProcessorDefinition<T>> T basicAuthorization(T self, Closure<String> auth) {
        // The closure's string is passed through Str.toBase64 once at build time, so every message
        // carries the same header.
        self.setHeader("Authorization", constant("Basic ${Str.toBase64(auth())}"))
    }

    static <T extends ProcessorDefinition<T>> T setHttpMethod(T self, Closure<String> method) {
        def m = method()
        // A null method falls back to POST.
        self.setHeader(Exchange.HTTP_METHOD, constant(m == null ? "POST" : m))
    }

    static <T extends ProcessorDefinition<T>> T toUriByProxy(T self) {
        // The {{proxy.enabled}} placeholder is read from configuration. When it equals true the
        // message goes to URI, otherwise to URI_NO_PROXY.
        self
            .choice()
            .when(simple('{{proxy.enabled}}').isEqualTo(true))
            .to(URI)
            .otherwise()
            .to(URI_NO_PROXY)
            .end() as T
    }
}
