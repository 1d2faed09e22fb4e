// Stand-in for the host application (not the host's code): plays its part for one population
// node. Arguments: the plug-in's class name, an input CSV (header row of parameter names) and an
// output folder. The system property fj.app names the host ("FlowJo" or "SeqGeq").
package standin;

import com.treestar.flowjo.application.workspace.manager.FJApplication;
import com.treestar.lib.core.ExportFileTypes;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.core.PopulationPluginInterface;
import com.treestar.lib.xml.SElement;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Host {
    public static void main(String[] args) throws Exception {
        PrintStream console = System.out;
        new FJApplication(System.getProperty("fj.app", "FlowJo"));
        File csv = new File(args[1]);
        File outputFolder = new File(args[2]);
        outputFolder.mkdirs();
        File savedNode = new File(outputFolder, "node.xml");

        PopulationPluginInterface plugin = (PopulationPluginInterface) Class.forName(args[0], true,
                Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
        if (savedNode.exists()) {
            plugin.setElement(SElement.parse(Files.readString(savedNode.toPath())));
        }
        console.println("Plug-in " + plugin.getName() + ", version " + plugin.getVersion());

        List<String> rows = Files.readAllLines(csv.toPath());
        List<String> header = Arrays.asList(rows.get(0).replace("\"", "").split(","));
        SElement query = query(csv.getName(), header);
        if (!plugin.promptForOptions(query, new ArrayList<>())) {
            console.println("promptForOptions gave false: nothing to run");
            System.exit(0);
        }

        // The export: the columns the plug-in names, CellId being the row number when absent.
        File sampleFile = new File(outputFolder, csv.getName().replace(".csv", "") + ".ExtNode.csv");
        if (plugin.useExportFileType() == ExportFileTypes.CSV_PIR_SCALE) {
            List<String> columns = plugin.getParameters();
            StringBuilder export = new StringBuilder(String.join(",", columns)).append('\n');
            for (int r = 1; r < rows.size(); r++) {
                String[] cells = rows.get(r).split(",");
                List<String> row = new ArrayList<>();
                for (String column : columns) {
                    int i = header.indexOf(column);
                    row.add(i >= 0 ? cells[i] : String.valueOf(r));
                }
                export.append(String.join(",", row)).append('\n');
            }
            Files.writeString(sampleFile.toPath(), export);
        }

        ExternalAlgorithmResults results = plugin.invokeAlgorithm(query, sampleFile, outputFolder);
        console.println(results.getWorkspaceString() + " = " + results.getStatValue());
        Files.writeString(savedNode.toPath(), plugin.getElement().toString());
        System.exit(0);
    }

    /** The query element for a sample and its parameters, as FJPluginHelper reads it. */
    public static SElement query(String sampleName, List<String> parameterNames) {
        SElement query = new SElement("FcmlQuery");
        SElement sample = new SElement("Sample");
        sample.setString("name", sampleName);
        query.addContent(sample);
        SElement parameters = new SElement("Parameters");
        query.addContent(parameters);
        for (String name : parameterNames) {
            SElement p = new SElement("P");
            p.setString("name", name);
            parameters.addContent(p);
        }
        return query;
    }
}
