// Stand-in for the host's plugin API (not the host's code): the host's parameters of a query.
package com.flowjo.lib.parameters;

import java.util.List;

public interface ParameterSetMgrInterface {
    List<String> getParameterNames();
}
