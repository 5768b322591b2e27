package com.gartalix.service.config.texture;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.service.config.IBeanShell;
import com.gartalix.service.config.IDocumentAble;

/**
 * 纹理（样式中引用的 png/svg 图片）
 */
public interface ITextureService extends Jsonable, Idable<String>, IDocumentAble, IBeanShell<TextureBean> {
}
