// Stand-in for the host's plugin API (not the host's code): the query's parameters for the
// selection panel.
package com.treestar.lib;

import com.flowjo.lib.parameters.ParameterSetMgrInterface;
import com.treestar.lib.xml.SElement;

import java.util.List;

public class PluginHelper {
    /** Null when the query lists no parameters. */
    public static ParameterSetMgrInterface getParameterSetMgr(SElement fcmlQueryElement) {
        List<String> names = FJPluginHelper.getParameterNames(fcmlQueryElement);
        return names.isEmpty() ? null : () -> names;
    }
}
