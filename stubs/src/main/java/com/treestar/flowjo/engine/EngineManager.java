// Stand-in for the host's plugin API (not the host's code): the host's R settings, read from the
// system properties fj.rExe (R executable) and fj.rPath (R path preference), "" when unset.
package com.treestar.flowjo.engine;

public class EngineManager {
    private static final EngineManager instance = new EngineManager();
    private static final String os = System.getProperty("os.name").toLowerCase();

    public static EngineManager getInstance() {
        return instance;
    }

    public String getRExe() {
        return System.getProperty("fj.rExe", "");
    }

    public String getRPath() {
        return System.getProperty("fj.rPath", "");
    }

    public static boolean isWindows() {
        return os.startsWith("windows");
    }

    public static boolean isWindows7() {
        return os.equals("windows 7");
    }

    public static boolean isMac() {
        return os.startsWith("mac");
    }

    public static boolean isLinux() {
        return os.startsWith("linux");
    }
}
