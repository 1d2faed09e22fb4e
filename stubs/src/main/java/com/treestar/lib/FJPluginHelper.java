// Stand-in for the host's plugin API (not the host's code): reads the query element the host
// builds, <FcmlQuery> with <Sample name=".."/> and <Parameters> holding one <P name=".."/> each.
package com.treestar.lib;

import com.treestar.flowjo.core.Sample;
import com.treestar.lib.xml.SElement;

import java.util.ArrayList;
import java.util.List;

public class FJPluginHelper {
    public static List<String> getParameterNames(SElement fcmlQueryElement) {
        List<String> names = new ArrayList<>();
        SElement parameters = fcmlQueryElement.getChild("Parameters");
        if (parameters != null) {
            parameters.getChildren().forEach(p -> names.add(p.getString("name")));
        }
        return names;
    }

    public static String getSampleName(SElement fcmlQueryElement) {
        return fcmlQueryElement.getChild("Sample").getString("name");
    }

    public static Sample getSample(SElement fcmlQueryElement) {
        return fcmlQueryElement.getChild("Sample") == null ? null : new Sample();
    }
}
