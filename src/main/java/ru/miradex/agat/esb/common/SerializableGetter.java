/*
 * A serializable, no-argument getter for Reflection.nameOf that may throw.
 */
package ru.miradex.agat.esb.common;

import java.io.Serializable;

public interface SerializableGetter<V> extends Serializable {
    V get() throws Exception;
}
