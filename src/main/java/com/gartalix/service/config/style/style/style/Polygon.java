/*
 * Holds the drawing settings for one polygon: fill colour and opacity, outline width, dash,
 * colour, opacity, caps and joins, shadow, texture with its size, ratio and spacing, and an
 * avoidance field and weight. It is a plain mutable bean with no logic. Every field is a boxed
 * type or an array that is null until its setter is called, and PolygonStyle gathers these objects
 * in a list.
 */
package com.gartalix.service.config.style.style.style;

/**
 * Only the implicit no-argument constructor exists, so every field starts null, and no setter
 * checks or adjusts its argument.
 */
public class Polygon {

    /**
     * The same avoidance pair that PointLabel carries, stored with no link between the field and
     * the weight.
     */
    private String avoidField;
    private Integer avoidWeight;
    /**
     * 填充颜色
     */
    private String fillColor;
    /**
     * 透明度
     */
    private Double fillOpacity;
    private String shadowColor;
    /**
     * The spelling Hight carries into getShadowHight/setShadowHight and toString, so both the
     * property and the printed key are shadowHight.
     */
    private Integer shadowHight;
    private Integer sparsity;
    /**
     * 线宽
     */
    private Double strokeWidth;
    /**
     * 边框虚线
     */
    private Integer[] dash;
    private String strokeColor;
    /**
     * Separate from fillOpacity, so outline and fill transparency are set independently.
     */
    private Double strokeOpacity;
    private String texture;
    private Double polygonHeight;
    private Double polygonWidth;
    /**
     * The lower-case r is kept in getTextureratio/setTextureratio, so the property name is
     * textureratio.
     */
    private Double textureratio;
    /**
     * Under JavaBeans naming, getXspace/getYspace give the all-lower-case property names xspace
     * and yspace.
     */
    private Integer xspace;
    private Integer yspace;
    private Boolean cross;
    /**
     * These flags are independent of strokeColor and fillColor: setting a colour does not set its
     * flag, and an unset flag is null, not false.
     */
    private Boolean stroke;
    private Boolean fill;
    /**
     * Kept as free text; no set of cap or join names is checked here.
     */
    private String lineCap;
    private String lineJoin;

    public String getAvoidField() {
        return avoidField;
    }

    public void setAvoidField(String avoidField) {
        this.avoidField = avoidField;
    }

    public Integer getAvoidWeight() {
        return avoidWeight;
    }

    public void setAvoidWeight(Integer avoidWeight) {
        this.avoidWeight = avoidWeight;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public Double getFillOpacity() {
        return fillOpacity;
    }

    public void setFillOpacity(Double fillOpacity) {
        this.fillOpacity = fillOpacity;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public Integer getShadowHight() {
        return shadowHight;
    }

    public void setShadowHight(Integer shadowHight) {
        this.shadowHight = shadowHight;
    }

    public Integer getSparsity() {
        return sparsity;
    }

    public void setSparsity(Integer sparsity) {
        this.sparsity = sparsity;
    }

    public Double getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(Double strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public Integer[] getDash() {
        return dash;
    }

    public void setDash(Integer[] dash) {
        this.dash = dash;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public Double getStrokeOpacity() {
        return strokeOpacity;
    }

    public void setStrokeOpacity(Double strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
    }

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public Double getPolygonHeight() {
        return polygonHeight;
    }

    public void setPolygonHeight(Double polygonHeight) {
        this.polygonHeight = polygonHeight;
    }

    public Double getPolygonWidth() {
        return polygonWidth;
    }

    public void setPolygonWidth(Double polygonWidth) {
        this.polygonWidth = polygonWidth;
    }

    public Double getTextureratio() {
        return textureratio;
    }

    public void setTextureratio(Double textureratio) {
        this.textureratio = textureratio;
    }

    public Integer getXspace() {
        return xspace;
    }

    public void setXspace(Integer xspace) {
        this.xspace = xspace;
    }

    public Integer getYspace() {
        return yspace;
    }

    public void setYspace(Integer yspace) {
        this.yspace = yspace;
    }

    public Boolean getCross() {
        return cross;
    }

    public void setCross(Boolean cross) {
        this.cross = cross;
    }

    public Boolean getStroke() {
        return stroke;
    }

    public void setStroke(Boolean stroke) {
        this.stroke = stroke;
    }

    public String getLineCap() {
        return lineCap;
    }

    public void setLineCap(String lineCap) {
        this.lineCap = lineCap;
    }

    public String getLineJoin() {
        return lineJoin;
    }

    public void setLineJoin(String lineJoin) {
        this.lineJoin = lineJoin;
    }

    public Boolean getFill() {
        return fill;
    }

    public void setFill(Boolean fill) {
        this.fill = fill;
    }

    /**
     * Wraps every value in single quotes, numbers and Booleans included. So a fillOpacity of 0.5
     * prints fillOpacity='0.5', and an unset one prints fillOpacity='null'.
     */
    @Override
    public String toString() {
        return "Ploygen{" +
                "avoidField='" + avoidField + '\'' +
                ", avoidWeight='" + avoidWeight + '\'' +
                ", fillColor='" + fillColor + '\'' +
                ", fillOpacity='" + fillOpacity + '\'' +
                ", shadowColor='" + shadowColor + '\'' +
                ", shadowHight='" + shadowHight + '\'' +
                ", sparsity='" + sparsity + '\'' +
                ", strokeWidth='" + strokeWidth + '\'' +
                ", dash='" + dash + '\'' +
                ", strokeColor='" + strokeColor + '\'' +
                ", strokeOpacity='" + strokeOpacity + '\'' +
                ", texture='" + texture + '\'' +
                ", polygonHeight='" + polygonHeight + '\'' +
                ", polygonWidth='" + polygonWidth + '\'' +
                ", textureratio='" + textureratio + '\'' +
                ", xspace='" + xspace + '\'' +
                ", yspace='" + yspace + '\'' +
                ", cross='" + cross + '\'' +
                ", stroke='" + stroke + '\'' +
                ", lineCap='" + lineCap + '\'' +
                ", lineJoin='" + lineJoin + '\'' +
                '}';
    }
}
