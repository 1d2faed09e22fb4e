/*
 * Tests the shared helpers: GatingML with one gate per cluster level, gene sets grouped into one
 * parameter-set collection, images laid out in a grid or a single row, and small text and file
 * helpers. Results are read back through the result object, the parsed GatingML and the printed
 * layouts.
 */
package src.logic;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.flowjo.lib.parameters.ParameterSet;
import com.flowjo.lib.parameters.ParameterSetCollection;
import com.treestar.flowjo.core.Sample;
import com.treestar.lib.FJPluginHelper;
import com.treestar.lib.core.SeqGeqExternalAlgorithmResults;
import com.treestar.lib.xml.SElement;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Utilities_MVPTest {

    @TempDir
    Path dir;

    @Test
    void gatingMLHasAGatePerLevel() throws Exception {
        SeqGeqExternalAlgorithmResults results = new SeqGeqExternalAlgorithmResults();
        Utilities_MVP.addGatingML(HostDriver.query("s.csv", "Cluster"), results, 2, "Cluster", "gate");
        List<SElement> gates = SElement.parse(results.getGatingML()).getChildren();
        // Levels 0 to 2 give three gates.
        assertEquals(3, gates.size());
        SElement last = gates.get(2);
        // The gate ID is the given prefix followed by the level.
        assertEquals("gate2", last.getString("gating:id"));
        SElement dimension = last.getChild("gating:dimension");
        // The gate for level 2 is a band from 1.6 to 2.4 around that value.
        assertEquals(1.6, Double.parseDouble(dimension.getString("gating:min")), 1e-9);
        assertEquals(2.4, Double.parseDouble(dimension.getString("gating:max")), 1e-9);
        assertEquals("Cluster", dimension.getChild("data-type:fcs-dimension").getString("data-type:name"));
    }

    @Test
    void geneSetsAsOneCollectionOrNone() {
        SeqGeqExternalAlgorithmResults results = new SeqGeqExternalAlgorithmResults();
        // An empty map adds no collection at all.
        new Utilities_MVP().addGeneSetsToResult(null, 2, results, Map.of(), "Sets", "set");
        assertTrue(results.getParameterSetCollections().isEmpty());

        // Two map entries give one collection with two sets, each named by the prefix plus its
        // key.
        new Utilities_MVP().addGeneSetsToResult(null, 2, results, Map.of(1, List.of("A", "B"), 2, List.of("C")), "Sets", "set");
        ParameterSetCollection collection = results.getParameterSetCollections().get(0);
        assertEquals(1, results.getParameterSetCollections().size());
        assertEquals("Sets", collection.getName());
        List<String> sets = new ArrayList<>();
        for (ParameterSet set : collection.getParameterSets()) {
            sets.add(set.getName() + "=" + set.getParameterNames());
        }
        // The set order follows Map.of, whose iteration order is unspecified, so the names are
        // sorted before comparing.
        sets.sort(null);
        assertEquals(List.of("set1=[A, B]", "set2=[C]"), sets);
    }

    @Test
    void imagesPlacedInRowsOfMaxColumns() throws Exception {
        List<File> images = new ArrayList<>();
        // The missing image sits second, to show it is skipped without taking a slot.
        for (String name : new String[] {"a", "missing", "b", "c", "d"}) {
            images.add(name.equals("missing") ? dir.resolve("missing.png").toFile()
                    : Files.createFile(dir.resolve(name + ".png")).toFile());
        }
        Sample sample = FJPluginHelper.getSample(HostDriver.query("s.csv"));
        // With two columns, images step 500 across and 525 down; b takes the second slot because
        // the missing file is skipped.
        String rows = HostDriver.printed(() -> Utilities_MVP.addImageToLE(images, sample, "Rows", 2, true, true));
        String url = dir.toFile().toURI().toString();
        assertTrue(rows.contains("Layout Rows (page breaks false, grid false)\n  0,0 " + url + "a.png\n  500,0 "
                + url + "b.png\n  0,525 " + url + "c.png\n  500,525 " + url + "d.png\n"), rows);
        assertTrue(rows.contains("Could not find image " + images.get(1)));

        // With the last flag false, every image goes in one row, 500 apart. Showing prints every
        // layout of the workspace, including the Rows one, so the output is matched only at its
        // end.
        String row = HostDriver.printed(() -> Utilities_MVP.addImageToLE(images, sample, "Row", 2, true, false));
        assertTrue(row.endsWith("Layout Row (page breaks false, grid false)\n  0,0 " + url + "a.png\n  500,0 "
                + url + "b.png\n  1000,0 " + url + "c.png\n  1500,0 " + url + "d.png\n"), row);
    }

    @Test
    void textAndFileHelpers() {
        // The extension check ignores case, so data.CSV is kept, while data.txt gets .csv
        // appended.
        assertEquals(new File("data.CSV"), Utilities_MVP.checkFileExtension(new File("data.CSV"), "csv"));
        assertEquals(new File("data.txt.csv"), Utilities_MVP.checkFileExtension(new File("data.txt"), "csv"));
        // Entries are trimmed and empty ones dropped.
        assertEquals(List.of("a", "b", "c"), Utilities_MVP.csvtoArrayList(" a , b,,c"));
        assertEquals(List.of("a", "b", "c"), KFinder.csvtoArrayList(" a , b,,c"));
        assertEquals(List.of(), Utilities_MVP.csvtoArrayList(null));
        assertEquals(List.of(), KFinder.csvtoArrayList(null));
        assertTrue(Utilities_MVP.getSaltString(6).matches("[A-Z0-9]{6}"));
        // A length of zero gives an empty string.
        assertEquals("", Utilities_MVP.getSaltString(0));
        // Opening a folder that does not exist must not throw.
        assertDoesNotThrow(() -> Utilities_MVP.openFolder(dir.resolve("missing").toFile()));
    }
}
