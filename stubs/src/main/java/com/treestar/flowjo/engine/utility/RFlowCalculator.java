// Stand-in for the host's plugin API (not the host's code): the old base of R calculators.
package com.treestar.flowjo.engine.utility;

@Deprecated
public class RFlowCalculator {
}
