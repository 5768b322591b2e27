/*
 * Carries the settings for drawing one line style, stroke width, colour, dash pattern, caps, joins
 * and opacity, plus avoidance and merge hints, as a mutable bean whose accessors read and write
 * the fields directly. All fields are boxed or arrays, so null stands for a value left unset.
 */
package com.gartalix.service.config.style.style.style;

import java.util.Arrays;

public class Line{
    private String avoidField;
    private Integer avoidWeight;
    private Boolean stroke;
    private Double strokeWidth;
    private String strokeColor;
    /**
     * The setter stores the given array and the getter returns that same reference, so a caller
     * that changes the array also changes this object.
     */
    private Integer[] dash;
    private Integer sparsity;
    private String dynamicMerge;
    private String lineCap;
    private String lineJoin;
    private Double strokeOpacity;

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

    public Boolean getStroke() {
        return stroke;
    }

    public void setStroke(Boolean stroke) {
        this.stroke = stroke;
    }

    public Double getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(Double strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public Integer[] getDash() {
        return dash;
    }

    public void setDash(Integer[] dash) {
        this.dash = dash;
    }

    public Integer getSparsity() {
        return sparsity;
    }

    public void setSparsity(Integer sparsity) {
        this.sparsity = sparsity;
    }

    public String getDynamicMerge() {
        return dynamicMerge;
    }

    public void setDynamicMerge(String dynamicMerge) {
        this.dynamicMerge = dynamicMerge;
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

    public Double getStrokeOpacity() {
        return strokeOpacity;
    }

    public void setStrokeOpacity(Double strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
    }

	/**
	 * Every value is wrapped in single quotes, numbers and null included, so a null sparsity
	 * prints as sparsity='null'; dash goes through Arrays.toString, so the array {4, 2} prints as
	 * dash='[4, 2]' and a null dash prints as dash='null'.
	 */
	public String toString() {
		return "Line{" +
				"avoidField='" + avoidField + '\'' +
				", avoidWeight='" + avoidWeight + '\'' +
				", stroke='" + stroke + '\'' +
				", strokeWidth='" + strokeWidth + '\'' +
				", strokeColor='" + strokeColor + '\'' +
				", dash='" + Arrays.toString(dash) + '\'' +
				", sparsity='" + sparsity + '\'' +
				", dynamicMerge='" + dynamicMerge + '\'' +
				", lineCap='" + lineCap + '\'' +
				", lineJoin='" + lineJoin + '\'' +
				", strokeOpacity='" + strokeOpacity + '\'' +
				'}';
	}
}
