/*
 * Holds two nullable Integer resampling settings that only this package can read.
 */
package com.gartalix.service.config.raster_service;

public class ResampleConfig {
    Integer resampleRatio;
    Integer resampleMode;
}
