// Stand-in for the host's plugin API (not the host's code): what a plug-in's run gives back.
package com.treestar.lib.core;

public class ExternalAlgorithmResults {
    private String workspaceString;
    private double statValue = Double.NaN;
    private String gatingML;

    public void setWorkspaceString(String workspaceString) {
        this.workspaceString = workspaceString;
    }

    public String getWorkspaceString() {
        return workspaceString;
    }

    public void setStatValue(double statValue) {
        this.statValue = statValue;
    }

    public double getStatValue() {
        return statValue;
    }

    public void setGatingML(String gatingML) {
        this.gatingML = gatingML;
    }

    public String getGatingML() {
        return gatingML;
    }
}
