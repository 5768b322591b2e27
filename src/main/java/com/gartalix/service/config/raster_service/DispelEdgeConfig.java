/*
 * Holds two nullable Integer settings, dw and dh, with package-only access.
 */
package com.gartalix.service.config.raster_service;

public class DispelEdgeConfig {
    Integer dw;
    Integer dh;
}
