/*
 * Holds background drawing settings, a colour, a watermark, their two opacities and a rule string,
 * as a plain bean for JSON binding.
 */
package com.gartalix.service.config.style.background;

public class Background {
    private String backgroundColor;
    private String watermark;
    /**
     * Both opacities are primitive ints, so a missing value reads as 0 rather than null, unlike
     * the boxed numbers in the other style beans; no range is checked.
     */
    private int fillOpacity;
    private int waterMarkOpacity;
    private String rule;
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    } 
    public String getBackgroundColor() {
        return this.backgroundColor;
    }
    public void setWatermark(String watermark) {
        this.watermark = watermark;
    } 
    public String getWatermark() {
        return this.watermark;
    }
    public void setFillOpacity(int fillOpacity) {
        this.fillOpacity = fillOpacity;
    } 
    public int getFillOpacity() {
        return this.fillOpacity;
    }
    public void setWaterMarkOpacity(int waterMarkOpacity) {
        this.waterMarkOpacity = waterMarkOpacity;
    } 
    public int getWaterMarkOpacity() {
        return this.waterMarkOpacity;
    }
    public void setRule(String rule) {
        this.rule = rule;
    } 
    public String getRule() {
        return this.rule;
    }
   
}
