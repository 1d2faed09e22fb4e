package logic;

import java.io.File;

import javax.swing.JFileChooser;

//folder chooser shown inside a dialog of its own, so it has no buttons of its own
public class JFileChooserMV extends JFileChooser {

    public JFileChooserMV() {
        setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        setControlButtonsAreShown(false);
    }

    //the selected folder, or the folder being shown when none is selected
    public File getSelection() {
        return getSelectedFile() != null ? getSelectedFile() : getCurrentDirectory();
    }
}
