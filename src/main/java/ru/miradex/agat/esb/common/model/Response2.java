package ru.miradex.agat.esb.common.model;

/**
 * Reply body: data on success, error on failure.
 */
public class Response2 {
    public Object data;
    public Object error;
}
