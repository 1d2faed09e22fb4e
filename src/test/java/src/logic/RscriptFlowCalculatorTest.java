/*
 * Tests the R runner: a templated batch run that writes K and is then reused, the useExistingFiles
 * attribute and startup-command override, finding Rscript from each form of the host's R settings,
 * and renaming and deleting the .Rout file. Most tests need an executable Rscript on the PATH.
 */
package src.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.treestar.flowjo.application.workspace.manager.FJApplication;
import com.treestar.lib.xml.SElement;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RscriptFlowCalculatorTest {

    @TempDir
    Path dir;

    @BeforeEach
    void rscriptFromPath() {
        // The Rscript test changes both settings, so each test starts from the executable setting
        // unset and the path set to Rscript.
        System.clearProperty("fj.rExe");
        System.setProperty("fj.rPath", "Rscript");
    }

    @Test
    void templatedBatchWritesKThenFindsItExisting() throws Exception {
        File sample = KFinderTest.threeClusters(dir);
        RscriptFlowCalculator calc = new RscriptFlowCalculator();
        File out = calc.runAlg(sample, "clusters.ExtNode", Map.of("derParName", "auto"), dir.toString(), "KF");
        // The output name starts with the sample's base name and two dots.
        assertTrue(out.getName().startsWith("clusters..") && out.getName().endsWith(".csv"), out.getName());
        assertEquals("3", Files.readString(out.toPath()).trim());
        assertTrue(calc.fScriptFile.exists());
        calc.deleteScriptFile();
        assertFalse(calc.fScriptFile.exists());

        // A new runner with the same sample and node, even with a different derParName, returns
        // the marker file under the earlier output and never starts R.
        String printed = HostDriver.printed(() -> assertEquals(new File(out, KFinder.alreadyExists),
                new RscriptFlowCalculator().runAlg(sample, "clusters.ExtNode", Map.of("derParName", ""), dir.toString(), "KF")));
        assertFalse(printed.contains("Initialize R workflow"));
    }

    @Test
    void existingFilesAttributeAndStartupCommands() {
        SElement node = new SElement("ExternalPopNode");
        SElement query = new SElement("FcmlQuery");
        SElement root = new SElement("Root");
        query.addContent(node);
        // The tree is Root, then FcmlQuery, then ExternalPopNode, the node whose attribute is
        // read.
        root.addContent(query);
        RscriptFlowCalculator calc = new RscriptFlowCalculator();
        FJApplication app = new FJApplication("FlowJo");

        // With no useExistingFiles attribute the answer is true.
        calc.checkUseExistingFiles(root);
        assertTrue(calc.useExistingFiles());
        node.setBool("useExistingFiles", false);
        calc.checkUseExistingFiles(root);
        assertFalse(calc.useExistingFiles());
        // While startup commands run, existing files are used even though the attribute says
        // false; the FJApplication built above is the instance getInstance returns.
        app.getStartupCommands().setExecutingStartupCommands(true);
        assertTrue(calc.useExistingFiles());
    }

    /** Runs a one-line script that writes a file, with the R settings as they are. */
    boolean scriptRuns() throws Exception {
        File ran = dir.resolve("ran.txt").toFile();
        // The old marker is deleted first so that a true result comes from this run only.
        ran.delete();
        File script = Files.writeString(dir.resolve("write.R"), "writeLines('ok', '" + ran + "')\n").toFile();
        new RscriptFlowCalculator().executeRBatch(script);
        return ran.exists();
    }

    @Test
    void rscriptFoundFromTheHostsRSettings() throws Exception {
        // get() throws when no executable Rscript is on the PATH, so the test fails there instead
        // of later.
        File rscript = Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
                .map(d -> new File(d, "Rscript")).filter(File::canExecute).findFirst().get();

        System.setProperty("fj.rPath", "/no/such/Rscript");
        System.setProperty("fj.rExe", rscript.getPath());
        // The path setting names no file, so the run must take Rscript from the executable
        // setting.
        assertTrue(scriptRuns());
        System.clearProperty("fj.rExe");

        System.setProperty("fj.rPath", rscript.getParent());
        assertTrue(scriptRuns());
        System.setProperty("fj.rPath", rscript.getPath());
        assertTrue(scriptRuns());
        // an R binary in a folder named R: only the last /R becomes /Rscript
        File rHome = Files.createDirectories(dir.resolve("R")).toFile();
        // For the path dir/R/R, replacing the last R gives dir/R/Rscript, which exists only
        // through this link.
        Files.createSymbolicLink(new File(rHome, "Rscript").toPath(), rscript.toPath());
        Files.createFile(new File(rHome, "R").toPath());
        System.setProperty("fj.rPath", rHome + "/R");
        assertTrue(scriptRuns());

        System.clearProperty("fj.rPath");
        // The flag is set on the event thread and read here, hence an AtomicBoolean.
        AtomicBoolean message = new AtomicBoolean();
        HostDriver.onDialog("Message", dialog -> {
            message.set(true);
            HostDriver.click(dialog, "OK");
        });
        // With no R settings, the printed message names /usr/local/bin/Rscript; only that message
        // and the dialog are checked, not whether the script ran.
        assertTrue(HostDriver.printed(this::scriptRuns).contains("Rscript redirected from R path: /usr/local/bin/Rscript"));
        assertTrue(message.get());
    }

    @Test
    void routFileRenamedAndDeleted() throws Exception {
        RscriptFlowCalculator calc = new RscriptFlowCalculator();
        // Before any run there is no .Rout file, so the rename gives null.
        assertNull(calc.renameROutFile());
        calc.fOutFile = Files.createFile(dir.resolve("run.Rout")).toFile();
        File renamed = calc.renameROutFile();
        // run.Rout becomes run.txt in the same folder.
        assertEquals(dir.resolve("run.txt").toFile(), renamed);
        assertTrue(renamed.exists());
        calc.deleteROutFile();
        assertFalse(renamed.exists());
    }
}
