// Stand-in for the host's plugin API (not the host's code): the layout editor; images go on the
// newest layout, and show prints the layouts.
package com.treestar.flowjo.application.leditor;

import java.awt.Point;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LEditor {
    private final List<Layout> layouts = new ArrayList<>();

    public Layout doNewTemplate() {
        Layout layout = new Layout();
        layouts.add(layout);
        return layout;
    }

    public void addImageUrl(Point at, URL image) {
        layouts.get(layouts.size() - 1).place(at, image);
    }

    public void show() {
        layouts.forEach(System.out::print);
    }
}
