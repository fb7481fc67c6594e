package expectj;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Spawns processes to drive expect-style. Timeouts are in seconds. When a log file is given, each
 * spawned command is appended to it.
 */
public class ExpectJ {
    private final String logFile;

    private final long defaultTimeout;

    public ExpectJ(String logFile, long defaultTimeout) {
        this.logFile = logFile;
        this.defaultTimeout = defaultTimeout;
    }

    public SpawnedProcess spawn(String command, boolean pipeToSysOut) throws ExpectJException {
        if (logFile != null) {
            try {
                FileWriter writer = new FileWriter(logFile, true);
                writer.write("spawn " + command + "\n");
                writer.close();
            } catch (IOException e) {
                throw new ExpectJException("Can't write " + logFile, e);
            }
        }
        return new SpawnedProcess(command, defaultTimeout, pipeToSysOut);
    }
}
