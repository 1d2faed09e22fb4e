// Stand-in for the host's plugin API (not the host's code): file helpers.
package com.treestar.lib.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {
    public static void write(File file, String text) throws IOException {
        Files.writeString(file.toPath(), text);
    }
}
