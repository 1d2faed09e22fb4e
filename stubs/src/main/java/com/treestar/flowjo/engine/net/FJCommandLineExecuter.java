// Stand-in for the host's plugin API (not the host's code): runs a command and waits for its end.
package com.treestar.flowjo.engine.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FJCommandLineExecuter {
    private final String name;

    public FJCommandLineExecuter(String name) {
        this.name = name;
    }

    /** Runs the command; with printOutput, its output and errors are copied to System.out. */
    public void executeFlowJoCommandLine(String[] command, boolean printOutput) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = output.readLine()) != null; ) {
                    if (printOutput) {
                        System.out.println(line);
                    }
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            System.out.println(name + " could not run: " + e.getMessage());
        }
    }
}
