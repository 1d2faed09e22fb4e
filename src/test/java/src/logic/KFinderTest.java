/*
 * Tests the K-Finder plug-in end to end: its name and run ID, the options dialog when confirmed,
 * cancelled or given no parameters, saving and restoring its element, choosing a working folder,
 * and a real R run that estimates K on generated data. Dialogs are modal, so each test schedules
 * its answers with HostDriver before making the call that opens them; a background thread then
 * clicks the buttons. The runs need an Rscript that the R path setting can reach.
 */
package src.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.treestar.lib.core.ExportFileTypes;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.xml.SElement;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import logic.JFileChooserMV;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KFinderTest {

    /**
     * Every query offers all eight names, and threeClusters writes them as the first eight CSV
     * columns.
     */
    static final String[] PARAMS = {"P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8"};

    /**
     * JUnit gives each test a new empty folder, so files from one test never reach another.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void rscriptFromPath() {
        // The R path setting is read from this system property, so every test here runs R through
        // a plain Rscript command.
        System.setProperty("fj.rPath", "Rscript");
    }

    /** 1000 rows, 8 parameters: 3 clusters 20 apart, one per axis, unit noise, and CellId. */
    static File threeClusters(Path dir) throws Exception {
        // A fixed seed gives the same data on every run, so the estimate of 3 stays stable.
        Random random = new Random(3);
        StringBuilder csv = new StringBuilder(String.join(",", PARAMS) + ",CellId\n");
        for (int row = 1; row <= 1000; row++) {
            for (int p = 0; p < PARAMS.length; p++) {
                // Only P1 to P3 get the +20 offset: row 1 gives 1 % 3 = 1, so P2; row 2 gives P3;
                // row 3 gives P1. That makes 334, 333 and 333 rows per cluster, and P4 to P8 are
                // pure noise.
                csv.append(random.nextGaussian() + (p == row % 3 ? 20 : 0)).append(',');
            }
            // CellId is the row number, 1 to 1000.
            csv.append(row).append('\n');
        }
        return Files.writeString(dir.resolve("clusters.csv"), csv).toFile();
    }

    /**
     * The OK click is scheduled before the call because promptForOptions blocks until the modal
     * dialog closes.
     */
    static boolean confirm(KFinder plugin, List<String> pNames) {
        HostDriver.press("K-Finder v0.5", "OK");
        return plugin.promptForOptions(HostDriver.query("clusters.csv", PARAMS), pNames);
    }

    @Test
    void identity() {
        KFinder plugin = new KFinder();
        String name = plugin.getName();
        assertTrue(name.matches("K-Finder_ID_[A-Z0-9]{4}"), name);
        // A second call gives the same name, so the name is made once per plugin.
        assertEquals(name, plugin.getName());
        // Another plugin is named between the checks, so the next line shows the first plugin
        // still holds its own ID.
        new KFinder().getName();
        // The run ID in the element is the four-character suffix of the name.
        assertEquals(name.substring("K-Finder_ID_".length()), plugin.getElement().getString("runID"));
        assertEquals("0.5", plugin.getVersion());
        assertEquals(16, plugin.getIcon().getIconWidth());
    }

    @Test
    void optionsOkCancelAndNoParameters() {
        KFinder plugin = new KFinder();
        // OK keeps the passed selection, and getParameters adds CellId after it.
        assertTrue(confirm(plugin, new ArrayList<>(List.of("P2", "P3"))));
        assertEquals(List.of("P2", "P3", "CellId"), plugin.getParameters());
        assertEquals(ExportFileTypes.CSV_PIR_SCALE, plugin.useExportFileType());

        KFinder cancelled = new KFinder();
        // Cancel makes the prompt return false and leaves the plugin with no parameters and no
        // export.
        HostDriver.press("K-Finder v0.5", "Cancel");
        assertFalse(cancelled.promptForOptions(HostDriver.query("clusters.csv", PARAMS), new ArrayList<>()));
        assertNull(cancelled.getParameters());
        assertEquals(ExportFileTypes.NONE, cancelled.useExportFileType());

        // No answer is scheduled here, so a query with no parameters must return false without
        // waiting on a modal dialog.
        assertFalse(new KFinder().promptForOptions(HostDriver.query("clusters.csv"), new ArrayList<>()));
    }

    @Test
    void restoredNodeKeepsItsNameSelectionAndPendingRun() throws Exception {
        KFinder saved = new KFinder();
        assertTrue(confirm(saved, new ArrayList<>(List.of("P2", "P3"))));
        String element = saved.getElement().toString();
        // As in identity, another name is made before the restore, so the restored name must come
        // from the element.
        new KFinder().getName();

        KFinder restored = new KFinder();
        restored.setElement(SElement.parse(element));
        // The restored plugin keeps its name, its selection plus CellId and its pending CSV
        // export.
        assertEquals(saved.getName(), restored.getName());
        assertEquals(List.of("P2", "P3", "CellId"), restored.getParameters());
        assertEquals(ExportFileTypes.CSV_PIR_SCALE, restored.useExportFileType());
    }

    @Test
    void chosenWorkingDirectoryUsedOrCancelledAndMissingSampleOrScriptGivesNothing() throws Exception {
        // a file, not a folder: no script can be written in it
        File chosen = Files.createFile(dir.resolve("chosen")).toFile();
        KFinder plugin = new KFinder();
        // While the Change button's click waits on the folder dialog, the thread from the next
        // call answers that dialog; OK is clicked after it closes.
        HostDriver.press("K-Finder v0.5", "Change K-Finder working directory", "OK");
        HostDriver.onDialog("Select Directory", dialog -> {
            // The chooser's selected entry is the file, so the chosen working folder is that file.
            HostDriver.find(dialog, JFileChooserMV.class, c -> true).setSelectedFile(chosen);
            HostDriver.click(dialog, "OK");
        });
        assertTrue(plugin.promptForOptions(HostDriver.query("clusters.csv", PARAMS), new ArrayList<>()));
        File hostFolder = Files.createDirectory(dir.resolve("host")).toFile();
        File sample = new File(hostFolder, "clusters.csv");
        HostDriver.press("Message", "OK");
        // The sample file does not exist yet, so the run gives a null workspace string but reports
        // the new output folder.
        String printed = HostDriver.printed(() -> assertNull(plugin.invokeAlgorithm(HostDriver.query("clusters.csv", PARAMS),
                sample, hostFolder).getWorkspaceString()));
        assertTrue(printed.contains("Output folder changed: " + chosen), printed);
        // Nothing is written into the host's output folder, since output is redirected to the
        // chosen location.
        assertEquals(0, hostFolder.list().length);

        threeClusters(hostFolder.toPath());
        HostDriver.press("Message", "OK");
        printed = HostDriver.printed(() -> assertNull(plugin.invokeAlgorithm(HostDriver.query("clusters.csv", PARAMS),
                sample, hostFolder).getWorkspaceString()));
        // Now the sample exists, but no script can be written inside a plain file, so the run
        // again gives null.
        assertTrue(printed.contains("Script file could not be created at " + chosen), printed);

        // The answers here are: Change, then OK; Cancel in the folder dialog; OK on any message.
        // The prompt still returns false.
        HostDriver.press("K-Finder v0.5", "Change K-Finder working directory", "OK");
        HostDriver.press("Select Directory", "Cancel");
        HostDriver.press("Message", "OK");
        assertFalse(new KFinder().promptForOptions(HostDriver.query("clusters.csv", PARAMS), new ArrayList<>()));
    }

    @Test
    void estimatesKThenTheFinishedNodeAsksNothing() throws Exception {
        File sample = threeClusters(dir);
        KFinder plugin = new KFinder();
        // All eight parameters are confirmed, so the three clusters on P1 to P3 are visible to R.
        assertTrue(confirm(plugin, new ArrayList<>(List.of(PARAMS))));
        ExternalAlgorithmResults results = plugin.invokeAlgorithm(HostDriver.query("clusters.csv", PARAMS), sample, dir.toFile());
        assertEquals("Estimated K", results.getWorkspaceString());
        // The stat value 3.0 matches the three clusters built by threeClusters.
        assertEquals(3.0, results.getStatValue());
        String template = new String(KFinder.class.getResourceAsStream("KFinderScript.R").readAllBytes());
        try (Stream<Path> files = Files.walk(dir)) {
            // The script is written somewhere under the run folder; only its first line is
            // compared with the template resource.
            Path script = files.filter(p -> p.endsWith("SeqGeqPlugin_KFinder.R")).findFirst().get();
            assertEquals(template.lines().findFirst(), Files.readString(script).lines().findFirst());
        }

        // No answer is scheduled, so a finished node must return false at once; the timeout fails
        // the test instead of hanging if a dialog waits.
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> plugin.promptForOptions(HostDriver.query("clusters.csv", PARAMS), new ArrayList<>())));
        assertNull(plugin.getParameters());
    }

    @Test
    void unconfirmedNodeRunsNothing() throws Exception {
        File sample = threeClusters(dir);
        File out = Files.createDirectory(dir.resolve("out")).toFile();
        // A plugin whose options were never confirmed returns a null workspace string and writes
        // nothing to the output folder.
        ExternalAlgorithmResults results = new KFinder().invokeAlgorithm(HostDriver.query("clusters.csv", PARAMS), sample, out);
        assertNull(results.getWorkspaceString());
        assertEquals(0, out.list().length);
    }
}
