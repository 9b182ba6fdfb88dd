package ru.miradex.agat;

import java.io.Serializable;

/**
 * Reflection reads a serialized java.lang.invoke.SerializedLambda back as this class, which has
 * no readResolve, so the fields stay readable; fields of the stream not declared here are skipped.
 */
public class SerializedLambd implements Serializable {
    private static final long serialVersionUID = 8025925345765570181L;

    public String implMethodName;
}
