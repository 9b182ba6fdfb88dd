/*
 * Reply envelope holding a list of data items and an Error, neither checked for null.
 */
package ru.miradex.agat.esb.common.model;

import java.beans.ConstructorProperties;
import java.util.List;

public class Response {
    public List<?> data;
    public Error error;

    /**
     * Maps the constructor arguments to property names for bean tools.
     */
    @ConstructorProperties({"data", "error"})
    public Response(List<?> data, Error error) {
        this.data = data;
        this.error = error;
    }
}
