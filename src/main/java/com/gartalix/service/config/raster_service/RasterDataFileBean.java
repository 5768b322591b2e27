/*
 * Holds the fields that describe one raster file. hasPyramid starts false, and the boxed size and
 * srid stay null until they are set.
 */
package com.gartalix.service.config.raster_service;

public class RasterDataFileBean {
    /**
     * 文件url
     */
    protected String file;
    /**
     * 是否完成金字塔
     */
    protected boolean hasPyramid = false;


    protected String type;
    protected Integer size;    // 多少字节
    protected String bbox;
    protected Integer srid;
    protected String proj;
}
