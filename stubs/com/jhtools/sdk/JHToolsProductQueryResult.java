package com.jhtools.sdk;

/**
 * STAND-IN for the JHTools SDK: one product of a product query (the bridge only counts them).
 */
public class JHToolsProductQueryResult {
}
