/*
 * A serializable two-argument getter for Reflection.nameOf that may throw checked exceptions.
 */
package ru.miradex.agat.esb.common;

import java.io.Serializable;

public interface SerializableGetter2<T1, T2, V> extends Serializable {
    V get(T1 t1, T2 t2) throws Exception;
}
