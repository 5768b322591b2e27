/*
 * Wraps a list of LineLabel settings as the payload of a Style subtype, storing and returning the
 * list reference unchanged.
 */
package com.gartalix.service.config.style.style.style;

import com.gartalix.service.config.style.style.Style;

import java.util.List;

public class LineLabelStyle extends Style {

    private List<LineLabel> style;

    public List<LineLabel> getStyle() {
        return style;
    }

    public void setStyle(List<LineLabel> style) {
        this.style = style;
    }
}
