/*
 * Runs each report manager from SecurityManagerFactory against one local server fed by a JSON data
 * file, then checks ratings, counts, densities, tech debt and per-category rows. The server starts
 * once on a free port before all tests and stops after them, so every test reads the same data. A
 * test that needs other server data copies the file, edits it and starts a second server of its
 * own. Static rating methods take a WsClient built by wsClient, while managers take the URL and
 * token directly. The lookup helpers fail a test through orElseThrow when a category, section,
 * requirement or CWE is absent.
 */
package es.lornelio.security.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.lornelio.security.model.SecurityIssue;
import es.lornelio.security.model.asvs.ASVSReport;
import es.lornelio.security.model.asvs.ASVSRequirement;
import es.lornelio.security.model.asvs.ASVSSection;
import es.lornelio.security.model.cwe.CweReport;
import es.lornelio.security.model.iso.ISO5055Issue;
import es.lornelio.security.model.iso.ISO5055Report;
import es.lornelio.security.model.owasp.OwaspBreakdown;
import es.lornelio.security.model.owasp.OwaspReport;
import es.lornelio.security.model.owasp.OwaspTop10Year;
import es.lornelio.security.model.owasp.OwaspTopBreakdown;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonarqube.ws.client.HttpConnector;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.WsClientFactories;

import standin.SonarQubeStandIn;

/**
 * Every report through SecurityManagerFactory against the SonarQube stand-in and its data file
 * (stubs/sonarqube/data.json); the expected figures are counted by hand from that file.
 */
class SecurityReportsTest {

    /**
     * The token is given both to the managers and to wsClient, so both kinds of call reach the
     * server the same way.
     */
    private static final String TOKEN = "test-token";
    private static final Locale LOCALE = Locale.ENGLISH;
    /**
     * The older-server test reads this file and rewrites its version string in a copy, leaving the
     * shared file untouched.
     */
    private static final Path DATA = Path.of("stubs/sonarqube/data.json");

    /**
     * Shared by every test and set once in startServer; url is only valid while it runs.
     */
    private static SonarQubeStandIn server;
    private static String url;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so the URL is read back from the server rather
        // than fixed.
        server = SonarQubeStandIn.start(DATA, 0);
        url = server.url();
    }

    @AfterAll
    static void stopServer() {
        // Runs once after all tests, releasing the port of the shared server.
        server.stop();
    }

    /**
     * Only the static rating methods use this; they take a ready WsClient instead of a URL and
     * token.
     */
    private static WsClient wsClient(String baseUrl) {
        return WsClientFactories.getDefault().newClient(HttpConnector.newBuilder().url(baseUrl).token(TOKEN).build());
    }

    /**
     * The ratings array runs parallel to the CWE list, so a CWE's rating sits at its index; a CWE
     * missing from the list gives index -1 and the array access throws.
     */
    private static String cweRating(CweReport report, String cwe) {
        return report.getCweCategoryRatings()[report.getCweTop25List().indexOf(cwe)];
    }

    /**
     * Picks the breakdown whose category equals the given code, such as "A3"; a missing category
     * ends the test with NoSuchElementException.
     */
    private static OwaspBreakdown category(OwaspReport report, String category) {
        return report.getOwaspTopBreakdown().getOwaspBreakdownList().stream().filter(breakdown -> category.equals(breakdown.getCategory())).findFirst().orElseThrow();
    }

    /**
     * The trailing space keeps a short code from matching a longer one with the same prefix, so
     * "V1" can't pick a title starting "V10 ".
     */
    private static ASVSSection section(ASVSReport report, String shortCode) {
        return report.getAsvsBreakdown().getAsvsSections().stream().filter(section -> section.getTitle().startsWith(shortCode + " ")).findFirst().orElseThrow();
    }

    private static ASVSRequirement requirement(ASVSSection section, String requirementId) {
        return section.getAsvsRequirementList().stream().filter(requirement -> requirementId.equals(requirement.getRequirementId())).findFirst().orElseThrow();
    }

    /**
     * Turns each row into "ruleKey count", so a whole list, order included, is checked in one
     * assertEquals.
     */
    private static List<String> rows(List<SecurityIssue> rows) {
        return rows.stream().map(row -> row.getRuleKey() + " " + row.getCount()).toList();
    }

    /**
     * Searches only the security category's failed CWE list; a passed CWE, or one in another
     * category, is not found.
     */
    private static ISO5055Issue cwe(ISO5055Report report, String cweCode) {
        return report.getIso5055Breakdown().getSecurityCategory().getFailedCweList().stream().filter(issue -> cweCode.equals(issue.getCweCode())).findFirst().orElseThrow();
    }

    private static List<String> cweCodes(List<ISO5055Issue> issues) {
        return issues.stream().map(ISO5055Issue::getCweCode).toList();
    }

    /**
     * One project key through the hotspot-aware path: of 6 findings in the top 25, 3 are hotspots,
     * and the overall E matches CWE-89's E, the worst rating checked below.
     */
    @Test
    void cweTop25ReportForOneProjectThroughTheHotspotApi() {
        CweReport report = SecurityManagerFactory.createCweManager(url, TOKEN, LOCALE).getCweTop25Report("proj-a", null, "2023");

        assertTrue(report.isLatest());
        assertEquals("E", report.getCweRating());
        assertEquals(6L, report.getCweTop25Total());
        assertEquals(3L, report.getCweTop25TotalHotspots());
        assertEquals("E", cweRating(report, "89"));
        assertEquals("D", cweRating(report, "79"));
        assertEquals("C", cweRating(report, "476"));
        // Each CWE's counts are a map keyed by kind; the HOTSPOTS entry is read at CWE-798's index
        // in the list.
        assertEquals(2L, report.getIssuesPerCweCategory().get(report.getCweTop25List().indexOf("798")).get("HOTSPOTS"));
    }

    @Test
    void cweTop25ReportOnAServerOlderThan82ReadsHotspotsAsIssues(@TempDir Path dir) throws IOException {
        // Only the version string differs in the copy, so any change in the results comes from the
        // server reporting 8.1.
        Path oldData = dir.resolve("data.json");
        Files.writeString(oldData, Files.readString(DATA).replace("\"version\": \"9.9.0.65466\"", "\"version\": \"8.1\""));
        // A second server on its own free port serves the copy; finally stops it even when an
        // assertion fails.
        SonarQubeStandIn oldServer = SonarQubeStandIn.start(oldData, 0);
        try {
            CweReport report = SecurityManagerFactory.createCweManager(oldServer.url(), TOKEN, LOCALE).getCweTop25Report("proj-a", null, "2023");

            // isLatest turns false on the older version, yet the totals equal those of the current
            // server: 3 hotspots among 6.
            assertFalse(report.isLatest());
            assertEquals(3L, report.getCweTop25TotalHotspots());
            assertEquals(6L, report.getCweTop25Total());
        } finally {
            oldServer.stop();
        }
    }

    @Test
    void cweTop25ReportForTwoProjects() {
        // The list overload merges both projects: proj-a's 6 findings and 3 hotspots rise to 8 and
        // 6.
        CweReport report = SecurityManagerFactory.createCweManager(url, TOKEN, LOCALE).getCweTop25Report(List.of("proj-a", "proj-b"), null, "2023");

        assertEquals(8L, report.getCweTop25Total());
        assertEquals(6L, report.getCweTop25TotalHotspots());
        assertEquals("D", cweRating(report, "78"));
    }

    @Test
    void cweTop25OnTheCuspReport() {
        CweReport report = SecurityManagerFactory.createCweManager(url, TOKEN, LOCALE).getCweTop25OnTheCuspReport("proj-b", null, "2023");

        // The on-the-cusp list holds 15 CWEs, and proj-b has a single finding among them, under
        // CWE-611 rated E.
        assertEquals(15, report.getCweTop25List().size());
        assertEquals(1L, report.getCweTop25Total());
        assertEquals("E", cweRating(report, "611"));
    }

    @Test
    void cweTop25AndOnTheCuspRatings() throws Exception {
        CweTop25Manager manager = SecurityManagerFactory.createCweManager(url, TOKEN, LOCALE);

        // These methods take the project list first and the year second; on the same project the
        // top 25 rates D and on-the-cusp E.
        assertEquals("D", manager.computeCWETop25Rating(List.of("proj-b"), "2023", null));
        assertEquals("E", manager.computeCWETop25OnTheCuspRating(List.of("proj-b"), "2023", null));
    }

    @Test
    void owaspTop10ReportsForOneProject() {
        // One manager serves both years; each report is checked against the categories of its own
        // year.
        OwaspManager manager = SecurityManagerFactory.createOwaspManager(url, TOKEN, LOCALE);
        OwaspReport report2017 = manager.getOwaspTop10Report("proj-a", null, OwaspTop10Year.YEAR_2017);
        OwaspReport report2021 = manager.getOwaspTop10Report("proj-a", null, OwaspTop10Year.YEAR_2021);

        assertEquals("E", category(report2017, "A1").getRating());
        assertEquals("D", category(report2017, "A7").getRating());
        assertEquals(2L, category(report2017, "A2").getHotspots());
        assertEquals("E", category(report2021, "A3").getRating());
        // two CRITICAL rules of A3 raised issues: both are listed
        assertEquals(Set.of("java:S5131", "java:S2076"), Set.of(category(report2021, "A3").getCriticalRules().split(",")));
        assertEquals(2L, category(report2021, "A7").getHotspots());
        // Summary figures are strings: the count "5", the density as a percentage such as
        // "31.25%", and the debt in "2h30min" form.
        assertEquals("5", report2021.getSummary().getTotalIssues());
        assertEquals("31.25%", report2021.getSummary().getTotalDensity());
        assertEquals("2h30min", report2021.getSummary().getTechDebt());
        // 3 blockers, 1 critical and 1 minor weigh 36 over 600 lines: 6%, a critical risk
        assertEquals("6%", report2021.getSummary().getRiskFactor());
        assertEquals("CRITICAL", report2021.getSummary().getRiskFactorSeverity());
    }

    @Test
    void owaspTop10ReportForTwoProjectsWithTwoDownloadThreads() {
        // The fourth factory argument asks for two download threads; the figures must come out the
        // same however the two projects' downloads interleave.
        OwaspReport report = SecurityManagerFactory.createOwaspManager(url, TOKEN, LOCALE, 2)
                .getOwaspTop10Report(List.of("proj-a", "proj-b"), null, OwaspTop10Year.YEAR_2021);
        OwaspTopBreakdown totals = report.getOwaspTopBreakdown();

        // proj-a adds 3 blockers and proj-b 1: each project counts once
        assertEquals(4L, totals.getTotalBlocker());
        assertEquals(2L, totals.getTotalCritical());
        assertEquals(2L, totals.getTotalMinor());
        assertEquals(6L, totals.getTotalHotspots());
        assertEquals("8", report.getSummary().getTotalIssues());
        assertEquals("36.36%", report.getSummary().getTotalDensity());
        // With both projects the risk severity reaches BLOCKER, the band above proj-a's CRITICAL
        // alone.
        assertEquals("BLOCKER", report.getSummary().getRiskFactorSeverity());
        assertEquals("E", category(report, "A5").getRating());
    }

    @Test
    void owaspTop10ReportForAPullRequest() {
        // The extra "7" between branch and year selects a pull request, so counts come from it and
        // not from the main branch.
        OwaspReport report = SecurityManagerFactory.createOwaspManager(url, TOKEN, LOCALE)
                .getOwaspTop10Report(List.of("proj-a"), null, "7", OwaspTop10Year.YEAR_2021);

        assertEquals(1L, category(report, "A3").getBlockerIssues());
        assertEquals(1L, category(report, "A1").getHotspots());
        assertEquals("50%", report.getSummary().getTotalDensity());
        // the pull request's own java:S3649 issue; the main branch's three would give 1h30min
        assertEquals("30min", report.getSummary().getTechDebt());
    }

    @Test
    void owaspTop10Rating() {
        // Besides the manager, the method takes its own WsClient and locale, and rates proj-b on
        // the 2017 categories.
        String rating = SecurityManagerFactory.createOwaspManager(url, TOKEN, LOCALE)
                .computeOWASPTOP10TopRating(List.of("proj-b"), null, OwaspTop10Year.YEAR_2017, wsClient(url), LOCALE);

        assertEquals("E", rating);
    }

    @Test
    void asvsReportForOneProject() {
        // The two trailing nulls are the branch and the cache key.
        ASVSReport report = SecurityManagerFactory.createOwaspASVSManager(url, TOKEN, LOCALE).getASVSReport("proj-b", null, null);

        // "4.0.3" is the catalogue's version; 2 passed plus 9 failed means 11 requirements are
        // checked.
        assertEquals("4.0.3", report.getAsvsVersion());
        assertEquals("E", report.getRating());
        assertEquals(2, report.getTotalRequirementPassed());
        assertEquals(9, report.getTotalRequirementFailed());
        // V5.3.3 is rated D, V5.3.4 and V5.3.5 A, V5.3.8 B: the section takes the worst
        assertEquals("D", section(report, "V5.3").getRating());
    }

    @Test
    void asvsReportForTwoProjectsWithACacheKey() {
        OwaspASVSManager manager = SecurityManagerFactory.createOwaspASVSManager(url, TOKEN, LOCALE, 2);
        // Two rounds with the same cache key must give identical figures, whether the second is
        // computed again or read back under that key.
        for (int call = 0; call < 2; call++) {
            ASVSReport report = manager.getASVSReport(List.of("proj-a", "proj-b"), null, "asvs-two-projects");

            // Together the projects fail all 11 requirements that proj-b alone split into 2 passed
            // and 9 failed.
            assertEquals(0, report.getTotalRequirementPassed());
            assertEquals(11, report.getTotalRequirementFailed());
            // get(0) relies on the hard-coded credentials requirement being the first of section
            // V2.10.
            ASVSRequirement hardCodedCredentials = section(report, "V2.10").getAsvsRequirementList().get(0);
            // java:S2068 hotspots of both projects merge into one row; java:S6418 is proj-b's alone
            assertEquals(List.of("java:S2068 3", "java:S6418 1"), rows(hardCodedCredentials.getSecurityHotspotsList()));
            // V5.3.4 (CWE-89): proj-a's java:S3649 issues and proj-b's java:S2077 hotspot both stay
            ASVSRequirement parameterizedQueries = requirement(section(report, "V5.3"), "5.3.4");
            assertEquals(List.of("java:S3649 3"), rows(parameterizedQueries.getSecurityIssuesList()));
            assertEquals(List.of("java:S2077 1"), rows(parameterizedQueries.getSecurityHotspotsList()));
        }
        // on branch feature proj-a rates D and proj-b, the later one, A: the report keeps the worse
        assertEquals("D", manager.getASVSReport(List.of("proj-a", "proj-b"), "feature", null).getRating());
    }

    @Test
    void asvsRating() {
        // Called statically with its own WsClient, so no manager is built; proj-b rates E here as
        // in its report above.
        assertEquals("E", OwaspASVSManager.computeASVSTopRating(List.of("proj-b"), null, wsClient(url), LOCALE, null));
    }

    @Test
    void iso5055ReportForOneProject() {
        // One project with branch and cache key null; the failed list is reused below for the
        // CWE-79 name lookup.
        ISO5055Report report = SecurityManagerFactory.createISO5055Manager(url, TOKEN, LOCALE).getISO5055Report("proj-a", null, null);
        List<ISO5055Issue> securityFailed = report.getIso5055Breakdown().getSecurityCategory().getFailedCweList();

        assertEquals("E", report.getRating());
        // CWE-89 has 3 issues and its hotspot rule none open: it stays failed
        assertTrue(cweCodes(securityFailed).contains("89"));
        // 11 failed plus 1 passed makes 12 CWEs in all, the same total the two-project run splits
        // as 12 and 0.
        assertEquals(11, report.getTotalCweFailed());
        assertEquals(1, report.getTotalCwePassed());
        assertEquals(12, report.getTotalIssues());
        assertEquals(4, report.getTotalHotspots());
        // Density is issues over a total: 12 of proj-a's 16 gives 0.75, shown as "75%".
        assertEquals("75%", report.getIssuesDensity());
        // proj-b has no issues on branch feature
        assertEquals("0%", SecurityManagerFactory.createISO5055Manager(url, TOKEN, LOCALE).getISO5055Report("proj-b", "feature", null).getIssuesDensity());
        // encode(8) writes the debt with 8-hour days; 3h10min is under one day, so no day part
        // appears.
        assertEquals("3h10min", report.getTechDebt().encode(8));
        // The name is read from the failed entry at CWE-79's position in the code list.
        assertEquals("Improper Neutralization of Input During Web Page Generation ('Cross-site Scripting')",
                securityFailed.get(cweCodes(securityFailed).indexOf("79")).getCweName());
    }

    @Test
    void iso5055ReportForTwoProjects() {
        ISO5055Report report = SecurityManagerFactory.createISO5055Manager(url, TOKEN, LOCALE, 2).getISO5055Report(List.of("proj-a", "proj-b"), null, null);

        // Adding proj-b moves the one passed CWE to failed: 12 failed and 0 passed.
        assertEquals(12, report.getTotalCweFailed());
        assertEquals(0, report.getTotalCwePassed());
        assertEquals(18, report.getTotalIssues());
        assertEquals(8, report.getTotalHotspots());
        // 12 of proj-a's 16 issues and 6 of proj-b's 6
        assertEquals("81.82%", report.getIssuesDensity());
        // CWE-89: proj-a has java:S3649 issues and no open hotspot, proj-b a java:S2077 hotspot
        assertEquals(List.of("java:S2077 1"), rows(cwe(report, "89").getSecurityHotspotsList()));
        // With the project order reversed, proj-a's java:S3649 issue row is still kept, so the
        // merge does not depend on which project comes first.
        ISO5055Report reversed = SecurityManagerFactory.createISO5055Manager(url, TOKEN, LOCALE, 2).getISO5055Report(List.of("proj-b", "proj-a"), null, null);
        assertEquals(List.of("java:S3649 3"), rows(cwe(reversed, "89").getSecurityIssuesList()));
    }

    @Test
    void iso5055ReportForAPullRequest() {
        // The third argument "7" is the pull request; its two issues fail two CWEs and put density
        // at 100%.
        ISO5055Report report = SecurityManagerFactory.createISO5055Manager(url, TOKEN, LOCALE).getISO5055Report("proj-a", null, "7", null);

        // the pull request's java:S3649 issue and its issue of a rule key with dots
        assertEquals(2, report.getTotalIssues());
        assertEquals(2, report.getTotalCweFailed());
        assertEquals("100%", report.getIssuesDensity());
    }

    @Test
    void iso5055Rating() {
        // Static rating with its own WsClient; proj-a rates E, as its report does.
        assertEquals("E", ISO5055Manager.computeISO5055TopRating(List.of("proj-a"), null, wsClient(url), null));
    }

    @Test
    void emptyProjectKeyGivesEmptyReports() {
        // An empty key gives each manager's empty report, each with its own placeholder: "" for
        // the CWE rating, 0 OWASP issues, "0" as ASVS version and "-" as ISO rating.
        assertEquals("", SecurityManagerFactory.createCweManager(url, TOKEN, LOCALE).getCweTop25Report("", null, "2023").getCweRating());
        assertEquals(0L, SecurityManagerFactory.createOwaspManager(url, TOKEN, LOCALE).getOwaspTop10Report("", null, OwaspTop10Year.YEAR_2021).getOwaspIssues());
        assertEquals("0", SecurityManagerFactory.createOwaspASVSManager(url, TOKEN, LOCALE).getASVSReport("", null, null).getAsvsVersion());
        assertEquals("-", SecurityManagerFactory.createISO5055Manager(url, TOKEN, LOCALE).getISO5055Report("", null, null).getRating());
    }

    @Test
    void unknownProjectGivesNoFigures() {
        // A key the server doesn't know gives no figures rather than an error: an empty rating and
        // CWE list, and zero counts.
        CweReport cweReport = SecurityManagerFactory.createCweManager(url, TOKEN, LOCALE).getCweTop25Report("no-such-project", null, "2023");
        ISO5055Report isoReport = SecurityManagerFactory.createISO5055Manager(url, TOKEN, LOCALE).getISO5055Report("no-such-project", null, null);

        assertEquals("", cweReport.getCweRating());
        assertTrue(cweReport.getCweTop25List().isEmpty());
        assertEquals(0, isoReport.getTotalIssues());
        assertEquals(0, isoReport.getTotalCweFailed());
    }

    @Test
    void serverThatDoesNotAnswerGivesEmptyReports() throws IOException {
        String silentUrl;
        // Binding port 0 gets a free port, and try-with-resources closes the socket right away,
        // leaving an address with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            silentUrl = "http://127.0.0.1:" + socket.getLocalPort();
        }

        // Each manager turns the failed connection into an empty report instead of throwing.
        assertEquals("", SecurityManagerFactory.createCweManager(silentUrl, TOKEN, LOCALE).getCweTop25Report("proj-a", null, "2023").getCweRating());
        assertEquals(0L, SecurityManagerFactory.createOwaspManager(silentUrl, TOKEN, LOCALE).getOwaspTop10Report("proj-a", null, OwaspTop10Year.YEAR_2021).getOwaspIssues());
        assertEquals(0, SecurityManagerFactory.createOwaspASVSManager(silentUrl, TOKEN, LOCALE).getASVSReport("proj-a", null, null).getTotalIssues());
        assertEquals(0, SecurityManagerFactory.createISO5055Manager(silentUrl, TOKEN, LOCALE).getISO5055Report("proj-a", null, null).getTotalIssues());
    }
}
