/*
 * Holds the settings for one point label: where the text comes from and its precision, the font
 * and fill, the stroke, a background box, an attached graphic, placement directions and avoidance
 * weight, offsets and visibility. It is a plain mutable bean with no logic. Every field is a boxed
 * type that starts as null, outside code reaches each field only through its getter and setter,
 * and toString prints all of them on one line. PointLabelStyle collects these objects in a list.
 */
package com.gartalix.service.config.style.style.style;

/**
 * Only the implicit no-argument constructor exists, so a new instance has every field null and is
 * filled one property at a time through the setters. No setter validates, trims or normalizes its
 * argument.
 */
public class PointLabel {
    /**
     * The accessors are spelled getLabelfield/setLabelfield with a lower-case f, so the JavaBeans
     * property name is labelfield. Renaming the accessors to LabelField would change the name that
     * any name-based mapping reads or writes.
     */
    private String labelfield;
    /**
     * Held as a String rather than a number, so no numeric format is checked here, and an unset
     * value stays null rather than zero.
     */
    private String precision;
    /**
     * Paired with avoidWeight below. The two are set independently, and nothing here requires one
     * when the other is present.
     */
    private String avoidField;

    /**
     * 点类字体颜色
     */
    private String pointFillStyle;
    private String pointFillFontS;
    private String pointFillFontStyle;
    private String pointFillFont;
    /**
     * A boxed Double, so fractional sizes are kept as given and an unset size is null, not zero.
     * Unboxing it to double without a null check throws NullPointerException.
     */
    private Double pointFillFontSize;
    /**
     * 加粗
     */
    private String pointFillFontWeight;
    /**
     * An Integer, unlike the Double size and alpha values, so a fractional width cannot be stored
     * here.
     */
    private Integer pointLineWidth;
    private String pointStrokeStyle;
    private String pointStrokeFont;
    private Double pointStrokeAlpha;
    /**
     * The accessors are getImportant/setImportant, so the JavaBeans property is important rather
     * than isImportant. A caller that unboxes an unset value in a condition gets a
     * NullPointerException instead of false.
     */
    private Boolean isImportant;
    /**
     * No sign or range check is applied, so negative values and null are stored as given.
     */
    private Integer distance;
    private Integer avoidWeight;
    /**
     * Like isImportant, this is exposed as the property fourDirections through
     * getFourDirections/setFourDirections. It is independent of isEightDirections, so both can be
     * true, false or null at the same time.
     */
    private Boolean isFourDirections;
    private Boolean isEightDirections;
    /**
     * The spelling Disance is repeated in getPointBoxDisance/setPointBoxDisance and in toString,
     * so both the property and the printed key are pointBoxDisance. A rename must change all three
     * together to keep them matching.
     */
    private Integer pointBoxDisance;
    /**
     * Kept only as text; nothing in this class parses, runs or checks it.
     */
    private String labelFunction;
    /**
     * 背景色
     */
    private String pointBackgroundColor;
    /**
     * These background values are stored separately from the pointHashBackground flag, so setting
     * a colour, gap or radius does not turn that flag on.
     */
    private Integer pointBackgroundGap;
    private Double pointBackgroundRadius;
    private Double pointBackgroundAlpha;
    /**
     * The graphic size, offsets and distance are all Integer, so fractional values cannot be held,
     * and each one is null until set.
     */
    private Integer graphicHeight;
    private Integer graphicWidth;
    private Integer graphicYOffset;
    private Integer graphicXOffset;
    private Integer graphicDistance;
    /**
     * Any int is accepted; no set of allowed direction codes is enforced here.
     */
    private Integer direction;
    private Boolean pointHashBackground;
    private String texture;
    /**
     * A boxed Boolean with no default, so null, true and false are three distinct states a reader
     * must handle.
     */
    private Boolean show;
    /**
     * Two separate widths are stored side by side, and this class never chooses between them.
     */
    private Double chinaLabelWidth;
    private Double otherLabelWidth;
    /**
     * No unit conversion or range check is applied; the value is stored as given.
     */
    private Double angle;

    /**
     * Independent of pointHashBackground and of the stroke fields, so setting a stroke colour or
     * width does not set this flag.
     */
    private Boolean pointHashOutline;
    private Double pointFillAlpha;
    private Double pointHeight;
    private Integer pointBackgroundLineWidth;
    private String pointBackgroundLineColor;

    public String getLabelfield() {
        return labelfield;
    }

    public void setLabelfield(String labelfield) {
        this.labelfield = labelfield;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getAvoidField() {
        return avoidField;
    }

    public void setAvoidField(String avoidField) {
        this.avoidField = avoidField;
    }

    public String getPointFillStyle() {
        return pointFillStyle;
    }

    public void setPointFillStyle(String pointFillStyle) {
        this.pointFillStyle = pointFillStyle;
    }

    public String getPointFillFontS() {
        return pointFillFontS;
    }

    public void setPointFillFontS(String pointFillFontS) {
        this.pointFillFontS = pointFillFontS;
    }

    public String getPointFillFontStyle() {
        return pointFillFontStyle;
    }

    public void setPointFillFontStyle(String pointFillFontStyle) {
        this.pointFillFontStyle = pointFillFontStyle;
    }

    public String getPointFillFont() {
        return pointFillFont;
    }

    public void setPointFillFont(String pointFillFont) {
        this.pointFillFont = pointFillFont;
    }

    public Double getPointFillFontSize() {
        return pointFillFontSize;
    }

    public void setPointFillFontSize(Double pointFillFontSize) {
        this.pointFillFontSize = pointFillFontSize;
    }

    public String getPointFillFontWeight() {
        return pointFillFontWeight;
    }

    public void setPointFillFontWeight(String pointFillFontWeight) {
        this.pointFillFontWeight = pointFillFontWeight;
    }

    public Integer getPointLineWidth() {
        return pointLineWidth;
    }

    public void setPointLineWidth(Integer pointLineWidth) {
        this.pointLineWidth = pointLineWidth;
    }

    public String getPointStrokeStyle() {
        return pointStrokeStyle;
    }

    public void setPointStrokeStyle(String pointStrokeStyle) {
        this.pointStrokeStyle = pointStrokeStyle;
    }

    public Double getPointStrokeAlpha() {
        return pointStrokeAlpha;
    }

    public void setPointStrokeAlpha(Double pointStrokeAlpha) {
        this.pointStrokeAlpha = pointStrokeAlpha;
    }

    public Boolean getImportant() {
        return isImportant;
    }

    public void setImportant(Boolean important) {
        isImportant = important;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getAvoidWeight() {
        return avoidWeight;
    }

    public void setAvoidWeight(Integer avoidWeight) {
        this.avoidWeight = avoidWeight;
    }

    public Boolean getFourDirections() {
        return isFourDirections;
    }

    public void setFourDirections(Boolean fourDirections) {
        isFourDirections = fourDirections;
    }

    public Boolean getEightDirections() {
        return isEightDirections;
    }

    public void setEightDirections(Boolean eightDirections) {
        isEightDirections = eightDirections;
    }

    public Integer getPointBoxDisance() {
        return pointBoxDisance;
    }

    public void setPointBoxDisance(Integer pointBoxDisance) {
        this.pointBoxDisance = pointBoxDisance;
    }

    public String getLabelFunction() {
        return labelFunction;
    }

    public void setLabelFunction(String labelFunction) {
        this.labelFunction = labelFunction;
    }

    public String getPointBackgroundColor() {
        return pointBackgroundColor;
    }

    public void setPointBackgroundColor(String pointBackgroundColor) {
        this.pointBackgroundColor = pointBackgroundColor;
    }

    public Integer getPointBackgroundGap() {
        return pointBackgroundGap;
    }

    public void setPointBackgroundGap(Integer pointBackgroundGap) {
        this.pointBackgroundGap = pointBackgroundGap;
    }

    public Double getPointBackgroundRadius() {
        return pointBackgroundRadius;
    }

    public void setPointBackgroundRadius(Double pointBackgroundRadius) {
        this.pointBackgroundRadius = pointBackgroundRadius;
    }

    public Double getPointBackgroundAlpha() {
        return pointBackgroundAlpha;
    }

    public void setPointBackgroundAlpha(Double pointBackgroundAlpha) {
        this.pointBackgroundAlpha = pointBackgroundAlpha;
    }

    public Integer getGraphicHeight() {
        return graphicHeight;
    }

    public void setGraphicHeight(Integer graphicHeight) {
        this.graphicHeight = graphicHeight;
    }

    public Integer getGraphicWidth() {
        return graphicWidth;
    }

    public void setGraphicWidth(Integer graphicWidth) {
        this.graphicWidth = graphicWidth;
    }

    public Integer getGraphicYOffset() {
        return graphicYOffset;
    }

    public void setGraphicYOffset(Integer graphicYOffset) {
        this.graphicYOffset = graphicYOffset;
    }

    public Integer getGraphicXOffset() {
        return graphicXOffset;
    }

    public void setGraphicXOffset(Integer graphicXOffset) {
        this.graphicXOffset = graphicXOffset;
    }

    public Integer getGraphicDistance() {
        return graphicDistance;
    }

    public void setGraphicDistance(Integer graphicDistance) {
        this.graphicDistance = graphicDistance;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public Boolean getPointHashBackground() {
        return pointHashBackground;
    }

    public void setPointHashBackground(Boolean pointHashBackground) {
        this.pointHashBackground = pointHashBackground;
    }

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public Double getChinaLabelWidth() {
        return chinaLabelWidth;
    }

    public void setChinaLabelWidth(Double chinaLabelWidth) {
        this.chinaLabelWidth = chinaLabelWidth;
    }

    public Double getOtherLabelWidth() {
        return otherLabelWidth;
    }

    public void setOtherLabelWidth(Double otherLabelWidth) {
        this.otherLabelWidth = otherLabelWidth;
    }

    public Double getAngle() {
        return angle;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
    }

    public Boolean getPointHashOutline() {
        return pointHashOutline;
    }

    public void setPointHashOutline(Boolean pointHashOutline) {
        this.pointHashOutline = pointHashOutline;
    }

    public Double getPointFillAlpha() {
        return pointFillAlpha;
    }

    public void setPointFillAlpha(Double pointFillAlpha) {
        this.pointFillAlpha = pointFillAlpha;
    }

    public Double getPointHeight() {
        return pointHeight;
    }

    public void setPointHeight(Double pointHeight) {
        this.pointHeight = pointHeight;
    }

    public Integer getPointBackgroundLineWidth() {
        return pointBackgroundLineWidth;
    }

    public void setPointBackgroundLineWidth(Integer pointBackgroundLineWidth) {
        this.pointBackgroundLineWidth = pointBackgroundLineWidth;
    }

    public String getPointBackgroundLineColor() {
        return pointBackgroundLineColor;
    }

    public void setPointBackgroundLineColor(String pointBackgroundLineColor) {
        this.pointBackgroundLineColor = pointBackgroundLineColor;
    }

    /**
     * getPointOffsetY and getPointOffsetX return the boxed value, so an unset offset comes back as
     * null rather than 0.
     */
    public Integer getPointOffsetY() {
        return pointOffsetY;
    }

    public void setPointOffsetY(Integer pointOffsetY) {
        this.pointOffsetY = pointOffsetY;
    }

    public Integer getPointOffsetX() {
        return pointOffsetX;
    }

    public void setPointOffsetX(Integer pointOffsetX) {
        this.pointOffsetX = pointOffsetX;
    }

    /**
     * Declared after its accessors, which Java permits. Field position in the class body has no
     * effect on these accessors, and like every other field it starts as null.
     */
    private Integer pointOffsetY;

    private Integer pointOffsetX;

    public String getPointStrokeFont() {
        return pointStrokeFont;
    }

    public void setPointStrokeFont(String pointStrokeFont) {
        this.pointStrokeFont = pointStrokeFont;
    }

    /**
     * Prints all 43 fields in declaration order. isImportant and the two direction flags appear
     * under their field names, not under their property names.
     */
    @Override
    public String toString() {
        // String values are wrapped in single quotes while numbers and Booleans are not, and a
        // null is concatenated as the text null. So an unset labelfield prints labelfield='null'
        // and an unset distance prints distance=null.
        return "PointLabel{" +
                "labelfield='" + labelfield + '\'' +
                ", precision='" + precision + '\'' +
                ", avoidField='" + avoidField + '\'' +
                ", pointFillStyle='" + pointFillStyle + '\'' +
                ", pointFillFontS='" + pointFillFontS + '\'' +
                ", pointFillFontStyle='" + pointFillFontStyle + '\'' +
                ", pointFillFont='" + pointFillFont + '\'' +
                ", pointFillFontSize=" + pointFillFontSize +
                ", pointFillFontWeight='" + pointFillFontWeight + '\'' +
                ", pointLineWidth=" + pointLineWidth +
                ", pointStrokeStyle='" + pointStrokeStyle + '\'' +
                ", pointStrokeFont='" + pointStrokeFont + '\'' +
                ", pointStrokeAlpha=" + pointStrokeAlpha +
                ", isImportant=" + isImportant +
                ", distance=" + distance +
                ", avoidWeight=" + avoidWeight +
                ", isFourDirections=" + isFourDirections +
                ", isEightDirections=" + isEightDirections +
                ", pointBoxDisance=" + pointBoxDisance +
                ", labelFunction='" + labelFunction + '\'' +
                ", pointBackgroundColor='" + pointBackgroundColor + '\'' +
                ", pointBackgroundGap=" + pointBackgroundGap +
                ", pointBackgroundRadius=" + pointBackgroundRadius +
                ", pointBackgroundAlpha=" + pointBackgroundAlpha +
                ", graphicHeight=" + graphicHeight +
                ", graphicWidth=" + graphicWidth +
                ", graphicYOffset=" + graphicYOffset +
                ", graphicXOffset=" + graphicXOffset +
                ", graphicDistance=" + graphicDistance +
                ", direction=" + direction +
                ", pointHashBackground=" + pointHashBackground +
                ", texture='" + texture + '\'' +
                ", show=" + show +
                ", chinaLabelWidth=" + chinaLabelWidth +
                ", otherLabelWidth=" + otherLabelWidth +
                ", angle=" + angle +
                ", pointHashOutline=" + pointHashOutline +
                ", pointFillAlpha=" + pointFillAlpha +
                ", pointHeight=" + pointHeight +
                ", pointBackgroundLineWidth=" + pointBackgroundLineWidth +
                ", pointBackgroundLineColor='" + pointBackgroundLineColor + '\'' +
                ", pointOffsetY=" + pointOffsetY +
                ", pointOffsetX=" + pointOffsetX +
                '}';
    }
}
