/*
 * Shared constants and helpers for the Camel routes. These cover JMS header names, a
 * Simple-language log fragment for message ids, HTTP endpoint URIs, headers to exclude, and a
 * Jackson data format for Response. There are also builders that wrap a payload, and optionally an
 * error, in a Response2.
 */
package ru.miradex.agat.esb.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;

import org.apache.camel.Body;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.component.jackson.JacksonDataFormat;
import org.apache.camel.impl.JavaUuidGenerator;

import ru.miradex.agat.esb.common.model.Response;
import ru.miradex.agat.esb.common.model.Response2;

public final class RoutesCommon {
    public static final String JMS_CORRELATION_ID = "JMSCorrelationID";
    public static final String JMS_MESSAGE_ID = "JMSMessageID";
    /**
     * Not final, but msgIds below is built from it once at class initialisation, so changing it
     * later does not update msgIds.
     */
    public static String customMsgId = "extId";
    /**
     * A Simple expression that Camel evaluates per message. It prints the custom id header and the
     * JMS message id header inside braces.
     */
    public static String msgIds = "{ ${header." + customMsgId + "} ${header." + JMS_MESSAGE_ID + "} }";
    public static final JavaUuidGenerator UUID_GENERATOR = new JavaUuidGenerator();
    public static final JacksonDataFormat RESPONSE = createJacksonDataFormat(Response.class);
    public static final String RESPONSE_REPLIED = "Response sent to { ${header.JMSReplyTo} }";

    static final String ERROR_REPLIED = "Error sent to { ${header.JMSReplyTo} }";
    public static final String URI_NO_PROXY = "http4://dummy/?httpClient.cookieSpec=ignoreCookies";
    /**
     * The {{proxy.host}} and {{proxy.port}} placeholders are resolved by the properties component.
     * BundleActivatorBase gives them defaults.
     */
    public static final String URI = URI_NO_PROXY + "&proxyAuthHost={{proxy.host}}&proxyAuthPort={{proxy.port}}";

    public static final String[] EXCLUDE_PATTERNS = new String[]{
            JMS_MESSAGE_ID,
            JMS_CORRELATION_ID, //умолчательная в jms
            "JMSReplyTo", //умолчательная в jms
            "CamelHttpResponseCode" //исходящий код http-ответа
    };

    public static final String TESTMESSAGE_ID = "testmessage-97d9ac43-9294-405d-8c31-8a42b267a2a1";

    public static String msgIds(Exchange exchange) {
        Message in = exchange.getIn();
        // Reads the custom id header and Camel's message id from the in message at call time. A
        // missing header prints as "null".
        return "{ " + in.getHeader(customMsgId) + " " + in.getMessageId() + " }";
    }

    /**
     * The format ignores unknown fields and lets a JSON null set a primitive to its default. When
     * marshalling, it leaves out null and empty values.
     */
    public static JacksonDataFormat createJacksonDataFormat(Class<?> unmarshalType) {
        JacksonDataFormat format = new JacksonDataFormat(unmarshalType);
        format.disableFeature(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        format.disableFeature(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES);
        format.setInclude(JsonInclude.Include.NON_EMPTY.name());
        return format;
    }

    public static Response2 toResponse2(@Body Object data) {
        Response2 response2 = new Response2();
        response2.data = data;
        return response2;
    }

    public static Response2 toResponse3(Object data, int errorCode, String errorMessage) {
        Response2 response2 = toResponse2(data);
        // Error is written with its full name, which keeps it apart from java.lang.Error.
        response2.error = new ru.miradex.agat.esb.common.model.Error(errorCode, errorMessage);
        return response2;
    }

}
