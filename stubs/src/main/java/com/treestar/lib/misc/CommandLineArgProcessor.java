// Stand-in for the host's plugin API (not the host's code): the host's startup commands.
package com.treestar.lib.misc;

public class CommandLineArgProcessor {
    private boolean executingStartupCommands;

    public boolean isExecutingStartupCommands() {
        return executingStartupCommands;
    }

    public void setExecutingStartupCommands(boolean executing) {
        executingStartupCommands = executing;
    }
}
