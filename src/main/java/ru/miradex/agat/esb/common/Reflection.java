/*
 * Returns the name of the method behind a serializable lambda or method reference. For
 * Person::getName it returns "getName". Each nameOf overload accepts a getter of a different arity
 * and forwards to one routine. That routine serialises the getter, renames its recorded class in
 * the byte stream, and reads it back as a SerializedLambd so that implMethodName can be read.
 */
package ru.miradex.agat.esb.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.invoke.SerializedLambda;

import ru.miradex.agat.SerializedLambd;

public final class Reflection {
    /**
     * ISO-8859-1 maps each byte to exactly one char and back, so the string replace keeps all
     * other bytes intact.
     */
    private static final String BINARY = "iso-8859-1";

    public static <V> String nameOf(SerializableGetter<V> getter) {
        return getMethodNameOf(getter);
    }

    public static <T, V> String nameOf(SerializableGetter1<T, V> getter) {
        return getMethodNameOf(getter);
    }

    public static <T1, T2, V> String nameOf(SerializableGetter2<T1, T2, V> getter) {
        return getMethodNameOf(getter);
    }

    public static <T1, T2, T3, V> String nameOf(SerializableGetter3<T1, T2, T3, V> getter) {
        return getMethodNameOf(getter);
    }

    public static <T1, T2, T3, T4, V> String nameOf(SerializableGetter4<T1, T2, T3, T4, V> getter) {
        return getMethodNameOf(getter);
    }

    private static String getMethodNameOf(Object getter) {
        // A serialized lambda is written as SerializedLambda; the class name in the bytes is
        // swapped for SerializedLambd so reading back yields a plain object with readable fields.
        // The names differ in length, so each is swapped with its two-byte length prefix.
        String originalName = prefixed(SerializedLambda.class.getName());
        String replacedName = prefixed(SerializedLambd.class.getName());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // A serializable lambda is written through its SerializedLambda replacement. This
            // works only because every getter interface extends Serializable.
            oos.writeObject(getter);
            oos.flush();
            byte[] bytes = new String(bos.toByteArray(), BINARY).replace(originalName, replacedName).getBytes(BINARY);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            SerializedLambd serializedLambda = (SerializedLambd) in.readObject();
            return serializedLambda.implMethodName;
        } catch (Exception e) {
            // Any serialisation, replacement or cast failure is reported as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    private static String prefixed(String name) {
        // The high byte comes first. "java.lang.invoke.SerializedLambda" has 33 chars, so its
        // prefix is chars 0 and 33.
        return "" + (char) (name.length() >> 8) + (char) (name.length() & 0xFF) + name;
    }
}
