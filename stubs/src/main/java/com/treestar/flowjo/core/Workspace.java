// Stand-in for the host's plugin API (not the host's code): a workspace with its layout editor.
package com.treestar.flowjo.core;

import com.treestar.flowjo.application.leditor.LEditor;

public class Workspace {
    private final LEditor layoutEditor = new LEditor();

    public LEditor getLayoutEditor() {
        return layoutEditor;
    }
}
