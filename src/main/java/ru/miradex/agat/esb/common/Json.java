/*
 * JSON helpers built on one shared Jackson mapper. The mapper ignores unknown properties when
 * reading and omits null or empty values when writing. The parse and from methods return fj Either
 * values instead of throwing: Left holds the failure and Right holds the result. tryJ makes this
 * possible, because F0Throws turns checked Jackson exceptions into RuntimeException. indentedFrom
 * uses a separate mapper whose factory attaches a four-space, LF-only pretty printer, and create
 * builds a one-field object.
 */
package ru.miradex.agat.esb.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.IOContext;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import fj.Try;
import fj.data.Either;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

public final class Json {
    private static ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
    }

    /**
     * Without a model class the file is read into a generic tree.
     */
    public static JsonNode parseFile(String filePath) throws IOException {
        return mapper.readTree(new File(filePath));
    }

    /**
     * Unlike parse, these file readers let Jackson's IOException propagate.
     */
    public static <T> T parseFile(String filePath, Class<T> classOfT) throws IOException {
        return mapper.readValue(new File(filePath), classOfT);
    }

    /**
     * A Left holds the RuntimeException that wraps the Jackson error.
     */
    public static <T> Either<Exception, T> parse(String s, Class<T> classOfT) {
        return tryJ(() -> mapper.readValue(s, classOfT));
    }

    public static Either<Exception, JsonNode> parse(String s) {
        return tryJ(() -> mapper.readTree(s));
    }

    public static Either<Exception, String> from(Object o) {
        return tryJ(() -> mapper.writeValueAsString(o));
    }

    public static String indentedFrom(Object o) {
        // Builds a new mapper on each call, without the shared mapper's settings, so null and
        // empty values are written. The leading newline starts the JSON on its own log line. On
        // failure, success() throws.
        return Try.f(() -> "\n" + new ObjectMapper(new Factory()).writeValueAsString(o))._1().success();
    }

    /**
     * For example, create("a", "b") gives {"a":"b"}.
     */
    public static String create(String key, String value) throws JsonProcessingException {
        HashMap<String, JsonNode> map = new HashMap<>();
        map.put(key, new TextNode(value));
        ObjectNode node = new ObjectNode(JsonNodeFactory.instance, map);
        return mapper.writeValueAsString(node);
    }

    private static class Factory extends JsonFactory {
        @Override
        protected JsonGenerator _createGenerator(Writer out, IOContext ctxt) throws IOException {
            return super._createGenerator(out, ctxt)
                    .setPrettyPrinter(PrettyPrinter.instance);
        }
    }

    private static class PrettyPrinter extends DefaultPrettyPrinter {
        static final PrettyPrinter instance = new PrettyPrinter();

        /**
         * Objects and arrays both indent by four spaces per level and use LF line ends.
         */
        PrettyPrinter() {
            _objectIndenter = new DefaultIndenter("    ", DefaultIndenter.SYS_LF);
            _arrayIndenter = new DefaultIndenter("    ", DefaultIndenter.SYS_LF);
        }
    }

    /**
     * Only RuntimeException is caught. Checked exceptions arrive already wrapped by F0Throws.f.
     */
    private static <T> Either<Exception, T> tryJ(F0Throws<T> f0Throws) {
        try {
            return Either.right(f0Throws.f());
        } catch (RuntimeException e) {
            return Either.left(e);
        }
    }
}
