/*
 * Checks the helpers the reports rest on with fixed inputs and no server. They cover rating
 * letters from severity counts, risk bands, CWE and OWASP codes pulled from rule descriptions, the
 * year lookup of CWE lists, the in-memory cache and the merging of comma lists. Each test builds
 * its own input, so the tests share no state.
 */
package es.lornelio.security.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.lornelio.security.cache.SonarQubeSecurityMemoryCache;
import es.lornelio.security.model.owasp.OwaspTop10Year;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the reports rest on: ratings, risk bands, category extraction, CWE lists by year, the
 * memory cache and comma-list aggregation.
 */
class SecurityRulesTest {

    @Test
    void ratingIsSetByTheWorstSeverityAndWorstRatingsCombine() {
        // Counts go worst first: the worst non-zero slot sets the letter, E for the first, D for
        // the second, C for the third, B for the fourth and A when all are zero.
        assertEquals("A", SecurityUtils.getRating(0, 0, 0, 0));
        assertEquals("B", SecurityUtils.getRating(0, 0, 0, 4));
        assertEquals("C", SecurityUtils.getRating(0, 0, 1, 4));
        assertEquals("D", SecurityUtils.getRating(0, 2, 1, 0));
        assertEquals("E", SecurityUtils.getRating(1, 0, 0, 0));

        assertEquals("D", SecurityUtils.getWorstRating("B", "D"));
        // Neither "" nor "-" is a letter rating, and comparing them gives A; an empty list gives A
        // too.
        assertEquals("A", SecurityUtils.getWorstRating("", "-"));

        assertEquals("A", SecurityUtils.getWorstRatingFromRatingList(List.of()));
        // The worst letter in a list wins, whatever its position and however often better ones
        // repeat.
        assertEquals("C", SecurityUtils.getWorstRatingFromRatingList(List.of("B", "C", "B")));
        assertEquals("D", SecurityUtils.getWorstRatingFromRatingList(List.of("C", "D", "C", "B")));
        assertEquals("E", SecurityUtils.getWorstRatingFromRatingList(List.of("D", "E", "A")));
    }

    @Test
    void riskFactorSeverityBands() {
        // Each band starts at its lower bound: 1 is MINOR, 3 MAJOR, 10 BLOCKER, and below 1 is
        // INFO; a negative factor lands in BLOCKER.
        assertEquals("INFO", SecurityUtils.getRiskFactorSeverity(0.99));
        assertEquals("MINOR", SecurityUtils.getRiskFactorSeverity(1));
        assertEquals("MAJOR", SecurityUtils.getRiskFactorSeverity(3));
        assertEquals("CRITICAL", SecurityUtils.getRiskFactorSeverity(9.99));
        assertEquals("BLOCKER", SecurityUtils.getRiskFactorSeverity(10));
        assertEquals("BLOCKER", SecurityUtils.getRiskFactorSeverity(-0.5));

        // 50 over 1000 lines gives 5, a percentage; 0 lines gives 0 rather than a division by
        // zero.
        assertEquals(5.0, SecurityUtils.computeFactorRisk(1000, 50.0));
        assertEquals(0.0, SecurityUtils.computeFactorRisk(0, 50.0));
    }

    @Test
    void cweAndOwaspCategoriesComeFromTheRuleDescription() {
        // The description repeats CWE-79 and 2021 A10, and includes CWE-611, which is on the cusp
        // but outside the 2023 top 25.
        String description = "<a>MITRE, CWE-79</a> <a>MITRE, CWE-798</a> <a>CWE-79</a> <a>CWE-611</a>"
                + " <a>OWASP Top 10 2021 Category A10</a> <a>OWASP Top 10 2017 Category A3</a> <a>OWASP Top 10 2021 Category A10</a>";

        // Each code appears once, in the order it is first met, and only if the given list holds
        // it.
        assertEquals(List.of("79", "798"), SecurityUtils.getCweIdsFromRuleDescription(description, SecurityUtils.CWE_TOP_25_2023));
        assertEquals(List.of("611"), SecurityUtils.getCweIdsFromRuleDescription(description, SecurityUtils.CWE_TOP_25_ON_THE_CUSP_2023));
        assertEquals(List.of("A10"), OwaspUtils.getOwaspCategoriesFromRuleDescription(description, OwaspTop10Year.YEAR_2021));
        assertEquals(List.of("A3"), OwaspUtils.getOwaspCategoriesFromRuleDescription(description, OwaspTop10Year.YEAR_2017));
        // A null year is read as 2017 and picks A3.
        assertEquals(List.of("A3"), OwaspUtils.getOwaspCategoriesFromRuleDescription(description, null));
    }

    @Test
    void cweTop25ListsFallBackTo2023() {
        // assertSame requires the very constant back; an unknown year such as 2030, or null, falls
        // back to the 2023 list of the chosen kind.
        assertSame(SecurityUtils.CWE_TOP_25_2019, SecurityUtils.getCweTop("2019", false));
        assertSame(SecurityUtils.CWE_TOP_25_ON_THE_CUSP_2020, SecurityUtils.getCweTop("2020", true));
        assertSame(SecurityUtils.CWE_TOP_25_2023, SecurityUtils.getCweTop("2030", false));
        assertSame(SecurityUtils.CWE_TOP_25_ON_THE_CUSP_2023, SecurityUtils.getCweTop(null, true));
    }

    @Test
    void memoryCacheKeepsObjectsAndStringListsApart() {
        SonarQubeSecurityMemoryCache cache = new SonarQubeSecurityMemoryCache();
        cache.add("key", "object");
        // A null key is skipped, so the object cache ends up with one entry.
        cache.add(null, "skipped");
        cache.addStringListToCache("key", new ArrayList<>(List.of("first")));
        // String lists add up per key instead of replacing, with the later list first.
        cache.addStringListToCache("key", new ArrayList<>(List.of("second")));

        assertEquals("object", cache.get("key"));
        assertEquals(1, cache.size());
        assertEquals(List.of("second", "first"), cache.getStringList("key"));
        // Adding back a list that already holds the cached items appends only the new one, without
        // repeats.
        List<String> cached = cache.getStringList("key");
        cached.add("third");
        cache.addStringListToCache("key", cached);
        assertEquals(List.of("second", "first", "third"), cache.getStringList("key"));
        // clear empties the object cache only; the string-list entry stays, and an unknown key
        // gives an empty list, not null.
        cache.clear();
        assertNull(cache.get("key"));
        assertTrue(cache.stringListCacheContainsProperty("key"));
        assertFalse(cache.stringListCacheContainsProperty("other"));
        assertEquals(List.of(), cache.getStringList("other"));
    }

    @Test
    void commaListsAggregateWithoutRepeats() {
        // The merge keeps the order of first appearance and drops repeats; an empty part adds
        // nothing.
        assertEquals("r1,r2,r3", SecurityUtils.getAggregatedRules("r1,r2", "r2,r3"));
        assertEquals("r1", SecurityUtils.getAggregatedRules("", "r1"));
        assertEquals("", SecurityUtils.getAggregatedRules("", ""));
        // The empty middle item stays while the trailing one is dropped.
        assertEquals(List.of("a", "", "b"), ParamUtils.getListFromCommaSeparatedString("a,,b,"));
    }
}
