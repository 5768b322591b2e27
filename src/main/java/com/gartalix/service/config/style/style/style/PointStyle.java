/*
 * Extends Style with a list of Point entries, stored as the given list reference and null until
 * setStyle is called.
 */
package com.gartalix.service.config.style.style.style;

import com.gartalix.service.config.style.style.Style;

import java.util.List;

public class PointStyle extends Style {

    private List<Point> style;

    public List<Point> getStyle() {
        return style;
    }

    public void setStyle(List<Point> style) {
        this.style = style;
    }
}
