/*
 * Checks the R output window: it shows what goes to System.out and System.err in one text area and
 * keeps only the last 800 lines. System.out and System.err are restored in the finally block
 * because the window redirects them.
 */
package src.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class MessageConsoleTest {

    @Test
    void consoleWindowShowsWhatIsPrintedAndKeepsTheLastLines() {
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            new RscriptFlowCalculator().showConsoleOutputWindow(true);
            System.out.println("first line");
            JTextArea text = null;
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && frame.getTitle().equals("K-Finder R Output")) {
                    JScrollPane pane = (JScrollPane) ((JFrame) frame).getContentPane().getComponent(0);
                    text = (JTextArea) pane.getViewport().getView();
                    // The frame is closed, but the text area still receives output because the
                    // redirection stays in place.
                    frame.dispose();
                }
            }
            assertTrue(text.getText().contains("first line\n"));
            for (int i = 1; i <= 900; i++) {
                System.out.println("line " + i);
            }
            System.err.println("error line");
            // 902 lines are printed (first line, 900 numbered lines, error line) and 800 are kept;
            // getLineCount also counts the empty line after the final newline.
            assertEquals(800, text.getLineCount() - 1);
            assertTrue(text.getText().startsWith("line 102\n"));
            assertTrue(text.getText().endsWith("line 900\nerror line\n"));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }
}
