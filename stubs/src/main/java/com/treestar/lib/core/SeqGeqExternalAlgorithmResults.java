// Stand-in for the host's plugin API (not the host's code): results that also carry parameter
// set collections.
package com.treestar.lib.core;

import com.flowjo.lib.parameters.ParameterSetCollection;

import java.util.ArrayList;
import java.util.List;

public class SeqGeqExternalAlgorithmResults extends ExternalAlgorithmResults {
    private final List<ParameterSetCollection> collections = new ArrayList<>();

    public void addParameterSetCollection(ParameterSetCollection collection) {
        collections.add(collection);
    }

    public List<ParameterSetCollection> getParameterSetCollections() {
        return collections;
    }
}
