package src.logic;

import com.flowjo.lib.parameters.ParameterSet;
import com.flowjo.lib.parameters.ParameterSetCollection;
import com.treestar.flowjo.application.leditor.LEditor;
import com.treestar.flowjo.application.leditor.Layout;
import com.treestar.flowjo.core.Sample;
import com.treestar.lib.FJPluginHelper;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.core.SeqGeqExternalAlgorithmResults;
import com.treestar.lib.xml.SElement;

import java.awt.Desktop;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;

public class Utilities_MVP {

	public Utilities_MVP() {
		//empty constructor
	}

	/**
	 * Builds a string of length characters taken from uppercase letters and digits. A length of zero or
	 * less gives an empty string.
	 */
	public static String getSaltString(int length) {
		String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
		StringBuilder salt = new StringBuilder();
		Random rnd = new Random();
		while (salt.length() < length) { // length of the random string.
			// nextFloat is in [0, 1), so the index stays within 0..35.
			int index = (int) (rnd.nextFloat() * SALTCHARS.length());
			salt.append(SALTCHARS.charAt(index));
		}
		return salt.toString();

		}
	
	public static ArrayList<String> csvtoArrayList (String crunchifyCSV) {  
		ArrayList<String> crunchifyResult = new ArrayList<>();
		if (crunchifyCSV != null) {
			// Whitespace around commas is dropped and empty pieces are skipped: "a , b,,c" gives
			// [a, b, c]. Null input gives an empty list.
			String[] splitData = crunchifyCSV.split("\\s*,\\s*");
			for (int i = 0; i < splitData.length; i++) {
				if (!(splitData[i] == null) && !(splitData[i].length() == 0)) {
					crunchifyResult.add(splitData[i].trim());
				}
			}
		}
		return crunchifyResult;
	}

	public static void addGatingML(SElement fcmlQueryElement, ExternalAlgorithmResults result, int clusters, String parameterName, String gateName) {

		System.out.println("Levels found: " + clusters );
		List<String> parameters = FJPluginHelper.getParameterNames(fcmlQueryElement);
		System.out.println("Parameters: " + parameters);

		SElement gate = new SElement("gating:Gating-ML");
		// The loop is inclusive, so there are clusters + 1 gates, with ids gateName0 to gateName
		// plus clusters.
		for(int i = 0; i <= clusters; i++) {
			SElement rangeGateElem = new SElement("gating:RectangleGate");
			rangeGateElem.setString("gating:id", gateName + i);

			gate.addContent(rangeGateElem);

			SElement dimElem = new SElement("gating:dimension");
			// Each gate spans its level ±0.4, so level 2 covers 1.6 to 2.4. Neighbouring gates
			// never overlap.
			dimElem.setDouble("gating:min", i - 0.4);
			dimElem.setDouble("gating:max", i + 0.4);
			rangeGateElem.addContent(dimElem);

			SElement fcsDimElem = new SElement("data-type:fcs-dimension");
			fcsDimElem.setString("data-type:name", parameterName);
			dimElem.addContent(fcsDimElem);
		}

		System.out.println("Added gatingML to result, return to SeqGeq.");
		result.setGatingML(gate.toString());
	}
	
	public static File checkFileExtension(File selectedFile, String fileExtension) {

		if (!FilenameUtils.getExtension(selectedFile.getName()).equalsIgnoreCase(fileExtension)) {
			// The extension check ignores case, so data.CSV is kept for csv, while data.txt
			// becomes data.txt.csv.
			selectedFile = new File(selectedFile.toString() + "." + fileExtension);
		}
		return selectedFile;
	}

	public void addGeneSetsToResult(SElement fcmlQueryElement, int genesets, SeqGeqExternalAlgorithmResults result, Map<Integer, List<String>> geneSets, String collectionName, String geneSetName) {

		System.out.println("Started adding gene sets to SeqGeq.");

		//If there are less than 1 gene sets, skip adding gene sets
		if(geneSets.keySet().size() < 1) {
			System.out.println("Gene set size is less than 1, skip adding gene sets.");
			return;
		}

		ParameterSetCollection psc = new ParameterSetCollection(collectionName);

		//For each gene set, add to the ParameterSetCollection
		geneSets.keySet().forEach(i -> {
			System.out.println("Gene sets found: " + geneSets.keySet().size() + " Levels: " + genesets);
			final ParameterSet pSet = new ParameterSet(geneSetName + i, geneSets.get(i));
			if(pSet != null) {
				psc.addParameterSet(pSet);
			}
			System.out.println("Gene Set: " + i + " : " + pSet.getParameterNames());
		});

		System.out.println("Done writing gene sets to SeqGeq.");
		result.addParameterSetCollection(psc);
	}

	//Adds an image to LE
	public static void addImageToLE(List<File> imageFile, Sample sample, String layoutName, int maxColumns, boolean showLayout, boolean addRows) throws MalformedURLException {
		LEditor layoutEditor = sample.getWorkspace().getLayoutEditor();

		// Each call creates a new layout.
		Layout layout = layoutEditor.doNewTemplate();
		layout.setName(layoutName);
		layout.setShowPageBreaks(false);
		layout.setShowGrid(false);

		int y = 0;
		int x = 0;
		int xOffset = 0;
		int yOffset = 0;

		//Add images to the layout, row increments to the next whenever number of columns is reached
		//If addRows is false, layout will only contain one row of images
		for (int i = 0; i < imageFile.size(); i++) {
			// A missing image is skipped without using up a cell.
			if(imageFile.get(i).exists()) {
				// Offsets are taken before x and y advance. With addRows, x resets after the last
				// column, so a row holds maxColumns images: maxColumns 2 gives two per row.
				xOffset = 500 * x;
				yOffset = 525 * y;
				if (addRows) {
					if (x == maxColumns - 1) {
						x = 0;
						y++;

					}else
						x++;

				}else { x++; }

				layoutEditor.addImageUrl(new Point(xOffset,yOffset),  imageFile.get(i).getAbsoluteFile().toURI().toURL());


			}
			else
				System.out.println("Could not find image "+ imageFile.get(i).getAbsolutePath());

		}
		if (showLayout) {

			layoutEditor.show();
		}
	}

	public static void openFolder(File openFile) throws IOException {
		final Desktop desktop = Desktop.getDesktop();
		try {

			// Desktop.open throws IllegalArgumentException for a file that does not exist. Only
			// that case is caught here; IOException goes to the caller.
			desktop.open(openFile);
		} catch( final IllegalArgumentException iae) {

			System.out.println("File Not Found");
		}
	}

}
