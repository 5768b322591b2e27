/*
 * Holds a list of Line entries as a Style subtype, keeping and returning the given list reference
 * unchanged.
 */
package com.gartalix.service.config.style.style.style;

import com.gartalix.service.config.style.style.Style;

import java.util.List;

public class LineStyle extends Style {

    private List<Line> style;

    public List<Line> getStyle() {
        return style;
    }

    public void setStyle(List<Line> style) {
        this.style = style;
    }
}
