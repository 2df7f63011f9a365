/*
 * Immutable tuple with a third value; checkUserState uses it for (answered, result, foreign).
 */
package com.taptap.antiaddiction.entity;

public class ThreeTuple<A, B, C> extends Tuple<A, B> {
    public final C thirdParam;

    public ThreeTuple(A firstParam, B secondParam, C thirdParam) {
        super(firstParam, secondParam);
        this.thirdParam = thirdParam;
    }
}
