// Stand-in for the host's plugin API (not the host's code): whether a host is running.
package com.treestar.lib.application;

import com.treestar.flowjo.application.workspace.manager.FJApplication;

public class ApplicationInfo {
    public static boolean hasApp() {
        return FJApplication.getInstance() != null;
    }

    public static FJApplication getApplication() {
        return FJApplication.getInstance();
    }
}
