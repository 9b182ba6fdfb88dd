/*
 * Error value pairing a numeric code with its message text.
 */
package ru.miradex.agat.esb.common.model;

import java.beans.ConstructorProperties;

public class Error {
    public int code;
    public String message;

    /**
     * Names the constructor arguments so bean tools can build instances.
     */
    @ConstructorProperties({"code", "message"})
    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
