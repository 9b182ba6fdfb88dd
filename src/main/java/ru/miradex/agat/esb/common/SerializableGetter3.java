/*
 * A serializable three-argument getter for Reflection.nameOf that may throw checked exceptions.
 */
package ru.miradex.agat.esb.common;

import java.io.Serializable;

public interface SerializableGetter3<T1, T2, T3, V> extends Serializable {
    V get(T1 t1, T2 t2, T3 t3) throws Exception;
}
