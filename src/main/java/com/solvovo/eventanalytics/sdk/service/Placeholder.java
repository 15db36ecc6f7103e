/*
 * Empty public class with no fields or methods of its own.
 */
package com.solvovo.eventanalytics.sdk.service;

public class Placeholder {

}
