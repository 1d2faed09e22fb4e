// Stand-in for the host's plugin API (not the host's code): a label.
package com.treestar.lib.gui.panels;

import javax.swing.JLabel;

public class FJLabel extends JLabel {
    public FJLabel() {
    }

    public FJLabel(String text) {
        super(text);
    }
}
