/*
 * Holder of the SearchStyle enum, which declares no constants.
 */
package com.peldevo.fm.station;

public class StationsFilter {
    public enum SearchStyle {
    }
}
