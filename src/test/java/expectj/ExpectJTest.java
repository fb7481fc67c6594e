/*
 * Exercises the expect library on a spawned sh: sending commands, waiting for text on stdout and
 * stderr, anti-patterns, timeouts, the shell helper with its status check, and a failed launch.
 */
package expectj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class ExpectJTest {

    @Test
    public void expectMatchesPatternsAntiPatternsAndTimesOut() throws Exception {
        SpawnedProcess process = new ExpectJ(null, 2L).spawn("sh", false);
        try {
            process.send("echo hello; echo oops >&2\n");
            // The printed hello meets the pattern HELLO, so matching here ignores case.
            assertEquals(Status.OK, process.expect("HELLO"));
            assertEquals(Status.OK, process.expectErr("oops"));
            process.send("echo failed here; echo fine\n");
            // failed is printed before fine and is an anti-pattern, so ERROR comes back.
            assertEquals(Status.ERROR, process.expect(new String[] { "fine" },
                    new String[] { "failed" }));
            // Nothing prints this text, so the one-second wait ends in TIMEOUT and the same
            // session keeps working afterwards.
            assertEquals(Status.TIMEOUT, process.expect("never printed", 1L));
            process.send("echo a\n");
            assertEquals(Status.OK, process.expect("a", 1L));
            process.send("sleep 2; echo b\n");
            // The five-second wait outlasts the two-second sleep.
            assertEquals(Status.OK, process.expect("b", 5L));
        } finally {
            // stop sits in finally so it also runs after a failed assertion.
            process.stop();
        }
    }

    @Test
    public void shellSendAndExpectThenCheck() throws Exception {
        ExpectJ expectJ = new ExpectJ(null, 2L);
        Status status = ExpectJProcess.getShell(expectJ).sendAndExpect("echo hello", "hello");
        assertEquals(Status.OK, status);
        // check returns quietly for OK; for TIMEOUT it throws IOException naming the command, the
        // status and the seconds, as tested below.
        ExpectJProcess.check(status, "echo hello", 2);
        status = ExpectJProcess.getShell(expectJ).sendAndExpect("echo bye", "hello", 1L);
        assertEquals(Status.TIMEOUT, status);
        try {
            ExpectJProcess.check(status, "echo bye", 1);
            fail();
        } catch (IOException e) {
            assertEquals("echo bye failed with status: TIMEOUT (in 1 seconds)", e.getMessage());
        }
    }

    @Test(expected = ExpectJException.class)
    public void failedLaunchIsExpectJException() throws Exception {
        new ExpectJ(null, 2L).spawn("/no/such/program", false);
    }
}
