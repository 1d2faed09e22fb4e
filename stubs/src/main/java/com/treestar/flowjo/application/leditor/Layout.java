// Stand-in for the host's plugin API (not the host's code): a layout with images at points.
package com.treestar.flowjo.application.leditor;

import java.awt.Point;
import java.net.URL;

public class Layout {
    private String name;
    private boolean showPageBreaks = true;
    private boolean showGrid = true;
    private final StringBuilder placements = new StringBuilder();

    public void setName(String name) {
        this.name = name;
    }

    public void setShowPageBreaks(boolean show) {
        showPageBreaks = show;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    void place(Point at, URL image) {
        placements.append("  ").append(at.x).append(',').append(at.y).append(' ').append(image).append('\n');
    }

    @Override
    public String toString() {
        return "Layout " + name + " (page breaks " + showPageBreaks + ", grid " + showGrid + ")\n" + placements;
    }
}
