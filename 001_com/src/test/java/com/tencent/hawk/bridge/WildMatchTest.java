/*
 * Checks isMatch(text, pattern), where "?" matches exactly one character and "*" matches any run,
 * including none, so trailing stars match, and so does "*" against empty text.
 */
package com.tencent.hawk.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WildMatchTest {

    @Test
    public void matchesGlobs() {
        assertTrue(WildMatch.isMatch("abc", "a?c"));
        assertFalse(WildMatch.isMatch("ab", "a?c"));
        assertTrue(WildMatch.isMatch("level_12_boss", "level_*_boss"));
        assertTrue(WildMatch.isMatch("aXbYbc", "a*b*c"));
        assertFalse(WildMatch.isMatch("abd", "a*c"));
        assertTrue(WildMatch.isMatch("ab", "ab**"));
        assertTrue(WildMatch.isMatch("", "*"));
    }
}
