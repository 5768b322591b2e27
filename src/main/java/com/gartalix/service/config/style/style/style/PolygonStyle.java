/*
 * Extends Style with a list of Polygon settings, stored as the given list reference and null until
 * setStyle is called.
 */
package com.gartalix.service.config.style.style.style;

import com.gartalix.service.config.style.style.Style;

import java.util.List;

public class PolygonStyle extends Style {

    private List<Polygon> style;

    public List<Polygon> getStyle() {
        return style;
    }

    public void setStyle(List<Polygon> style) {
        this.style = style;
    }
}
