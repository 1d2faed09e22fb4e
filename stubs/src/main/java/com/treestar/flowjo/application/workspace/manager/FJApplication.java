// Stand-in for the host's plugin API (not the host's code): the running host application.
package com.treestar.flowjo.application.workspace.manager;

import com.treestar.lib.misc.CommandLineArgProcessor;

public class FJApplication {
    private static FJApplication instance;
    private final String appName;
    private final CommandLineArgProcessor startupCommands = new CommandLineArgProcessor();

    /** The host starts as "FlowJo" or "SeqGeq" and is then the running instance. */
    public FJApplication(String appName) {
        this.appName = appName;
        instance = this;
    }

    public static FJApplication getInstance() {
        return instance;
    }

    public String getAppName() {
        return appName;
    }

    public CommandLineArgProcessor getStartupCommands() {
        return startupCommands;
    }
}
