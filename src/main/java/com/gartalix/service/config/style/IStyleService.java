/*
 * Declares the read side of a style config, plus one setter for its style JSON text, while the
 * extended interfaces add JSON, id, document, version and bean-shell roles over StyleBean.
 */
package com.gartalix.service.config.style;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.service.config.IBeanShell;
import com.gartalix.service.config.IDocumentAble;
import com.gartalix.service.config.IVersionAble;

public interface IStyleService 
extends Jsonable, Idable<String>, IDocumentAble, IVersionAble, IBeanShell<StyleBean>{
	public String getName();
	
	public String getOwnServer();
	
	public String getStyleJson();
	
    public String getVersion();
    
    public String getUuid();
    
    public StyleJson getStyleJsonBean();
    
    public void setStyleJson(String styleJson);
    
    /**
     * The four bounds are boxed Doubles, so an implementation can return null for a bound that was
     * never set.
     */
    public Double getXmin() ;
    
    public Double getYmin();
    
    public Double getXmax();
    
    public Double getYmax();
}
