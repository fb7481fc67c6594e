package com.belraria.automation.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Process Runner - A wrapper for <code>java.lang.Runtime</code>.
 */
public class ProcessRunner {

    private String[] args;
    private OutputStream stderr;
    private OutputStream stdout;
    private String[] cmdArr;
    private String cmd;
    private Process process;
    private StreamCopier out;
    private StreamCopier err;

    private File dir;

    public String getCmd() {
        // The string form if set, else the array joined with spaces.
        return cmd == null ? getArrayAsString(cmdArr) : cmd;
    }

    /**
     * Construct process runner.
     *
     * @param cmd    Command.
     * @param args   Arguments.
     * @param stdout Standard output of process.
     * @param stderr Standard error of process.
     */
    public ProcessRunner(String cmd, String[] args, OutputStream stdout, OutputStream stderr) {
        this.cmd = cmd;
        this.args = args;
        this.stdout = stdout;
        this.stderr = stderr;
    }

    /**
     * Construct process runner.
     *
     * @param cmdArr Command array.
     * @param stdout Standard out of process.
     * @param stderr Standard error of process.
     */
    public ProcessRunner(String[] cmdArr, OutputStream stdout, OutputStream stderr) {
        this.cmdArr = cmdArr;
        this.stdout = stdout;
        this.stderr = stderr;
    }

    /**
     * Construct process runner.
     *
     * @param cmd    Command.
     * @param args   Arguments.
     * @param dir    Work directory.
     * @param stdout Standard output.
     * @param stderr Standard error.
     */
    public ProcessRunner(String cmd, String[] args, File dir, OutputStream stdout, OutputStream stderr) {
        this.cmd = cmd;
        this.args = args;
        this.stdout = stdout;
        this.stderr = stderr;
        this.dir = dir;
    }

    /**
     * Construct process runner.
     *
     * @param cmd    Command with arguments.
     * @param dir    Work path.
     * @param stdout Standard output of process.
     * @param stderr Standard error of process.
     */
    public ProcessRunner(String cmd, File dir, OutputStream stdout, OutputStream stderr) {
        this.cmd = cmd;
        this.stdout = stdout;
        this.stderr = stderr;
        this.dir = dir;
    }

    /**
     * Construct process runner.
     *
     * @param cmd    Command with arguments.
     * @param stdout Standard output of process.
     * @param stderr Standard error of process.
     */
    public ProcessRunner(String cmd, OutputStream stdout, OutputStream stderr) {
        this.cmd = cmd;
        this.stdout = stdout;
        this.stderr = stderr;
    }

    /**
     * Launch process.
     *
     * @return Process exit code.
     * @throws IOException Occur when launch process or read/write process output stream.
     */
    public int exec() throws IOException {
        try {

            // The array form wins over cmd and ignores args and dir.
            if (cmdArr != null) {
                Utility.log("<<<<< Executing process command: " + getArrayAsString(cmdArr) + " >>>>>");
                process = Runtime.getRuntime().exec(cmdArr);
            } else {
                Utility.log("<<<<< Executing process command: " + cmd + " " + getArrayAsString(args) + " >>>>>");
                // With dir null the child runs in the current working directory. Given args are
                // the program's arguments, after cmd; without them cmd is split at spaces.
                process = args == null ? Runtime.getRuntime().exec(cmd, null, dir)
                        : Runtime.getRuntime().exec(Utility.cat(new String[][] { { cmd }, args }), null, dir);
            }

            // Each copier starts its own thread at once, draining the child's output and error so
            // it cannot block on a full pipe.
            out = new StreamCopier(process.getInputStream(), stdout);
            err = new StreamCopier(process.getErrorStream(), stderr);
            // Returns the exit code once the child ends and both copiers have copied all.
            int exitCode = process.waitFor();
            out.join();
            err.join();
            return exitCode;

        } catch (InterruptedException e) {
            Utility.log("Exception occured while executing command: \n" + StringUtility.trace(e));
            throw new IOException(StringUtility.trace(e));
        } catch (IOException e) {
            Utility.log("Exception occured while executing command: \n" + StringUtility.trace(e));
            throw e;
        } finally {
            // Runs on every path: the stdout and stderr passed in are closed here, so the runner
            // owns them and a second exec() writes to closed streams.
            stop();
        }
    }

    /**
     * Kill process.
     */
    public void kill() {
        Utility.log("Got request to kill process");

        // Before exec only the streams are closed, since process is still null.
        if (process != null) {
            Utility.log("Destroy Process");
            process.destroy();
        }

        stop();
    }

    /**
     * Close the output streams and stop the stream copiers.
     */
    private void stop() {
        Utility.close(stdout);
        Utility.close(stderr);

        if (out != null) {
            Utility.log("Stop Standard Output Copier");
            out.stop();
        }

        if (err != null) {
            Utility.log("Stop Standard Error Copier");
            err.stop();
        }
    }

    /**
     * Each element gets a trailing space; a null array gives an empty string.
     */
    private String getArrayAsString(String[] arr) {
        StringBuffer sb = new StringBuffer();
        if (arr != null) {
            for (String str : arr) {
                sb.append(str);
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}
