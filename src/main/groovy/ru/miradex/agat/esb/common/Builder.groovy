/*
 * Builds Camel route expressions: exec turns a method-reference closure into a method-call
 * expression on the closure's owner, and hdr writes simple-language header placeholders.
 */
package ru.miradex.agat.esb.common

import org.apache.camel.builder.ValueBuilder
import org.apache.camel.model.language.MethodCallExpression

/**
 * Вспомогательные методы для построения маршрутов
 * */
class Builder {

    /**
     * The dollar is kept in a constant so the GString writes it literally: with a closure
     * returning "id", hdr gives "${header.id}" and hdr("size()", ...) gives "${header.id.size()}".
     */
    public static final String S = '$'

    /**
     * Создаёт выражение вызова метода, на который ссылается замыкание
     * */
    static ValueBuilder exec(Closure closure) {
        // The owner is cast to Class, so this expects a closure defined in a static context.
        Class clazz = closure.owner
        String method = closure.method
        new ValueBuilder(new MethodCallExpression(clazz, method))
    }

    /**
     * Упрощает получение хедеров
     * */
    static String hdr(Closure<?> value) {
        "${S}{header.${value()}}"
    }

    /**
     * Формирует выражение получения хедера
     * с вызовом у него указанного метода
     * */
    static String hdr(String method, Closure<?> value) {
        "${S}{header.${value()}.${method}}"
    }
}
