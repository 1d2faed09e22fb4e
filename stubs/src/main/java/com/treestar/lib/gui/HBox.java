// Stand-in for the host's plugin API (not the host's code): a horizontal box.
package com.treestar.lib.gui;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class HBox extends Box {
    public HBox(Component[] components) {
        super(BoxLayout.X_AXIS);
        for (Component component : components) {
            add(component);
        }
    }
}
