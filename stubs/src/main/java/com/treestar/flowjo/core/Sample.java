// Stand-in for the host's plugin API (not the host's code): a sample in its workspace.
package com.treestar.flowjo.core;

public class Sample {
    private final Workspace workspace = new Workspace();

    public Workspace getWorkspace() {
        return workspace;
    }
}
