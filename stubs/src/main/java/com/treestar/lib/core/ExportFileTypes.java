// Stand-in for the host's plugin API (not the host's code): the sample export a plug-in asks for.
package com.treestar.lib.core;

public enum ExportFileTypes {
    NONE, CSV_PIR_SCALE
}
