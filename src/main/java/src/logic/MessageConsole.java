package src.logic;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Sends what is printed to System.out / System.err into a text component, in a colour where the
 * component can show one, keeping at most messageLines lines when that is set.
 */
public class MessageConsole {

    private final JTextComponent textComponent;
    private int messageLines = 0;

    public MessageConsole(JTextComponent textComponent) {
        this.textComponent = textComponent;
    }

    //printStream also gets the text when it is not null
    public void redirectOut(Color textColor, PrintStream printStream) {
        System.setOut(new PrintStream(new ConsoleOutputStream(textColor, printStream), true));
    }

    public void redirectErr(Color textColor, PrintStream printStream) {
        System.setErr(new PrintStream(new ConsoleOutputStream(textColor, printStream), true));
    }

    public void setMessageLines(int lines) {
        messageLines = lines;
    }

    private class ConsoleOutputStream extends ByteArrayOutputStream {

        private final SimpleAttributeSet attributes = new SimpleAttributeSet();
        private final PrintStream printStream;

        ConsoleOutputStream(Color textColor, PrintStream printStream) {
            StyleConstants.setForeground(attributes, textColor);
            this.printStream = printStream;
        }

        @Override
        public synchronized void flush() {
            String text = toString();
            reset();
            if (text.isEmpty()) {
                return;
            }
            if (printStream != null) {
                printStream.print(text);
            }
            //insertString and remove of the document are thread safe
            Document document = textComponent.getDocument();
            try {
                document.insertString(document.getLength(), text, attributes);
                Element root = document.getDefaultRootElement();
                int lines = root.getElementCount();
                //a text ending in a newline has an empty last line
                if (root.getElement(lines - 1).getStartOffset() == document.getLength()) {
                    lines--;
                }
                if (messageLines > 0 && lines > messageLines) {
                    document.remove(0, root.getElement(lines - messageLines - 1).getEndOffset());
                }
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
