package src.logic;

import com.treestar.lib.xml.SElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Plays the host's user in a test: drives the plug-in's dialogs, builds the query element with the
 * host stand-in and reads what is printed.
 */
final class HostDriver {

    /**
     * Waits in the background for the showing dialog with this title and acts on it on the EDT,
     * once the dialog has settled (JOptionPane resets its value when it is shown).
     */
    static void onDialog(String title, Consumer<JDialog> action) {
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(200);
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                            Thread.sleep(200);
                            SwingUtilities.invokeLater(() -> action.accept((JDialog) window));
                            return;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // the test is over
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Clicks the buttons with these texts, in order. */
    static void press(String title, String... buttons) {
        onDialog(title, dialog -> {
            for (String text : buttons) {
                click(dialog, text);
            }
        });
    }

    static void click(Container container, String text) {
        find(container, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    static <T> T find(Container container, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static SElement query(String sampleName, String... parameters) {
        return standin.Host.query(sampleName, java.util.Arrays.asList(parameters));
    }

    interface Action {
        void run() throws Exception;
    }

    /** What the action prints to System.out. */
    static String printed(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }
}
