// Stand-in for the host's plugin API (not the host's code): what the host calls on a population
// plug-in.
package com.treestar.lib.core;

import com.treestar.lib.xml.SElement;

import java.io.File;
import java.util.List;

import javax.swing.Icon;

public interface PopulationPluginInterface {
    String getName();

    String getVersion();

    Icon getIcon();

    List<String> getParameters();

    ExportFileTypes useExportFileType();

    SElement getElement();

    void setElement(SElement element);

    boolean promptForOptions(SElement fcmlQueryElement, List<String> parameterNames);

    ExternalAlgorithmResults invokeAlgorithm(SElement fcmlQueryElement, File sampleFile, File outputFolder);
}
