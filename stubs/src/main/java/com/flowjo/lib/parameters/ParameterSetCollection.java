// Stand-in for the host's plugin API (not the host's code): a named list of parameter sets.
package com.flowjo.lib.parameters;

import java.util.ArrayList;
import java.util.List;

public class ParameterSetCollection {
    private final String name;
    private final List<ParameterSet> parameterSets = new ArrayList<>();

    public ParameterSetCollection(String name) {
        this.name = name;
    }

    public void addParameterSet(ParameterSet parameterSet) {
        parameterSets.add(parameterSet);
    }

    public String getName() {
        return name;
    }

    public List<ParameterSet> getParameterSets() {
        return parameterSets;
    }
}
