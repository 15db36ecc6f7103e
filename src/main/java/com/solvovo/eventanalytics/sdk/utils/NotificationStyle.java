/*
 * Lists the two notification styles; AppConfig selects STATUS_BAR as the fixed default.
 */
package com.solvovo.eventanalytics.sdk.utils;

public enum NotificationStyle
{
    STATUS_BAR, ICON_BASED
}
