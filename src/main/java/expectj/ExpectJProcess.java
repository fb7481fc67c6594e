/*
 * Runs one shell command per call in a freshly spawned process and waits for expected text on that
 * process's output or error stream. Every sendAndExpect and sendAndExpectErr overload ends in the
 * five-argument form. That form calls create, then send, then a SpawnedProcess expect or
 * expectErr, and finally stop. Check turns the returned Status into an IOException.
 */
package expectj;

import com.belraria.nova.robodevice.utils.Version;

import java.io.IOException;

public class ExpectJProcess {

    /**
     * Non-null only between create and stop, and send needs it to be set.
     */
    protected SpawnedProcess process;

    protected final ExpectJ expectJ;

    protected final String cmdLine;

    private boolean pipeToSysout;

    public ExpectJProcess(ExpectJ expectJ, String cmd, boolean pipeToSysout) {
        this.expectJ = expectJ;
        this.cmdLine = cmd;
        this.pipeToSysout = pipeToSysout;
    }

    public static ExpectJProcess getShell(ExpectJ expectJ) {
        return new ExpectJProcess(expectJ, getShellCmd(), false);
    }

    public Status sendAndExpectErr(String cmd, String expStr) throws ExpectJException {
        return sendAndExpect(cmd, convert(expStr), null, -1, true);
    }

    public Status sendAndExpectErr(String cmd, String expStr, String errStr)
            throws ExpectJException {
        return sendAndExpect(cmd, convert(expStr), convert(errStr), -1, true);
    }

    /**
     * Keeps null as null: a null expStr means send without waiting, and a null errStr means no
     * anti-pattern.
     */
    private static String[] convert(String errStr) {
        return errStr == null ? null : new String[] { errStr };
    }

    public Status sendAndExpectErr(String cmd, String expStr, long timeout)
            throws ExpectJException {
        return sendAndExpect(cmd, convert(expStr), null, timeout, true);
    }

    public Status sendAndExpectErr(String cmd, String expStr, String errStr, long timeout)
            throws ExpectJException {
        return sendAndExpect(cmd, convert(expStr), convert(errStr), timeout, true);
    }

    public Status sendAndExpect(String cmd, String expStr) throws ExpectJException {
        return sendAndExpect(cmd, convert(expStr), null, -1, false);
    }

    public Status sendAndExpect(String cmd, String expStr, String errStr) throws ExpectJException {
        return sendAndExpect(cmd, convert(expStr), convert(errStr), -1, false);
    }

    public Status sendAndExpect(String cmd, String expStr, long timeout) throws ExpectJException {
        return sendAndExpect(cmd, convert(expStr), null, timeout, false);
    }

    public Status sendAndExpect(String cmd, String expStr, String errStr, long timeout)
            throws ExpectJException {
        return sendAndExpect(cmd, convert(expStr), convert(errStr), timeout, false);
    }

    public Status sendAndExpect(String cmd, String[] expStr, String[] errStr, boolean expectErr)
            throws ExpectJException {
        return sendAndExpect(cmd, expStr, errStr, -1, expectErr);
    }

    /**
     * A timeout of zero or less, including the -1 passed by the shorter overloads, falls back to
     * the process's default timeout. Stop runs even when send or expect throws, so each call owns
     * one process from spawn to end.
     */
    public Status sendAndExpect(String cmd, String[] expStr, String[] errStr, long timeout,
            boolean expectErr) throws ExpectJException {
        create();
        try {
            send(cmd);
            if (expStr != null) {
                if (timeout > 0) {
                    return expectErr ? process.expectErr(expStr, errStr, timeout) : process.expect(
                            expStr, errStr, timeout);
                }
                return expectErr ? process.expectErr(expStr, errStr) : process.expect(expStr,
                        errStr);
            }
            return Status.OK;
        } finally {
            stop();
        }
    }

    public void send(String cmd) throws ExpectJException {
        process.send(cmd + "\n");
    }

    public void create() throws ExpectJException {
        process = expectJ.spawn(cmdLine, pipeToSysout);
    }

    /**
     * Sends exit first so the shell can end on its own. A failed send, such as to a process that
     * already exited, is ignored so that stopping still happens. Clearing the field makes a repeat
     * call do nothing.
     */
    public void stop() {
        if (process != null) {
            try {
                send("exit");
            } catch (ExpectJException e) {

            }
            process.stop();
            process = null;
        }
    }

    public static String getShellCmd() {
        return Version.IS_WINDOW ? "cmd" : "sh";
    }

    /**
     * A null status gives only "<cmd> failed". Any status other than OK adds its name, and TIMEOUT
     * also adds the timeout, e.g. check(Status.TIMEOUT, "ls", 5) throws "ls failed with status:
     * TIMEOUT (in 5 seconds)".
     */
    public static void check(Status status, String cmd, int timeout) throws IOException {
        String msg = cmd + " failed";
        if (status == null) {
            throw new IOException(msg);
        }
        if (!Status.OK.equals(status)) {
            msg += " with status: " + status.toString();
            throw new IOException(msg + (Status.TIMEOUT.equals(status) ? (" (in " + timeout
                    + " seconds)") : ""));
        }
    }
}
