/*
 * Immutable pair; the settings use it for a tip's (title, text).
 */
package com.taptap.antiaddiction.entity;

public class Tuple<A, B> {
    public final A firstParam;
    public final B secondParam;

    public Tuple(A firstParam, B secondParam) {
        this.firstParam = firstParam;
        this.secondParam = secondParam;
    }
}
