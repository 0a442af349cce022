package com.weldanor.utils;

/**
 * The product line an application belongs to. AboutFragment hides the version line for DR_WIDGET
 * applications.
 */
public enum AppSeries {
    DRARALIA,
    DR_WIDGET
}
