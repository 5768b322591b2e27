package com.gartalix.service.tilecache;

/**
 * 瓦片的缓存接口
 *
 */
public interface TileCache {

}
