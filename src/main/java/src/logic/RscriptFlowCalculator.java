/*
 * Builds an R script from a bundled template by filling in file paths and options, writes it into
 * the output folder, and runs it through Rscript with the FlowJo command-line executer. runAlg is
 * the entry point. createAlgScript reads the template, derives the output CSV path from the sample
 * name and encoded options, and writes the filled lines into a StringWriter. runAlg then returns
 * early if that CSV already exists; otherwise it saves the script, sets fScriptFile and calls
 * executeRBatch, which resolves the Rscript executable. The cleanup helpers act on whatever files
 * fScriptFile and fOutFile hold.
 */
package src.logic;

import com.treestar.flowjo.engine.EngineManager;
import com.treestar.flowjo.engine.net.FJCommandLineExecuter;
import com.treestar.flowjo.engine.utility.RFlowCalculator;
import com.treestar.lib.application.ApplicationInfo;
import com.treestar.lib.file.FileUtil;
import com.treestar.lib.misc.CommandLineArgProcessor;
import com.treestar.lib.xml.SElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import logic.FilenameUtils;

@SuppressWarnings("deprecation")
public class RscriptFlowCalculator extends RFlowCalculator {
    /**
     * Starts true and is overwritten by checkUseExistingFiles when the query carries the
     * attribute.
     */
    protected boolean fUseExistingFiles = true;
    /**
     * Only gates the log lines printed after a successful delete.
     */
    protected static boolean verbose = true;

    //should contains all parameters for algorithm to get started, exported to CSV for R Scripts
    protected Map<String, String> fOptions = new HashMap<String, String>();

    //should contains any feedbacks from the algorithm
    protected String fScriptOutput = "";
    /**
     * Must be set before executeRBatch(String) runs, because that method reads its absolute path;
     * runAlg and executeRBatch(File) set it.
     */
    protected File fScriptFile;

    protected File fOutFile;

    protected List<String> fParameterNames = new ArrayList<>();

    //R script template used to pass parameters and options to the algorithm
    private static final String scriptTemplatePath = "KFinderScript.R";

    /**
     * R logical literals, substituted as text into the script template.
     */
    public static final String TRUE = "TRUE";
    public static final String FALSE = "FALSE";

    //return parameters
    public List<String> getParameters() {
        return fParameterNames;
    }

    //return script output
    public String getScriptOutput() {
        return fScriptOutput;
    }

    /**
     * Expects root to contain FcmlQuery and, under it, ExternalPopNode. The current field value is
     * the default, so a missing attribute keeps the previous setting.
     */
    protected void checkUseExistingFiles(SElement root) {
        SElement fcmlQuery = root.getChild("FcmlQuery");
        SElement externalPopNode = fcmlQuery.getChild("ExternalPopNode");
        fUseExistingFiles = externalPopNode.getBool("useExistingFiles", fUseExistingFiles);
    }

    public boolean useExistingFiles() {
        CommandLineArgProcessor commandLineArgs = ApplicationInfo.hasApp() ? ApplicationInfo.getApplication().getStartupCommands() : null;
        // True when the flag is set or the application is running startup commands; with no
        // application only the flag counts.
        return fUseExistingFiles || (commandLineArgs != null && commandLineArgs.isExecutingStartupCommands());
    }

    public void executeRBatch(File scriptFile) {
        fScriptFile = scriptFile;
        // The file name becomes the label passed to the executer.
        executeRBatch(fScriptFile.getName());
    }

    public void showConsoleOutputWindow(boolean showOutput) {
        if (showOutput) {
            Dimension size = new Dimension(800, 600);
            JTextArea textComponent = new JTextArea();
            textComponent.setBackground(Color.black);
            Font font = new Font("Andale Mono", Font.PLAIN, 16);
            textComponent.setFont(font);
            textComponent.setForeground(new Color(97, 235, 215));
            textComponent.setSize(size);
            //redirect the error/out to the text area
            MessageConsole mc = new MessageConsole(textComponent);
            // System.err text is shown in red and System.out text in green inside the text area.
            mc.redirectErr(Color.RED, null);
            mc.redirectOut(Color.GREEN, null);
            mc.setMessageLines(800);
            JScrollPane scrollPane = new JScrollPane(textComponent);
            JFrame frame = new JFrame("K-Finder R Output");
            frame.getContentPane().add(scrollPane, BorderLayout.CENTER);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setSize(size);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        }

    }

    /**
     * infer the Rscript path according to the path that has been set for R path
     */
    private List<String> inferRScriptPath(List<String> cmds) {

        //--- Check R Binary Path, use EngineManager R exe first. If empty, use R path in preferences, then infer RScript from R path
        String rExe = EngineManager.getInstance().getRExe();
        // On Windows an engine path without a trailing separator is treated as a folder, so
        // "C:\R\bin" becomes "C:\R\bin\Rscript.exe"; on other systems the engine path is used as
        // is.
        if (!rExe.isEmpty()) { //R plugin is already installed
            if(EngineManager.isWindows() || EngineManager.isWindows7()) {
                if (!rExe.endsWith(File.separator)) rExe = rExe + File.separator + "Rscript.exe";
                else{
                    if (rExe.endsWith("r.exe"))  rExe = rExe.replaceAll("r.exe","Rscript.exe");
                    else if (rExe.endsWith("R.exe"))  rExe = rExe.replaceAll("R.exe","Rscript.exe");
                    else rExe = rExe + "Rscript.exe";
                }
            }
            cmds.add(rExe);
        }else{ //R plugin is not installed yet, infer from R path in Preferences
            String rPath = EngineManager.getInstance().getRPath(); //R path in preferences
            // With no path on Mac or Linux, the user is told and /usr/local/bin/Rscript is tried;
            // on Windows only the message is shown and the empty path is still added.
            if (rPath.isEmpty()) {
                if (EngineManager.isMac() || EngineManager.isLinux()) {
                    JOptionPane.showMessageDialog(null, "R path is not set, please set R path in Preferences > Diagnostics. Open Terminal, type in which Rscript, paste this to the R path in preferences. Note: R must be installed from internet.");
                    rPath = "/usr/local/bin/Rscript"; //set this to the default
                }else if(EngineManager.isWindows()){
                    JOptionPane.showMessageDialog(null, "R path is not set, please set R path in Preferences > Diagnostics. Open Command Prompt type in where Rscript, paste this to the R path in preferences. Note: R must be installed from internet.");
                }
            }else{
                // A path that does not exist on disk is passed on unchanged.
                File rBin = new File(rPath.trim());
                if (rBin.exists()) {
                    // A folder gets the executable name appended, so "/opt/R/bin" becomes
                    // "/opt/R/bin/Rscript".
                    if (rBin.isDirectory()) {
                        if (EngineManager.isMac() || EngineManager.isLinux()) {
                            if (!rPath.endsWith(File.separator)) rPath = rPath + File.separator;
                            rPath = rPath + "Rscript";
                        } else if (EngineManager.isWindows() || EngineManager.isWindows7()) {
                            if (!rPath.endsWith(File.separator)) rPath = rPath + File.separator;
                            rPath = rPath + "Rscript.exe";
                        }
                    } else {
                        if (EngineManager.isMac() || EngineManager.isLinux()) {
                            // Only a trailing R or r file name is swapped, so "/usr/bin/R" becomes
                            // "/usr/bin/Rscript"; any other file name is kept.
                            if (rPath.endsWith("/R")) rPath = rPath.replaceAll("/R$", "/Rscript");
                            else if (rPath.endsWith("/r")) rPath = rPath.replaceAll("/r$", "/Rscript");
                        } else if (EngineManager.isWindows() || EngineManager.isWindows7()) {
                            // String.replace swaps every literal occurrence, not only the one at
                            // the end.
                            if (rPath.endsWith("R.exe")) rPath = rPath.replace("R.exe", "Rscript.exe");
                            else if (rPath.endsWith("r.exe")) rPath = rPath.replace("r.exe", "Rscript.exe");
                        }
                    }
                }
            }
            System.out.println("Rscript redirected from R path: " + rPath);
            cmds.add(rPath);
        }

        return cmds;
    }

    /**
     * Builds a command such as [Rscript path, --vanilla, /out/RScript.EmbedSOM.123.R]; name only
     * labels the executer run.
     */
    protected void executeRBatch(String name) {
        System.out.println("Initialize R workflow");
        List<String> cmds = new ArrayList<>();

        // Argument order is the executable, then the option, then the script path.
        cmds = inferRScriptPath(cmds);

        // Runs R without reading or saving a workspace and without site or user profiles, so the
        // script's behavior depends only on its own contents.
        cmds.add("--vanilla");

        //Add script file path
        cmds.add(fScriptFile.getAbsolutePath());
        FJCommandLineExecuter executer = new FJCommandLineExecuter(name);
        String[] cmdArray = new String[cmds.size()];
        cmds.toArray(cmdArray);
        executer.executeFlowJoCommandLine(cmdArray, true);
    }

    //delete script file
    public void deleteScriptFile() {
        // Deletion failures are silent; the message prints only on success with verbose on.
        if (fScriptFile != null && fScriptFile.exists()) {

            //delete the file
            if (fScriptFile.delete() && verbose) {
                System.out.println("Deleted " + fScriptFile.getAbsolutePath());
            }
        }
    }

    //delete the .Rout file
    public void deleteROutFile() {
        if (fOutFile != null && fOutFile.exists()) {
            //delete the file
            if (fOutFile.delete() && verbose) {
                System.out.println("Deleted " + fOutFile.getAbsolutePath());
            }
        }

    }

    //replace .Rout extension with .txt
    public File renameROutFile() {
        // For example /out/a.Rout becomes /out/a.txt. If the rename fails the old file is
        // returned, and null is returned when there is no file.
        if (fOutFile != null && fOutFile.exists()) {
            String fileName = fOutFile.getAbsolutePath();
            fileName = fileName.replaceAll("\\.Rout$", ".txt");
            File newFile = new File(fileName);
            if (fOutFile.renameTo(newFile))
                fOutFile = newFile;
            return fOutFile;
        } else
            return null;
    }

    /**
     * Returns the expected CSV path on launch, null when the template could not be read, or a
     * marker path when the CSV already exists. Exceptions are printed, and whatever algScript held
     * is returned.
     */
    public File runAlg(File sampleFile, String sampleName, Map<String, String> options, String outputFolderPath, String prefix) {
        File algScript = null;
        try {
            // Every occurrence of each extension is removed, so "Sample1.fcs" becomes "Sample1".
            sampleName = sampleName.replace(".ExtNode", "").replace(".fcs", "").replace(".LMD", "").trim();
            File outputFolder = new File(outputFolderPath);
            StringWriter scriptWriter = new StringWriter();
            algScript = createAlgScript(sampleFile, sampleName, options, outputFolder, scriptWriter, prefix);
            if (algScript == null)
                return null;

            // algScript is the CSV the script would produce; if it already exists, R is not run
            // and a child path named KFinder.alreadyExists is returned so the caller can tell.
            if (algScript.exists()) {
                return new File(algScript, KFinder.alreadyExists);
            } else {
                // The millisecond timestamp keeps script names distinct across runs in the same
                // folder.
                String scriptFileName = ("RScript.EmbedSOM." + System.currentTimeMillis() + ".R").replaceAll(" ", "_");
                fScriptFile = new File(outputFolderPath, scriptFileName);
                FileUtil.write(fScriptFile, scriptWriter.toString());
                executeRBatch(scriptFileName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return algScript;
    }

    protected File createAlgScript(File sampleFile, String sampleName, Map<String, String> options, File outputFolder, StringWriter scriptWriter, String prefix) {

        // Loaded as a class-path resource relative to this class's package.
        InputStream scriptStream = RscriptFlowCalculator.class.getResourceAsStream(scriptTemplatePath);
        // A null folder falls back to the sample's own directory.
        if (outputFolder == null)
            outputFolder = sampleFile.getParentFile();

        String dataFilePath = sampleFile.getAbsolutePath();
        // Cell ids are requested only when running in SeqGeq.
        String sAddCellIdToResults = KFinder.isSeqGeq() ? TRUE : FALSE;

        String sDerParName = options.get(KFinder.derParNameOptionName);
        // The options map must contain this key, since a missing key gives null here. An empty or
        // default value is written as an empty name.
        if (sDerParName.isEmpty() || KFinder.derParNameDefault.equalsIgnoreCase(sDerParName)) {
            sDerParName = "";
        }
        BufferedReader rTemplateReader = null;
        try {
            rTemplateReader = new BufferedReader(new InputStreamReader(scriptStream));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        List<String> opt = new ArrayList<>();
        opt.add(sAddCellIdToResults);
        opt.add(sDerParName);
        // The encoded option values go into the file name, so runs with different options produce
        // different CSVs.
        String suffix = FilenameUtils.encodeAlgOptions(opt);

        // The name joins the cleaned sample name, two dots, the suffix and .csv, so sample S1 with
        // suffix X gives "S1..X.csv".
        String outFileName = (FilenameUtils.fixFileNamePart(sampleName) + "."+".")+suffix+".csv";
        File outFile = new File(outputFolder, outFileName);
        outFileName = outFile.getAbsolutePath();

        // Forward slashes keep Windows paths from being read as escapes in R strings and in the
        // replaceAll replacement text below.
        if (EngineManager.isWindows())
            outFileName = outFileName.replaceAll("\\\\", "/");
        if (EngineManager.isWindows())
            dataFilePath = dataFilePath.replaceAll("\\\\", "/");

        // This fallback comes after the file name is built, so it changes only the FJ_PAR_SUFFIX
        // value, not the CSV name.
        if ((suffix == null) || suffix.isEmpty()) {
            suffix = "MD5";
        }

        try {
            String scriptLine;
            while ((scriptLine = rTemplateReader.readLine()) != null) {

                //replace the dataFilePatch and outFileName
                scriptLine = scriptLine.replaceAll("FJ_DATA_FILE_PATH", dataFilePath);
                // The tokens must match the template's spelling exactly, or that line passes
                // through unchanged.
                scriptLine = scriptLine.replaceAll("FJ_CSV_OUPUT_FILE", outFileName);

                //  replace parameters and options
                scriptLine = scriptLine.replaceAll("FJ_PAR_ADD_CELLIDS_TO_RESULT", sAddCellIdToResults);

                // Literal replace, so characters in prefix are copied as is rather than read as
                // regex replacement syntax.
                scriptLine = scriptLine.replace("FJ_PAR_PREFIX", prefix);
                // Keeps the first min(6, length) characters: a 10-character suffix gives 6
                // characters, and the fallback MD5 stays MD5.
                scriptLine = scriptLine.replaceAll("FJ_PAR_SUFFIX", suffix.substring(0, Math.min(6, suffix.length())));

                //write to script writer
                scriptWriter.append(scriptLine).append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read failure nulls the result, so runAlg returns null and writes no script.
            outFile = null;
        }
        // Closed after the loop whether reading succeeded or failed.
        if (rTemplateReader != null) {
            try {
                rTemplateReader.close();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        // Returns the CSV path R is expected to write, not the script file.
        return outFile;
    }
}
