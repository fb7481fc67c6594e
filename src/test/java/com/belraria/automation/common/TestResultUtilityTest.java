/*
 * Checks the statistics text that TestResultUtility prints from main and returns from convert, and
 * the JSON objects that toJSON builds from either an exception or a TimeLogger. The last part
 * checks that one TimeLogger keeps every logged time when several threads log into it at once.
 */
package com.belraria.automation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belraria.automation.utils.TimeLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class TestResultUtilityTest {

    @Test
    public void mainPrintsStatisticsOfItsValues() {
        // System.out is swapped for a buffer and restored in finally, so a throwing main can't
        // leave later tests' output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bos));
        try {
            TestResultUtility.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Worked: the ten values sum to 42906, so the mean is 4290.6; sorted, the middle two are
        // 3231 and 3278, so the median is 3254.5.
        assertTrue(bos.toString().contains("mean=4290.6; median=3254.5;"));
        assertTrue(bos.toString().contains("(10578,5378,3133,3278,3069,3149,3231,4682,2998,3410)"));
    }

    @Test
    public void convertStartsWithTheStatistics() {
        // For 1, 2 and 3 the squared deviations sum to 2, so a variance of 1.0 means the sum is
        // divided by n - 1 = 2, not by 3.
        assertEquals("mean=2.0; median=2.0; stdDeviation=1.0; variance=1.0;\n(1,2,3)",
                TestResultUtility.convert(Arrays.asList(1L, 2L, 3L)));
    }

    @Test
    public void toJSON() throws Exception {
        JSONObject failed = TestResultUtility.toJSON("launch", new Exception("no app"));
        assertEquals("launch :: no app", failed.getString(TestResultUtility.NAME));
        assertEquals(0, failed.getInt(TestResultUtility.COUNT));
        assertTrue(failed.getString(TestResultUtility.COMMENTS).contains("no app"));

        TimeLogger logger = new TimeLogger();
        logger.log(10);
        logger.log(30);
        JSONObject timed = TestResultUtility.toJSON("launch", logger);
        assertEquals(2, timed.getInt(TestResultUtility.COUNT));
        // 40 is 10 + 30, and the comments end with the times in the order they were logged.
        assertEquals(40, timed.getLong(TestResultUtility.TOTAL_TIME));
        assertTrue(timed.getString(TestResultUtility.COMMENTS).endsWith("(10,30)"));

        // one logger shared by several threads keeps every time
        final TimeLogger shared = new TimeLogger();
        Thread[] threads = new Thread[4];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(new Runnable() {
                public void run() {
                    // 4 threads times 50000 calls give the 200000 times expected; an update lost
                    // under contention would show as fewer.
                    for (int n = 0; n < 50000; n++)
                        shared.log(1);
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads)
            thread.join();
        assertEquals(200000, shared.getTimes().size());
    }
}
