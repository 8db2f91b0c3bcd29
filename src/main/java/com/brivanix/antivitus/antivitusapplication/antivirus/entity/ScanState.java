package com.brivanix.antivitus.antivitusapplication.antivirus.entity;

/**
 * Where one app's scan stands. MD5Entity parcels it by ordinal, so the order must not change.
 */
public enum ScanState {
    SCAN_READY,
    SCAN_ING,
    SCAN_FAIL,
    SCAN_SUCCESS
}
