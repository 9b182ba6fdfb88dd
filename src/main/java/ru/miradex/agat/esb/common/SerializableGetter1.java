/*
 * A serializable one-argument getter for Reflection.nameOf, such as a method reference.
 */
package ru.miradex.agat.esb.common;

import java.io.Serializable;

public interface SerializableGetter1<T, V> extends Serializable {
    V get(T t) throws Exception;
}
