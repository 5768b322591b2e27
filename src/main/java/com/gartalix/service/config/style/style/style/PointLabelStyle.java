/*
 * Extends Style with a list of PointLabel settings, stored as the given list reference and null
 * until setStyle is called.
 */
package com.gartalix.service.config.style.style.style;

import com.gartalix.service.config.style.style.Style;

import java.util.List;

public class PointLabelStyle extends Style {

    private List<PointLabel> style;

    public List<PointLabel> getStyle() {
        return style;
    }

    public void setStyle(List<PointLabel> style) {
        this.style = style;
    }
}
