// Stand-in for the host's plugin API (not the host's code): a named list of parameters.
package com.flowjo.lib.parameters;

import java.util.List;

public class ParameterSet {
    private final String name;
    private final List<String> parameterNames;

    public ParameterSet(String name, List<String> parameterNames) {
        this.name = name;
        this.parameterNames = parameterNames;
    }

    public String getName() {
        return name;
    }

    public List<String> getParameterNames() {
        return parameterNames;
    }
}
