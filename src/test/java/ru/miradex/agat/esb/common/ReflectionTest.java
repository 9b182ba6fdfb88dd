package ru.miradex.agat.esb.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Java, since Groovy 2.5 has no method references.
public class ReflectionTest {
    @Test
    public void nameOfGivesMethodName() {
        assertEquals("length", Reflection.nameOf(String::length));
    }
}
