/*
 * Adapts a throwing supplier to fj's F0 by wrapping any checked exception in RuntimeException.
 */
package ru.miradex.agat.esb.common;

import fj.F0;

interface F0Throws<A> extends F0<A> {

    @Override
    default A f() {
        try {
            return fThrows();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    A fThrows() throws Exception;
}
