package src.logic;

import com.flowjo.lib.parameters.ParameterSelectionPanel;
import com.flowjo.lib.parameters.ParameterSetMgrInterface;
import com.treestar.flowjo.application.workspace.manager.FJApplication;
import com.treestar.flowjo.engine.EngineManager;
import com.treestar.lib.FJPluginHelper;
import com.treestar.lib.PluginHelper;
import com.treestar.lib.core.ExportFileTypes;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.core.PopulationPluginInterface;
import com.treestar.lib.core.SeqGeqExternalAlgorithmResults;
import com.treestar.lib.gui.HBox;
import com.treestar.lib.gui.panels.FJLabel;
import com.treestar.lib.xml.SElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import logic.JFileChooserMV;

import org.apache.commons.io.IOUtils;

/**
 * K-Finder
 * 
 *  - Estimates K clusters appropriate for input data based off Tracy-Widom Smallest Eigenvalue empirical test for k clusters in Random Matrix Theory
 */

public class KFinder implements PopulationPluginInterface {

    private static final String gVersion = "0.5";

    /**
     * Matches the application name case-insensitively and returns false when no application
     * instance or name is available.
     */
    public static boolean isSeqGeq(){
        if (FJApplication.getInstance() != null
                && FJApplication.getInstance().getAppName() != null
                && FJApplication.getInstance().getAppName().toLowerCase().contains("seqgeq")) {
            return true;
        }
        return false;
    }
    
    public static final String alreadyExists = "AlreadyExists";
    public static final String derParNameOptionName = "derParName";
    public static final String derParNameDefault = "auto";
    
    private List<String> parameterNames = new ArrayList<>();
    private final String KFinder_R_Script_Path = "KFinderScript.R";
    private final String plugin_Icon = "/src/images/K-Finder_icon.png";
    private static Icon gIcon = null;
    private String selectedOutputFilePath = null;
    private boolean runAgain = false;
    private boolean saveRdaObject = false;
    private int k = 0;
	public String K = "Estimated K";
    
    private boolean runFinish = false;

    private boolean nameSet = false;
    /**
     * Each K-Finder node has its own runID; getName, setElement and promptForOptions set it, and
     * every saved key below carries it as a suffix.
     */
    private String runID = "1";
    public String pluginName = "K-Finder";
    private boolean showOutput = false;
    
    //called by FlowJo / populates node label
    @Override
    public String getName() {
        // The first call picks a random 4-character runID and fixes the node name; later calls
        // return the same name. getElement calls this, so saving also fixes the ID.
        if(!nameSet){
            runID = Utilities_MVP.getSaltString(4);
            pluginName = "K-Finder_ID_"+runID;
            nameSet = true;
            System.out.println("Set plugin name SET to: "+pluginName);
            return pluginName;
        } else{
            return pluginName;
        }
    }

    //called by FlowJo / version
    @Override
    public String getVersion() {
        return gVersion;
    }

    //called by FlowJo / populates icon in node card view
    @Override
    public Icon getIcon() {
        // The icon is cached in a static field; if the resource is missing, null is returned and
        // the lookup is tried again on the next call.
        if (gIcon == null) {
            URL url = KFinder.class.getResource(plugin_Icon);
            if (url == null) {
                System.out.println("Could not find icon in jar");
                return null;
            }
            gIcon = new ImageIcon(url);
        }
        return gIcon;
    }

    //called by FlowJo once parameters are selected via "promptForOptions",
    //returns parameter names
    @Override
    public List<String> getParameters() {
        // While runAgain is false FlowJo gets no parameter list, matching the NONE export type
        // below, so no sample file is written for a blocked run.
        if(runAgain){
            return parameterNames;
        } else{
            return null;
        }
    }

    //determines which data should be included in external data sample file
    @Override
    public ExportFileTypes useExportFileType() {
        if(runAgain){
            return ExportFileTypes.CSV_PIR_SCALE;
        } else{
            return ExportFileTypes.NONE;
        }
    }

    //saves settings so they can be restored by setElement
    @Override
    public SElement getElement() {
        SElement result = new SElement(getName());
        if (!parameterNames.isEmpty()) {
            SElement elem = new SElement("Parameters");
            result.addContent(elem);

            parameterNames.stream().map((pName) -> {
                SElement e = new SElement("P");
                e.setString("name", pName);
                return e;
            }).forEachOrdered((e) -> {
                elem.addContent(e);
            });
        }
        // Every setting except the parameter list is stored under a key ending in runID; runID is
        // saved too, so setElement reads them back with the value used when saving.
        result.setString("runID", runID);
        result.setBool("showOutput"+runID, showOutput);
        result.setBool("runAgain"+runID, runAgain);
        result.setBool("runFinish"+runID,runFinish);
        result.setBool("nameSet"+runID, nameSet);
        result.setString("pluginName"+runID, pluginName);
        result.setBool("saveRdaObject"+runID,saveRdaObject);
        // Written as a double from the int field.
        result.setDouble("k"+runID,k);
        // The path is saved only when set, so on load the current value stays as the default.
        if(selectedOutputFilePath != null){
            result.setString("selectedOutputFile"+runID, selectedOutputFilePath);
        }
        return result;
    }

    //call everytime FlowJo is opened to set saved settings from getElement call
    @Override
    public void setElement(SElement element) {
        //load any persisted values for this node - if not, then set defaults
        runID = element.getString("runID",runID);
        nameSet = element.getBool("nameSet"+runID, nameSet);
        pluginName = element.getString("pluginName"+runID, pluginName);

        // The parameter list is replaced only when a Parameters child exists; otherwise the
        // current list is kept.
        SElement params = element.getChild("Parameters");
        if (params != null) {
            parameterNames.clear();
            params.getChildren().forEach((elem) -> {
                parameterNames.add(elem.getString("name"));
            });
        }
        selectedOutputFilePath = element.getString("selectedOutputFile"+runID, selectedOutputFilePath);
        // These reads have no default, so a missing key gives whatever getBool returns for absent
        // values rather than the current field.
        showOutput = element.getBool("showOutput"+runID);
        runAgain = element.getBool("runAgain"+runID);
        runFinish = element.getBool("runFinish"+runID);
        saveRdaObject = element.getBool("saveRdaObject"+runID);
        // k is saved with setDouble but read back here as an int.
        k = element.getInt("k"+runID,k);
    }
    
    //called by FlowJo after user drops node on workspace, gives input sample
    @Override
    public boolean promptForOptions(SElement fcmlQueryElement, List<String> pNames) {
        // After a finished run the dialog is skipped entirely and no new run is requested.
        if(runFinish && !runAgain){
            //runAgain is already set to false, will switch to true when 
            //when options are followed thru in following gui
            System.out.println("Run again false and run finshed, true, show gene values.");
            return false;
        }
        
        //list of user selectable options
        parameterNames = pNames;

        ParameterSetMgrInterface mgr = PluginHelper.getParameterSetMgr(fcmlQueryElement);
        if (mgr == null) {
            System.out.println("Parameter manager interface is null");
            return false;
        }

        List<Object> guiObjects = new ArrayList<>();

        FJLabel explainTextFJLabel = new FJLabel();
        
        String textToDisplay = "<html><body>";
	textToDisplay += "<h4><center>K-Finder<center></h4>";
        textToDisplay += "<ul>";
        textToDisplay += "<p>+ Estimate Appropriate 'K' Number of Clusters</p>";
        textToDisplay += "<p>+ Based on Tracy-Widom Empirical Estimator Algorithm</p>";
        textToDisplay += "</ul>";
	textToDisplay += "</body></html>";
        explainTextFJLabel.setText(textToDisplay);
        guiObjects.add(explainTextFJLabel);
        
        //create the panel
        ParameterSelectionPanel pane = new ParameterSelectionPanel(mgr, ParameterSelectionPanel.eParameterSelectionMode.WithSetsAndParameters, true, false, false, true);
        Dimension dim = new Dimension(300, 300);
        pane.setMaximumSize(dim);
        pane.setMinimumSize(dim);
        pane.setPreferredSize(dim);
        // The pane is seeded with the previous selection before the list is emptied and refilled
        // from the dialog.
        pane.setSelectedParameters(parameterNames);

        //wipe the slate
        parameterNames.clear();

        //add parameter selection panel
        guiObjects.add(pane);

        JCheckBox selectAllParams = new JCheckBox("Select All Parameters");
        selectAllParams.setSelected(false);
        selectAllParams.setToolTipText("Select all parameters without having to select above.");

        HBox selectAllParamsBox = new HBox(new Component[]{Box.createHorizontalGlue(), selectAllParams, Box.createHorizontalGlue()});
        guiObjects.add(selectAllParamsBox);

        JCheckBox changeOutputFolder = new JCheckBox("Change K-Finder working directory");
        changeOutputFolder.setSelected(false);
        changeOutputFolder.setToolTipText("Checking will re-direct output folder, leave as default, unless you have permissions issues.");

        HBox changeFolderBox = new HBox(new Component[]{Box.createHorizontalGlue(), changeOutputFolder, Box.createHorizontalGlue()});
        guiObjects.add(changeFolderBox);
        
        JCheckBox showOutputParams = new JCheckBox("Monitor K-Finder Output");
        showOutputParams.setSelected(false);
        showOutputParams.setToolTipText("A window showing K-Finder output from R will open.");

        HBox showOutputParamsBox = new HBox(new Component[]{Box.createHorizontalGlue(), showOutputParams, Box.createHorizontalGlue()});
        guiObjects.add(showOutputParamsBox);
        
        FJLabel citationFJLabel = new FJLabel();
        guiObjects.add(citationFJLabel);
        String citationText = "<html><body>";
        citationText += "<b> </b><br>";
        citationText += "<b> </b><br>";
        citationText += "<div style=\"text-align:center\"><p style=\"font-size:10px\"><b> Citation       </b><br></p></div>";
        citationText += "<b> </b><br>";
        citationText += "<p>For more information on the Tracy-Widom k estimation algorithm: <br>";
        FJLabel hyperlinkFJLabel = new FJLabel("arxiv.org/pdf/1811.07356.pdf");
        guiObjects.add(hyperlinkFJLabel);
        hyperlinkFJLabel.setForeground(Color.BLUE.darker());
        hyperlinkFJLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        hyperlinkFJLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI("https://arxiv.org/pdf/1811.07356.pdf"));
                } catch (IOException | URISyntaxException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                hyperlinkFJLabel.setText("<html><a href='https://arxiv.org/pdf/1811.07356.pdf'>arxiv.org/pdf/1811.07356.pdf</a></html>");
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hyperlinkFJLabel.setText("arxiv.org/pdf/1811.07356.pdf");
            }
        });
        citationText += "</body></html>";
        citationFJLabel.setText(citationText);
        
        //load panel to user
        int option = JOptionPane.showConfirmDialog(null, guiObjects.toArray(), "K-Finder v" + gVersion,
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);

        //button pressed processed 
        if (option == JOptionPane.OK_OPTION) {
            //will choose based on the check box if all or some are selected, repeat for below options if applicable
            if (!selectAllParams.isSelected()) {
                parameterNames.addAll(pane.getParameterSelection());
            } else {
                parameterNames.addAll(pane.getAllParameters());
            }
            // CellId is always exported so rows in the output can be matched back to cells.
            if(!parameterNames.contains("CellId")){
                //always export the CellId parameter
               parameterNames.add("CellId");
            }
            // Appends "1" to runID when a selected parameter already uses that name, e.g. "ab12"
            // becomes "ab121", so the derived names and setting keys differ from it.
            if (parameterNames.contains(runID)||parameterNames.contains("KFinder_"+runID)) {
                //avoid parameter name collison
                runID = runID + "1";
            }
            showOutput = showOutputParams.isSelected();
            // Setting runAgain enables the parameter list, the CSV export and invokeAlgorithm for
            // the next run.
            runAgain = true;
            if (changeOutputFolder.isSelected()) {
                List<Object> dirGuiObjects = new ArrayList<>();

                JFileChooserMV panel = new JFileChooserMV();
                dirGuiObjects.add(panel);
                //get new folder for output
                int dirOption = JOptionPane.showConfirmDialog(null, dirGuiObjects.toArray(), "Select Directory",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null);
                if (dirOption == JOptionPane.OK_OPTION) {
                    selectedOutputFilePath = panel.getSelection().getAbsolutePath();
                    return true;
                } else if (dirOption == JOptionPane.CANCEL_OPTION || dirOption == JOptionPane.CLOSED_OPTION) {
                    selectedOutputFilePath = null;
                    JOptionPane.showMessageDialog(null, "Directory was not selected, uncheck select directory for automatic selection by SeqGeq");
                    return false;
                }
            }
            //everything seems to have run without a hitch
            return true;
        }else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
            return false;
        }
        return false;
    }

    //called by FlowJo / runs the R script on the exported sample
    //returns the estimated k as a stat value
    @Override
    public ExternalAlgorithmResults invokeAlgorithm(SElement fcmlQueryElement, File sampleFile, File outputFolder) {
        // Only a confirmed dialog sets runAgain, so a later call without it returns empty results
        // and runs no R script.
        if (!runAgain) {
            System.out.println("Blocked run again, can only be invoked by opening plugin node.");
            return new SeqGeqExternalAlgorithmResults();
        }
        
        // A folder chosen by the user is used as is, and no per-run subfolder is created in it.
        if (selectedOutputFilePath != null) {
            outputFolder = new File(selectedOutputFilePath);
            System.out.println("Output folder changed: " + selectedOutputFilePath);
        } else {
            // Folder name is 16 random characters, runID, "_" and the sample name with spaces
            // removed, e.g. runID "ab12" and sample "My Sample" give "<16 chars>ab12_MySample".
            String ranFolder = Utilities_MVP.getSaltString(16) + runID + "_" + FJPluginHelper.getSampleName(fcmlQueryElement).replace(".csv", "").replaceAll(" ", "").trim();
            // If mkdirs fails, the run goes on in the folder FlowJo passed and
            // selectedOutputFilePath stays null.
            boolean success = new File(outputFolder, ranFolder).mkdirs();
            if (success) {
                outputFolder = new File(outputFolder, ranFolder);
                selectedOutputFilePath = outputFolder.getAbsolutePath();
                System.out.println("Random Output folder generated: " + selectedOutputFilePath);
            } else {
               JOptionPane.showMessageDialog(null, "Could not create folder in " + outputFolder.getAbsolutePath());
            }
        }
        SeqGeqExternalAlgorithmResults results = new SeqGeqExternalAlgorithmResults();
        // FlowJo writes the sample file before this call; if it is missing, empty results are
        // returned.
        if (!sampleFile.exists()) {
            JOptionPane.showMessageDialog(null, "Plugin could not write sample file in output folder, opt to change directory checkbox below");
            System.out.println("Sample file did not exits in " + outputFolder);
            return results;
        }
        //do something / get results sent back into Flowjo via stats or modified clusters
        if (sampleFile.exists()) {
            //generate script content, input variables, and output folder
            File scriptFile = driverKFinderScript(sampleFile, sampleFile.getName(), parameterNames, outputFolder);
            if (scriptFile == null) {
                return results;
            }
            System.out.println("Script file: " + scriptFile.getAbsolutePath());

            //Rscript call to run loaded RScript
            RscriptFlowCalculator rs = new RscriptFlowCalculator();
            // Both branches run the same script; they differ only in whether the output folder is
            // opened and the console window shown.
            if (showOutput) {
                System.out.println("Redirecting console output to message console window.");
                try {
                    Utilities_MVP.openFolder(outputFolder);
                } catch (IOException ex) {
                    Logger.getLogger(KFinder.class.getName()).log(Level.SEVERE, null, ex);
                }
                rs.showConsoleOutputWindow(true);//will open puts to console window
                rs.executeRBatch(scriptFile);
            } else {
                rs.showConsoleOutputWindow(false);
                rs.executeRBatch(scriptFile);//runs loaded r script 
            }
            
            // The R script is expected to leave TW_k_Est.csv in the same folder it was given. If
            // that file is missing, the results are returned with no stat.
            File TWkEstFile = new File(outputFolder.toString()+"/TW_k_Est.csv");
            System.out.println(TWkEstFile);
            if(TWkEstFile.exists()){
                // This local k hides the field k, so a run never changes the k value that
                // getElement saves.
                double k = Double.NaN; // default return is a nan.
                try {
                    String sK = new String(Files.readAllBytes(Paths.get(TWkEstFile.getAbsolutePath())));
                    // The whole file must be a single number; Double.parseDouble ignores
                    // surrounding whitespace, so a trailing newline is fine. On any failure k
                    // stays NaN, the file is kept and no stat is set.
                    k = Double.parseDouble(sK);
                    TWkEstFile.delete();//delete file now that k has been properly parsed
                } catch (Exception e) {e.printStackTrace();}
                if(!Double.isNaN(k)){
                    results.setWorkspaceString(K);
                    results.setStatValue(k);
                }else{
                    System.out.println("k is NaN");
                }
                System.out.println("Finished Tracy-Widom - Estimated K: " + k);
            }
        }
        FJPluginHelper.getSample(fcmlQueryElement);
        // Once a run finishes, runFinish is true and runAgain is false. The next promptForOptions
        // then returns false without a dialog, and invokeAlgorithm returns empty results.
        runFinish = true;
        runAgain = false;
        return results;
    }
    
    //creates r script on location of local machine executing plugin
    public File driverKFinderScript(File sampleFile, String sampleName,
            List<String> parameterNames, File outputFolderPath) {

        File KFinderScript = null;
        try {
            //consider scoping as to not possibly wipe file with same access on different systems
            KFinderScript = writeKFinderScript(sampleFile, sampleName, parameterNames, outputFolderPath);
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(null,"Could not find script file, run from Terminal.");
        }
        // Null when the output stream could not be opened or the script could not be written;
        // the caller then returns its results with no stat.
        if (KFinderScript == null) {
            System.out.println("Script file could not be created at " + outputFolderPath);
            return null;
        }
        if (KFinderScript.exists()) {
            //script construction was successful
            return KFinderScript;
        } else {
            //script was not created
            return KFinderScript;
        }
    }
    
    //called by driverKFinderScript, generates automated kf script at outputFolder
    protected File writeKFinderScript(File sampleFile, String sampleName, List<String> parameterNames, File outputFolder) throws FileNotFoundException {
        // The script name is fixed, so a rerun into the same folder overwrites the previous
        // script.
        String outFileName = "SeqGeqPlugin" + "_KFinder" + ".R";
        File outFile = new File(outputFolder, outFileName);
        // A relative resource name resolves against this class's package, so the template must sit
        // next to KFinder in the jar.
        InputStream scriptStream = KFinder.class.getResourceAsStream(KFinder_R_Script_Path);
        StringWriter scriptWriter = new StringWriter();
        BufferedReader rTemplateReader = null;
        try {
            if (scriptStream != null) {
                rTemplateReader = new BufferedReader(new InputStreamReader(scriptStream));
            }
        } catch (Exception e) {
        }
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile.getAbsolutePath())));
        try {
            String scriptLine;
            while ((scriptLine = rTemplateReader.readLine()) != null) {
                String sampleFilePath = sampleFile.getAbsolutePath();
                // A trailing separator is kept so the script can append file names straight onto
                // this path.
                String outputFolderPath = outputFolder.getCanonicalPath() + File.separator;
                if(EngineManager.isWindows()){
                    // Backslashes become forward slashes so the paths can sit inside R string
                    // literals without being read as escape sequences.
                    sampleFilePath = sampleFilePath.replace("\\","/");
                    outputFolderPath = outputFolderPath.replace("\\","/");
                }
                
                do {
                    // Each template line, from the one the outer loop read, has its placeholders
                    // replaced with the sample path, the output folder and runID before being buffered.
                    scriptLine = scriptLine.replace("SG_SAMPLE_DATA_PATH", sampleFilePath);
                    scriptLine = scriptLine.replace("SG_OUTPUT_DIRECTORY_PATH", outputFolderPath);
                    scriptLine = scriptLine.replace("SG_RUNID", runID);
                    scriptWriter.append(scriptLine).append('\n');
                } while ((scriptLine = rTemplateReader.readLine()) != null);
                if(bw == null){
                    System.out.println("Buffered writer is null");
                }
                bw.write(scriptWriter.toString());
                bw.newLine();
            }
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(bw, rTemplateReader);
        }

        System.out.println("Wrote K-Finder script.");
        return outFile;
    }
    
    //takes comma separated string like those input by user, returns list of csv's
    protected static ArrayList<String> csvtoArrayList(String crunchifyCSV) {
        //Create an empty ArrayList object to hold split array elements
        ArrayList<String> crunchifyResult = new ArrayList<>();

        // Check if incoming parameter is null
        if (crunchifyCSV != null) {

            // Split the string by "," and "\\s*,\\s*" regex
            String[] splitData = crunchifyCSV.split("\\s*,\\s*");

            // For loop to run through each elements of an String array
            for (String piece : splitData) {

                // Empty pieces come from adjacent commas.
                if (piece == null || piece.length() == 0) {
                    // Do nothing because an empty string was found in String array.
                } else {
                    //trim white spaces
                    crunchifyResult.add(piece.trim());
                }
            }
        }
        return crunchifyResult;
    }
   
}
