package com.belraria.automation.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UtilityTest {

    @Test
    public void wrapKeepsLinesWithinMaxLen() {
        // a first word longer than the line stands alone; a word and its space may not pass it
        assertArrayEquals(new String[] { "abcdefghijkl", "abcd", "efghij" },
                Utility.wrap("abcdefghijkl abcd efghij", 10));
    }
}
