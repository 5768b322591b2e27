/*
 * Models parsed style content as a background, an ordered list of layers and a map from string
 * keys to lists of styles, and turns the whole tree back into JSON with fastjson.
 */
package com.gartalix.service.config.style;

import com.alibaba.fastjson.JSON;
import com.gartalix.service.config.style.background.Background;
import com.gartalix.service.config.style.layer.AbstractLayer;
import com.gartalix.service.config.style.style.AbstractStyle;

import java.util.List;
import java.util.Map;

public class StyleJson {
	private Background background;
	private List<AbstractLayer> layers;
	private Map<String, List<AbstractStyle>> styles;
	
	public Background getBackground() {
		return background;
	}
	public void setBackground(Background background) {
		this.background = background;
	}
	public List<AbstractLayer> getLayers() {
		return layers;
	}
	public void setLayers(List<AbstractLayer> layers) {
		this.layers = layers;
	}
	public Map<String, List<AbstractStyle>> getStyles() {
		return styles;
	}
	public void setStyles(Map<String, List<AbstractStyle>> styles) {
		this.styles = styles;
	}
	
	/**
	 * Nested layer and style objects are written through their own getters.
	 */
	public String toJson(){
		return JSON.toJSONString(this);
	}
	
	
}
