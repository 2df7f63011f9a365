/*
 * Restriction kind passed to showAccountTip: a daily time limit or the night curfew.
 */
package com.taptap.antiaddiction.uiinterface;

public enum StrictTypeEnum {
    STRICT_TYPE_TIME_LIMIT,
    STRICT_TYPE_NIGHT_STRICT
}
