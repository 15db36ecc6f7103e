package com.solvovo.eventanalytics.sdk.core;

/**
 * Preference value enumeration
 * 
 *
 */
public enum ValueType {

    /**
     * Decides whether saveConfigValue stores a value with the string setter or the integer setter.
     */
    INTEGER,
    STRING
}
