/*
 * Metadata-manager contract for textures: bulk add, removal by an id array, lookups by ids that
 * return either a string or a list, and clearing a dirty mark for one id.
 */
package com.gartalix.service.manager.texture;

import com.gartalix.service.config.texture.ITextureService;
import com.gartalix.service.manager.IMetaDataManager;

import java.util.List;

public interface ITextureManager extends IMetaDataManager<ITextureService>{
    public void add(List<ITextureService> textures) throws Exception;

    public void remove(String[] ids) throws Exception;

    public String listByIds(String ids);

    public List<ITextureService> listTextures(String[] ids);

    public void clearDirty(String id) throws Exception;
}
