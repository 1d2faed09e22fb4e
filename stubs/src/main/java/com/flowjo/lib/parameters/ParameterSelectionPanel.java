// Stand-in for the host's plugin API (not the host's code): the manager's parameters in a
// multiple-selection list.
package com.flowjo.lib.parameters;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ParameterSelectionPanel extends JPanel {
    public enum eParameterSelectionMode {
        WithSetsAndParameters
    }

    private final List<String> allParameters;
    private final JList<String> list;

    /** The mode and the four flags choose the host's panel layout; this stand-in has one layout. */
    public ParameterSelectionPanel(ParameterSetMgrInterface mgr, eParameterSelectionMode mode,
            boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        super(new BorderLayout());
        allParameters = new ArrayList<>(mgr.getParameterNames());
        list = new JList<>(allParameters.toArray(new String[0]));
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public void setSelectedParameters(List<String> parameterNames) {
        list.clearSelection();
        for (int i = 0; i < allParameters.size(); i++) {
            if (parameterNames.contains(allParameters.get(i))) {
                list.addSelectionInterval(i, i);
            }
        }
    }

    public List<String> getParameterSelection() {
        return list.getSelectedValuesList();
    }

    public List<String> getAllParameters() {
        return new ArrayList<>(allParameters);
    }
}
