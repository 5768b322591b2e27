/*
 * Holds one set of line-label display settings as a mutable bean, with no validation, derivation
 * or logic linking one field to another. Apart from show, which starts as true, every field starts
 * as null, so any getter result may be absent. The fields group by prefix: general placement
 * values, line-prefixed text and background drawing, arrow settings, a code-prefixed set that
 * largely parallels the line-prefixed one, and a few distances and flags at the end. Each field is
 * read and written through its own getter and setter. toString is the one method that reads many
 * fields at once, for logging.
 */
package com.gartalix.service.config.style.style.style;

/**
 * There is no explicit constructor, so the implicit no-argument one creates instances that are
 * then filled one setter at a time. equals and hashCode are inherited from Object, so two
 * instances holding identical settings still compare unequal and hash differently.
 */
public class LineLabel {
    /**
     * This is the only field with an initializer, so a new instance reports true here until
     * setShow is called.
     */
    private Boolean show=true;
    /**
     * Strings here are stored verbatim: nothing trims them or checks them against any schema, and
     * null and empty text are kept as distinct values.
     */
    private String labelfield;
    private String avoidField;
    /**
     * Boxed Integer like every numeric field in this class, so an unset value reads as null, not
     * 0, and unboxing the getter result into an int throws NullPointerException while it is unset.
     */
    private Integer avoidWeight;
    /**
     * This width and otherLabelWidth are kept side by side with no rule linking them, and nothing
     * here chooses between them.
     */
    private Integer chinaLabelWidth;
    private Integer otherLabelWidth;
    private Integer gap;
    /**
     * A Double with no unit conversion or range clamping, so 370.0 or -15.5 is stored and returned
     * exactly as set.
     */
    private Double angle;
    /**
     * A Boolean wrapper has three states: true, false, or null when never set. A reader writing if
     * (getAngleSwitch()) throws NullPointerException on a fresh instance.
     */
    private Boolean angleSwitch;

    /**
     * Colour values are plain strings with no format check, so any text is accepted.
     */
    private String angleColor;

    /**
     * An Integer, whereas lineTextDistance further down is a String, so the two cannot be compared
     * or copied into each other without parsing.
     */
    private Integer lineTextBoxDisance;
    /**
     * Like every Boolean here except show, these two flags start as null, not false.
     * codeLineHashOutline and codeLineHashBackground form an independent second pair.
     */
    private Boolean lineHashOutline;
    private Boolean lineHashBackground;
    private String lineFillStyle;
    private String lineFillFont;
    private String lineFillFontStyle;
    /**
     * lineFillFontS (String) and lineFillFontSize (Double) are independent fields, and setting one
     * leaves the other unchanged.
     */
    private String lineFillFontS;
    private Double lineFillFontSize;
    private String lineFillFontWeight;
    /**
     * No range is enforced on alpha values, so 1.5 or -0.2 is stored and returned unchanged.
     */
    private Double lineFillAlpha;
    /**
     * An Integer, so only whole numbers fit, while backgroundLineWidth below is a Double. A value
     * like 1.5 can be held only by the latter.
     */
    private Integer lineLineWidth;
    private String lineStrokeStyle;
    private String lineStrokeFont;
    private Double lineStrokeAlpha;
    private String backgroundColor;
    private Double backgroundAlpha;
    /**
     * This is a Double, but its code-prefixed counterpart codeBackgroundLineWidth is an Integer.
     * Copying 2.5 from here to there needs an explicit conversion such as intValue(), which gives
     * 2.
     */
    private Double backgroundLineWidth;
    private String backgroundLineColor;
    private Double lineBackgroundRadius;
    private Integer lineBackgroundGap;
    private Integer lineHeight;
    /**
     * Kept separately from angle. Both are Doubles, and neither setter touches the other field.
     */
    private Double lineTextRotate;
    /**
     * arrowDirectionValue (Integer) and arrowDirectionField (String) are stored separately, and
     * nothing here resolves one from the other.
     */
    private Integer arrowDirectionValue;
    private Integer arrowDistance;

    /**
     * Unlike show, this flag has no initializer, so a fresh instance returns null here while
     * getShow returns true.
     */
    private Boolean showArrow;
    private Integer arrowLineWidth;
    private Integer arrowSize;
    private String arrowFillStyle;
    private String arrowDirectionField;

    /**
     * Each code-prefixed field below that has a line-prefixed or unprefixed counterpart shares
     * that counterpart's type, except codeBackgroundLineWidth (Integer versus Double).
     */
    private Boolean codeLineHashOutline;
    private Boolean codeLineHashBackground;
    /**
     * Null until set. No logic here hides or clears the code-prefixed values when this flag is
     * false.
     */
    private Boolean showRoadCode;
    private String codeLineFillFontS;
    private Double codeLineFillFontSize;
    private String codeLineFillFontStyle;
    private String codeLineFillFontWeight;
    /**
     * Has no line-prefixed counterpart. It is a String separate from labelfield, and setting
     * either leaves the other untouched.
     */
    private String roadCodeLabel;
    private String codeLineFillStyle;
    private String codeLineFillFont;
    private Double codeLineFillAlpha;
    private Integer codeLineLineWidth;
    private String codeLineStrokeFont;
    private String codeLineStrokeStyle;
    private Double codeLineStrokeAlpha;
    private String codeBackgroundColor;
    private Double codeBackgroundAlpha;
    private Integer codeBackgroundLineWidth;
    private String codeBackgroundLineColor;
    private Double codeLineBackgroundRadius;
    private Integer codeLineHeight;
    private String codeAvoidField;
    private Integer codeAvoidWeight;
    private Integer codeGap;
    private Integer codeLineBackgroundGap;

    /**
     * Both of these distances are Integers, unlike lineTextDistance just below.
     */
    private Integer lineCodeDistance;
    private Integer lineCodeBoxDisance;
    /**
     * The accessors for this field are named getImportant and setImportant. JavaBeans
     * introspection, and tools that follow it, therefore see a property called important, not
     * isImportant. Renaming the accessors changes that external name.
     */
    private Boolean isImportant;
    /**
     * A String among Integer distances, so a reader needing a number must parse it, and a
     * non-numeric value fails only at that point.
     */
    private String lineTextDistance;
    private Integer lineOffset;
    /**
     * As with isImportant, the accessors are getTransverse and setTransverse, so introspection
     * exposes this as the property transverse.
     */
    private Boolean isTransverse;
    private Integer extendedNum;


    public Boolean getShow() {
        return show;
    }

    /**
     * Accepts null, which replaces the true default rather than restoring it. After setShow(null),
     * getShow returns null.
     */
    public void setShow(Boolean show) {
        this.show = show;
    }

    public String getLabelfield() {
        return labelfield;
    }

    public void setLabelfield(String labelfield) {
        this.labelfield = labelfield;
    }

    public String getAvoidField() {
        return avoidField;
    }

    public void setAvoidField(String avoidField) {
        this.avoidField = avoidField;
    }

    public Integer getAvoidWeight() {
        return avoidWeight;
    }

    /**
     * Takes any Integer, including negatives or null. Nothing here ranks or compares weights.
     */
    public void setAvoidWeight(Integer avoidWeight) {
        this.avoidWeight = avoidWeight;
    }

    public Integer getChinaLabelWidth() {
        return chinaLabelWidth;
    }

    public void setChinaLabelWidth(Integer chinaLabelWidth) {
        this.chinaLabelWidth = chinaLabelWidth;
    }

    public Integer getOtherLabelWidth() {
        return otherLabelWidth;
    }

    public void setOtherLabelWidth(Integer otherLabelWidth) {
        this.otherLabelWidth = otherLabelWidth;
    }

    public Integer getGap() {
        return gap;
    }

    public void setGap(Integer gap) {
        this.gap = gap;
    }

    public Double getAngle() {
        return angle;
    }

    /**
     * Stores the boxed Double as given. Calling setAngle(null) returns the field to its unset
     * state.
     */
    public void setAngle(Double angle) {
        this.angle = angle;
    }

    public Boolean getAngleSwitch() {
        return angleSwitch;
    }

    public void setAngleSwitch(Boolean angleSwitch) {
        this.angleSwitch = angleSwitch;
    }

    public String getAngleColor() {
        return angleColor;
    }

    public void setAngleColor(String angleColor) {
        this.angleColor = angleColor;
    }

    public Integer getLineTextBoxDisance() {
        return lineTextBoxDisance;
    }

    public void setLineTextBoxDisance(Integer lineTextBoxDisance) {
        this.lineTextBoxDisance = lineTextBoxDisance;
    }

    public Boolean getLineHashOutline() {
        return lineHashOutline;
    }

    public void setLineHashOutline(Boolean lineHashOutline) {
        this.lineHashOutline = lineHashOutline;
    }

    public Boolean getLineHashBackground() {
        return lineHashBackground;
    }

    public void setLineHashBackground(Boolean lineHashBackground) {
        this.lineHashBackground = lineHashBackground;
    }

    public String getLineFillStyle() {
        return lineFillStyle;
    }

    public void setLineFillStyle(String lineFillStyle) {
        this.lineFillStyle = lineFillStyle;
    }

    public String getLineFillFont() {
        return lineFillFont;
    }

    public void setLineFillFont(String lineFillFont) {
        this.lineFillFont = lineFillFont;
    }

    public String getLineFillFontStyle() {
        return lineFillFontStyle;
    }

    public void setLineFillFontStyle(String lineFillFontStyle) {
        this.lineFillFontStyle = lineFillFontStyle;
    }

    public String getLineFillFontS() {
        return lineFillFontS;
    }

    public void setLineFillFontS(String lineFillFontS) {
        this.lineFillFontS = lineFillFontS;
    }

    public Double getLineFillFontSize() {
        return lineFillFontSize;
    }

    public void setLineFillFontSize(Double lineFillFontSize) {
        this.lineFillFontSize = lineFillFontSize;
    }

    public String getLineFillFontWeight() {
        return lineFillFontWeight;
    }

    public void setLineFillFontWeight(String lineFillFontWeight) {
        this.lineFillFontWeight = lineFillFontWeight;
    }

    public Double getLineFillAlpha() {
        return lineFillAlpha;
    }

    public void setLineFillAlpha(Double lineFillAlpha) {
        this.lineFillAlpha = lineFillAlpha;
    }

    public Integer getLineLineWidth() {
        return lineLineWidth;
    }

    public void setLineLineWidth(Integer lineLineWidth) {
        this.lineLineWidth = lineLineWidth;
    }

    public String getLineStrokeStyle() {
        return lineStrokeStyle;
    }

    public void setLineStrokeStyle(String lineStrokeStyle) {
        this.lineStrokeStyle = lineStrokeStyle;
    }

    public String getLineStrokeFont() {
        return lineStrokeFont;
    }

    public void setLineStrokeFont(String lineStrokeFont) {
        this.lineStrokeFont = lineStrokeFont;
    }

    public Double getLineStrokeAlpha() {
        return lineStrokeAlpha;
    }

    public void setLineStrokeAlpha(Double lineStrokeAlpha) {
        this.lineStrokeAlpha = lineStrokeAlpha;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Double getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(Double backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public Double getBackgroundLineWidth() {
        return backgroundLineWidth;
    }

    public void setBackgroundLineWidth(Double backgroundLineWidth) {
        this.backgroundLineWidth = backgroundLineWidth;
    }

    public String getBackgroundLineColor() {
        return backgroundLineColor;
    }

    public void setBackgroundLineColor(String backgroundLineColor) {
        this.backgroundLineColor = backgroundLineColor;
    }

    public Double getLineBackgroundRadius() {
        return lineBackgroundRadius;
    }

    public void setLineBackgroundRadius(Double lineBackgroundRadius) {
        this.lineBackgroundRadius = lineBackgroundRadius;
    }

    public Integer getLineBackgroundGap() {
        return lineBackgroundGap;
    }

    public void setLineBackgroundGap(Integer lineBackgroundGap) {
        this.lineBackgroundGap = lineBackgroundGap;
    }

    public Integer getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(Integer lineHeight) {
        this.lineHeight = lineHeight;
    }

    public Double getLineTextRotate() {
        return lineTextRotate;
    }

    public void setLineTextRotate(Double lineTextRotate) {
        this.lineTextRotate = lineTextRotate;
    }

    public Integer getArrowDirectionValue() {
        return arrowDirectionValue;
    }

    public void setArrowDirectionValue(Integer arrowDirectionValue) {
        this.arrowDirectionValue = arrowDirectionValue;
    }

    public Integer getArrowDistance() {
        return arrowDistance;
    }

    public void setArrowDistance(Integer arrowDistance) {
        this.arrowDistance = arrowDistance;
    }

    public Boolean getShowArrow() {
        return showArrow;
    }

    /**
     * Setting false and leaving it unset are different states here: false reads back as
     * Boolean.FALSE, unset as null.
     */
    public void setShowArrow(Boolean showArrow) {
        this.showArrow = showArrow;
    }

    public Integer getArrowLineWidth() {
        return arrowLineWidth;
    }

    public void setArrowLineWidth(Integer arrowLineWidth) {
        this.arrowLineWidth = arrowLineWidth;
    }

    public Integer getArrowSize() {
        return arrowSize;
    }

    public void setArrowSize(Integer arrowSize) {
        this.arrowSize = arrowSize;
    }

    public String getArrowFillStyle() {
        return arrowFillStyle;
    }

    public void setArrowFillStyle(String arrowFillStyle) {
        this.arrowFillStyle = arrowFillStyle;
    }

    public String getArrowDirectionField() {
        return arrowDirectionField;
    }

    public void setArrowDirectionField(String arrowDirectionField) {
        this.arrowDirectionField = arrowDirectionField;
    }

    public Boolean getCodeLineHashOutline() {
        return codeLineHashOutline;
    }

    public void setCodeLineHashOutline(Boolean codeLineHashOutline) {
        this.codeLineHashOutline = codeLineHashOutline;
    }

    public Boolean getCodeLineHashBackground() {
        return codeLineHashBackground;
    }

    public void setCodeLineHashBackground(Boolean codeLineHashBackground) {
        this.codeLineHashBackground = codeLineHashBackground;
    }

    public Boolean getShowRoadCode() {
        return showRoadCode;
    }

    public void setShowRoadCode(Boolean showRoadCode) {
        this.showRoadCode = showRoadCode;
    }

    public String getCodeLineFillFontS() {
        return codeLineFillFontS;
    }

    public void setCodeLineFillFontS(String codeLineFillFontS) {
        this.codeLineFillFontS = codeLineFillFontS;
    }

    public Double getCodeLineFillFontSize() {
        return codeLineFillFontSize;
    }

    public void setCodeLineFillFontSize(Double codeLineFillFontSize) {
        this.codeLineFillFontSize = codeLineFillFontSize;
    }

    public String getCodeLineFillFontStyle() {
        return codeLineFillFontStyle;
    }

    public void setCodeLineFillFontStyle(String codeLineFillFontStyle) {
        this.codeLineFillFontStyle = codeLineFillFontStyle;
    }

    public String getCodeLineFillFontWeight() {
        return codeLineFillFontWeight;
    }

    public void setCodeLineFillFontWeight(String codeLineFillFontWeight) {
        this.codeLineFillFontWeight = codeLineFillFontWeight;
    }

    public String getRoadCodeLabel() {
        return roadCodeLabel;
    }

    public void setRoadCodeLabel(String roadCodeLabel) {
        this.roadCodeLabel = roadCodeLabel;
    }

    public String getCodeLineFillStyle() {
        return codeLineFillStyle;
    }

    public void setCodeLineFillStyle(String codeLineFillStyle) {
        this.codeLineFillStyle = codeLineFillStyle;
    }

    public String getCodeLineFillFont() {
        return codeLineFillFont;
    }

    public void setCodeLineFillFont(String codeLineFillFont) {
        this.codeLineFillFont = codeLineFillFont;
    }

    public Double getCodeLineFillAlpha() {
        return codeLineFillAlpha;
    }

    public void setCodeLineFillAlpha(Double codeLineFillAlpha) {
        this.codeLineFillAlpha = codeLineFillAlpha;
    }

    public Integer getCodeLineLineWidth() {
        return codeLineLineWidth;
    }

    public void setCodeLineLineWidth(Integer codeLineLineWidth) {
        this.codeLineLineWidth = codeLineLineWidth;
    }

    public String getCodeLineStrokeStyle() {
        return codeLineStrokeStyle;
    }

    public void setCodeLineStrokeStyle(String codeLineStrokeStyle) {
        this.codeLineStrokeStyle = codeLineStrokeStyle;
    }

    public Double getCodeLineStrokeAlpha() {
        return codeLineStrokeAlpha;
    }

    public void setCodeLineStrokeAlpha(Double codeLineStrokeAlpha) {
        this.codeLineStrokeAlpha = codeLineStrokeAlpha;
    }

    public String getCodeBackgroundColor() {
        return codeBackgroundColor;
    }

    public void setCodeBackgroundColor(String codeBackgroundColor) {
        this.codeBackgroundColor = codeBackgroundColor;
    }

    public Double getCodeBackgroundAlpha() {
        return codeBackgroundAlpha;
    }

    public void setCodeBackgroundAlpha(Double codeBackgroundAlpha) {
        this.codeBackgroundAlpha = codeBackgroundAlpha;
    }

    public Integer getCodeBackgroundLineWidth() {
        return codeBackgroundLineWidth;
    }

    public void setCodeBackgroundLineWidth(Integer codeBackgroundLineWidth) {
        this.codeBackgroundLineWidth = codeBackgroundLineWidth;
    }

    public String getCodeBackgroundLineColor() {
        return codeBackgroundLineColor;
    }

    public void setCodeBackgroundLineColor(String codeBackgroundLineColor) {
        this.codeBackgroundLineColor = codeBackgroundLineColor;
    }

    public Double getCodeLineBackgroundRadius() {
        return codeLineBackgroundRadius;
    }

    public void setCodeLineBackgroundRadius(Double codeLineBackgroundRadius) {
        this.codeLineBackgroundRadius = codeLineBackgroundRadius;
    }

    public Integer getCodeLineHeight() {
        return codeLineHeight;
    }

    public void setCodeLineHeight(Integer codeLineHeight) {
        this.codeLineHeight = codeLineHeight;
    }

    public String getCodeAvoidField() {
        return codeAvoidField;
    }

    public void setCodeAvoidField(String codeAvoidField) {
        this.codeAvoidField = codeAvoidField;
    }

    public Integer getCodeAvoidWeight() {
        return codeAvoidWeight;
    }

    public void setCodeAvoidWeight(Integer codeAvoidWeight) {
        this.codeAvoidWeight = codeAvoidWeight;
    }

    public Integer getCodeGap() {
        return codeGap;
    }

    public void setCodeGap(Integer codeGap) {
        this.codeGap = codeGap;
    }

    public Integer getCodeLineBackgroundGap() {
        return codeLineBackgroundGap;
    }

    public void setCodeLineBackgroundGap(Integer codeLineBackgroundGap) {
        this.codeLineBackgroundGap = codeLineBackgroundGap;
    }

    public Integer getLineCodeDistance() {
        return lineCodeDistance;
    }

    public void setLineCodeDistance(Integer lineCodeDistance) {
        this.lineCodeDistance = lineCodeDistance;
    }

    public Integer getLineCodeBoxDisance() {
        return lineCodeBoxDisance;
    }

    public void setLineCodeBoxDisance(Integer lineCodeBoxDisance) {
        this.lineCodeBoxDisance = lineCodeBoxDisance;
    }

    /**
     * Returns the wrapper directly, so a caller using it in a condition must check for null first.
     */
    public Boolean getImportant() {
        return isImportant;
    }

    /**
     * Assigns without this. because the parameter name important does not shadow the field
     * isImportant.
     */
    public void setImportant(Boolean important) {
        isImportant = important;
    }

    public String getLineTextDistance() {
        return lineTextDistance;
    }

    public void setLineTextDistance(String lineTextDistance) {
        this.lineTextDistance = lineTextDistance;
    }

    public Integer getLineOffset() {
        return lineOffset;
    }

    public void setLineOffset(Integer lineOffset) {
        this.lineOffset = lineOffset;
    }

    public Boolean getTransverse() {
        return isTransverse;
    }

    /**
     * Same pattern as setImportant: the parameter transverse differs from the field name, so no
     * qualifier is needed.
     */
    public void setTransverse(Boolean transverse) {
        isTransverse = transverse;
    }

    public Integer getExtendedNum() {
        return extendedNum;
    }

    public void setExtendedNum(Integer extendedNum) {
        this.extendedNum = extendedNum;
    }

    /**
     * The accessor pair for codeLineStrokeFont sits after getExtendedNum, not beside the other
     * code-prefixed stroke accessors. Look here when renaming or retyping that field.
     */
    public String getCodeLineStrokeFont() {
        return codeLineStrokeFont;
    }

    public void setCodeLineStrokeFont(String codeLineStrokeFont) {
        this.codeLineStrokeFont = codeLineStrokeFont;
    }

    /**
     * Builds one line by string concatenation. Each value is wrapped in single quotes, even
     * numbers and Booleans, and unset values print as null. A fresh instance therefore begins
     * LineLabel{show='true', labelfield='null', avoidField='null'. Quotes inside string values are
     * not escaped. The field list is written out by hand, so a new field shows up only if it is
     * appended here as well.
     */
    @Override
    public String toString() {
        // Each closing quote is a char literal appended to a String, which Java converts to the
        // single quote character rather than its numeric code.
        return "LineLabel{" +
                "show='" + show + '\'' +
                ", labelfield='" + labelfield + '\'' +
                ", avoidField='" + avoidField + '\'' +
                ", avoidWeight='" + avoidWeight + '\'' +
                ", chinaLabelWidth='" + chinaLabelWidth + '\'' +
                ", otherLabelWidth='" + otherLabelWidth + '\'' +
                ", gap='" + gap + '\'' +
                ", angle='" + angle + '\'' +
                ", angleSwitch='" + angleSwitch + '\'' +
                ", angleColor='" + angleColor + '\'' +
                ", lineTextBoxDisance='" + lineTextBoxDisance + '\'' +
                ", lineHashOutline='" + lineHashOutline + '\'' +
                ", lineHashBackground='" + lineHashBackground + '\'' +
                ", lineFillStyle='" + lineFillStyle + '\'' +
                ", lineFillFont='" + lineFillFont + '\'' +
                ", lineFillFontStyle='" + lineFillFontStyle + '\'' +
                ", lineFillFontS='" + lineFillFontS + '\'' +
                ", lineFillFontSize='" + lineFillFontSize + '\'' +
                ", lineFillFontWeight='" + lineFillFontWeight + '\'' +
                ", lineFillAlpha='" + lineFillAlpha + '\'' +
                ", lineLineWidth='" + lineLineWidth + '\'' +
                ", lineStrokeStyle='" + lineStrokeStyle + '\'' +
                ", lineStrokeFont='" + lineStrokeFont + '\'' +
                ", lineStrokeAlpha='" + lineStrokeAlpha + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", backgroundAlpha='" + backgroundAlpha + '\'' +
                ", backgroundLineWidth='" + backgroundLineWidth + '\'' +
                ", backgroundLineColor='" + backgroundLineColor + '\'' +
                ", lineBackgroundRadius='" + lineBackgroundRadius + '\'' +
                ", lineBackgroundGap='" + lineBackgroundGap + '\'' +
                ", lineHeight='" + lineHeight + '\'' +
                ", lineTextRotate='" + lineTextRotate + '\'' +
                ", arrowDirectionValue='" + arrowDirectionValue + '\'' +
                ", arrowDistance='" + arrowDistance + '\'' +
                ", showArrow='" + showArrow + '\'' +
                ", arrowLineWidth='" + arrowLineWidth + '\'' +
                ", arrowSize='" + arrowSize + '\'' +
                ", arrowFillStyle='" + arrowFillStyle + '\'' +
                ", arrowDirectionField='" + arrowDirectionField + '\'' +
                ", codeLineHashOutline='" + codeLineHashOutline + '\'' +
                ", codeLineHashBackground='" + codeLineHashBackground + '\'' +
                ", showRoadCode='" + showRoadCode + '\'' +
                ", codeLineFillFontS='" + codeLineFillFontS + '\'' +
                ", codeLineFillFontSize='" + codeLineFillFontSize + '\'' +
                ", codeLineFillFontStyle='" + codeLineFillFontStyle + '\'' +
                ", codeLineFillFontWeight='" + codeLineFillFontWeight + '\'' +
                ", roadCodeLabel='" + roadCodeLabel + '\'' +
                ", codeLineFillStyle='" + codeLineFillStyle + '\'' +
                ", codeLineFillFont='" + codeLineFillFont + '\'' +
                ", codeLineFillAlpha='" + codeLineFillAlpha + '\'' +
                ", codeLineLineWidth='" + codeLineLineWidth + '\'' +
                ", codeLineStrokeStyle='" + codeLineStrokeStyle + '\'' +
                ", codeLineStrokeAlpha='" + codeLineStrokeAlpha + '\'' +
                ", codeBackgroundColor='" + codeBackgroundColor + '\'' +
                ", codeBackgroundAlpha='" + codeBackgroundAlpha + '\'' +
                ", codeBackgroundLineWidth='" + codeBackgroundLineWidth + '\'' +
                ", codeBackgroundLineColor='" + codeBackgroundLineColor + '\'' +
                ", codeLineBackgroundRadius='" + codeLineBackgroundRadius + '\'' +
                ", codeLineHeight='" + codeLineHeight + '\'' +
                ", codeAvoidField='" + codeAvoidField + '\'' +
                ", codeAvoidWeight='" + codeAvoidWeight + '\'' +
                ", codeGap='" + codeGap + '\'' +
                ", codeLineBackgroundGap='" + codeLineBackgroundGap + '\'' +
                ", lineCodeDistance='" + lineCodeDistance + '\'' +
                ", lineCodeBoxDisance='" + lineCodeBoxDisance + '\'' +
                ", isImportant='" + isImportant + '\'' +
                ", lineTextDistance='" + lineTextDistance + '\'' +
                ", lineOffset='" + lineOffset + '\'' +
                ", isTransverse='" + isTransverse + '\'' +
                ", extendedNum='" + extendedNum + '\'' +
                '}';
    }
}
