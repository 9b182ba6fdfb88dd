/*
 * Memoises string lookups in a thread-safe map that is persisted as JSON to a file. The
 * constructor opens or creates the file and loads any saved entries. find computes missing values
 * with the caller's function and rewrites the whole file after each new entry.
 */
package ru.miradex.agat.esb.common;

import com.fasterxml.jackson.core.JsonProcessingException;

import fj.F;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class FileCache {
    private Map<String, String> cache = new ConcurrentHashMap<>();
    private AsynchronousFileChannel cacheFile;

    public FileCache(String cachePath) throws IOException {
        cacheFile = AsynchronousFileChannel.open(
                Paths.get(cachePath),
                StandardOpenOption.CREATE,
                StandardOpenOption.WRITE);
        // A file without mappable JSON, such as the empty one just created or a malformed one,
        // leaves the cache empty.
        try {
            cache = Json.parseFile(cachePath, Cache.class);
        } catch (JsonProcessingException ignored) {
        }
    }

    /**
     * computeIfAbsent calls fun only when the key is missing. fun must not change this cache, as
     * ConcurrentHashMap requires. If fun returns null, nothing is stored and null is returned, but
     * the file is still rewritten.
     */
    public String find(String key, F<String, String> fun) {
        // A one-element array lets the lambda record that it ran, since lambdas cannot assign
        // local variables.
        final boolean[] needToSave = new boolean[1];
        String value = cache.computeIfAbsent(key, newKey -> {
            needToSave[0] = true;
            return fun.f(newKey);
        });
        if (needToSave[0]) {
            String newCacheJson;
            // One save at a time, each awaited, so a pending write cannot land after the next
            // truncate.
            synchronized (this) {
                try {
                    // The full map is serialised each time. For example, {"a":"1"} plus key b
                    // becomes {"a":"1","b":"2"}.
                    newCacheJson = Json.from(cache).right().value();
                    cacheFile.truncate(0);
                    cacheFile.write(ByteBuffer.wrap(newCacheJson.getBytes()), 0).get();
                    needToSave[0] = false;
                } catch (IOException | InterruptedException | ExecutionException e) {
                    // A failed save is only printed, and the computed value is still returned.
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Concrete map type so that Jackson deserialises the file into a ConcurrentHashMap of strings.
     */
    private static class Cache extends ConcurrentHashMap<String, String> {
    }

}
