package es.lornelio.security.manager;

import es.lornelio.api.SonarQubeIssuesBreakdown;
import es.lornelio.api.SonarQubeIssuesPerRule;
import es.lornelio.api.SonarQubeProject;
import es.lornelio.exceptions.SonarQubeException;
import es.lornelio.managers.SonarQubeHotspotManager;
import es.lornelio.managers.SonarQubeManagerFactory;
import es.lornelio.managers.SonarQubeProjectManager;
import es.lornelio.security.model.SecurityBreakdown;
import es.lornelio.security.model.SecurityIssue;
import es.lornelio.security.model.SecurityStandardType;
import es.lornelio.security.model.cwe.CweReport;
import es.lornelio.security.utils.ParamUtils;
import es.lornelio.security.utils.SecurityUtils;
import es.lornelio.utils.FormatUtils;
import es.lornelio.utils.ParamsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.client.HttpConnector;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.WsClientFactories;

/**
 * Builds CWE Top 25 and On the Cusp reports and ratings from SonarQube issues and security
 * hotspots for one or more projects.
 */
public class CweTop25Manager {

    // Constants
    private static final Logger LOGGER = LoggerFactory.getLogger(CweTop25Manager.class);
    private final WsClient wsClient;
    private final Locale userLocale;

    /**
     * Constructor. Uses the given WsClient in order to access SonarQube
     *
     * @param wsClient  instance of SonarQube WsClient component
     * @param locale    Locale of current user
     */
    public CweTop25Manager(WsClient wsClient, Locale locale) {
        this.wsClient = wsClient;
        this.userLocale = locale;
    }

    /**
     * Constructor. Creates a new WsClient in order to access SonarQube
     *
     * @param baseUrl   URL to access SonarQube WS services
     * @param authToken Security token
     * @param locale    Locale of current user
     */
    public CweTop25Manager(String baseUrl, String authToken, Locale locale) {
        // Builds its own client from URL and token; use the other constructor to reuse an existing
        // client.
        this.wsClient = WsClientFactories.getDefault().newClient(
                HttpConnector.newBuilder()
                        .url(baseUrl)
                        .token(authToken)
                        .build());
        this.userLocale = locale;
    }

    /**
     * Returns the report for the security vulnerabilities and hotspots belonging
     * to the CWE Top 25 of a particular SonarQube project
     *
     * @param baseUrl      URL to access SonarQube WS services
     * @param authToken    Security token
     * @param locale       Locale of current user
     * @param projectKey   SonarQube project key
     * @param branchName   name of the branch analyzed
     * @param cweTopString CWE top to analyze (ie: 2021)
     * @return a CweReport object containing the CWE report
     */
    protected static CweReport getCweTop25Report(String baseUrl, String authToken, Locale locale, String projectKey,
                                                 String branchName, String cweTopString) {
        // Each static helper builds a fresh manager through the factory, so no client or locale
        // state is shared between calls.
        return SecurityManagerFactory.createCweManager(baseUrl, authToken, locale).getCweTop25Report(projectKey,
                branchName, cweTopString);
    }

    /**
     * Returns the global report for the security vulnerabilities and hotspots
     * belonging to the CWE Top 25 for multiple SonarQube projects
     *
     * @param baseUrl     URL to access SonarQube WS services
     * @param authToken   Security token
     * @param locale      Locale of current user
     * @param projectKeys list of SonarQube projects key
     * @param cweTopString CWE top to analyze (ie: 2021)
     * @return a CweReport object containing the global CWE report
     */
    protected static CweReport getCweTop25Report(String baseUrl, String authToken, Locale locale,
                                                 List<String> projectKeys, String cweTopString) {
        // A null branch is passed, so the multi-project report uses whatever the lookups do
        // without a branch name.
        return SecurityManagerFactory.createCweManager(baseUrl, authToken, locale).getCweTop25Report(projectKeys,
                null, cweTopString);
    }

    /**
     * Returns the report for the security vulnerabilities and hotspots belonging
     * to the CWE Top 25 of a particular SonarQube project
     *
     * @param wsClient     instance of SonarQube WsClient component
     * @param userLocale   Locale of current user
     * @param projectKey   SonarQube project key
     * @param branchName   name of the branch analyzed
     * @param cweTopString CWE top to analyze (ie: 2021)
     * @return a CweReport object containing the CWE report
     */
    protected static CweReport getCweTop25Report(WsClient wsClient, Locale userLocale, String projectKey,
                                                 String branchName, String cweTopString) {
        return SecurityManagerFactory.createCweManager(wsClient, userLocale).getCweTop25Report(projectKey,
                branchName, cweTopString);
    }

    /**
     * Returns the report for the security vulnerabilities and hotspots belonging
     * to the CWE Top 25 on the Cusp of a particular SonarQube project
     *
     * @param wsClient          instance of SonarQube WsClient component
     * @param userLocale        Locale of current user
     * @param projectKey        SonarQube project key
     * @param branchName        name of the branch analyzed
     * @param cweTopOnCuspYear  year of CWE top on the cusp to analyze (ie: 2021)
     * @return a CweReport object containing the CWE Top 25 on the Cusp report
     */
    protected static CweReport getCweTop25OnTheCuspReport(WsClient wsClient, Locale userLocale,
                                                          String projectKey, String branchName, String cweTopOnCuspYear) {
        return SecurityManagerFactory.createCweManager(wsClient, userLocale).getCweTop25OnTheCuspReport(projectKey,
                branchName, cweTopOnCuspYear);
    }

    /**
     * Returns the global report for the security vulnerabilities and hotspots
     * belonging to the CWE Top 25 for multiple SonarQube projects
     *
     * @param wsClient     instance of SonarQube WsClient component
     * @param userLocale   Locale of current user
     * @param projectKeys  list of SonarQube projects key
     * @param cweTopString CWE top to analyze (ie: 2021)
     * @return a CweReport object containing the global CWE report
     */
    protected static CweReport getCweTop25Report(WsClient wsClient, Locale userLocale, List<String> projectKeys,
                                                 String cweTopString) {
        // A null branch is passed for the multi-project report.
        return SecurityManagerFactory.createCweManager(wsClient, userLocale).getCweTop25Report(projectKeys, null,
                cweTopString);
    }

    /**
     * Returns the global report for the CWE Top 25 on the cusp for multiple SonarQube projects
     *
     * @param wsClient          instance of SonarQube WsClient component
     * @param userLocale        Locale of current user
     * @param projectKeys       list of SonarQube projects key
     * @param cweTopOnCuspYear  year of CWE top on the cusp to analyze (ie: 2021)
     * @return a CweReport object containing the CWE Top 25 on the Cusp report
     */
    protected static CweReport getCweTop25OnTheCuspReport(WsClient wsClient, Locale userLocale,
                                                          List<String> projectKeys, String cweTopOnCuspYear) {
        // A null branch is passed for the multi-project report.
        return SecurityManagerFactory.createCweManager(wsClient, userLocale).getCweTop25OnTheCuspReport(projectKeys,
                null, cweTopOnCuspYear);
    }

    /**
     * Computes the CWE Top 25 rating for list of projects key
     *
     * @param wsClient     instance of SonarQube WsClient component
     * @param projectKeyList list of SonarQube projects key
     * @param userLocale   Locale of current user
     * @param cweTopString CWE top to analyze (ie: 2021)
     * @param branchName   name of the branch to analyze
     * @return the CWE Top 25 rating
     * @throws SonarQubeException if there is any connectivity issue
     */
    protected static String computeCWETop25Rating(WsClient wsClient, List<String> projectKeyList,
                                                  Locale userLocale, String cweTopString, String branchName) throws SonarQubeException {

        // Launch computations
        return SecurityManagerFactory.createCweManager(wsClient, userLocale).computeCWETop25Rating(projectKeyList, cweTopString, branchName);
    }

    /**
     * Computes the CWE Top 25 on the cusp rating for list of projects key
     *
     * @param wsClient             instance of SonarQube WsClient component
     * @param projectKeyList       list of SonarQube projects key
     * @param userLocale           Locale of current user
     * @param cweTopOnCuspString   CWE Top on the Cusp to analyze (ie: 2021)
     * @param branchName           name of the branch to analyze
     * @return the CWE Top 25 on the Cusp rating
     * @throws SonarQubeException if there is any connectivity issue
     */
    protected static String computeCWETop25OnTheCuspRating(WsClient wsClient, List<String> projectKeyList,
                                                           Locale userLocale, String cweTopOnCuspString, String branchName) throws SonarQubeException {
        // Launch computations
        return SecurityManagerFactory.createCweManager(wsClient, userLocale).computeCWETop25OnTheCuspRating(projectKeyList,
                cweTopOnCuspString, branchName);
    }

    /**
     * Computes the CWE Top 25 rating for a list of SonarQube projects key
     *
     * @param projectKeyList list of SonarQube projects key
     * @param cweTopString CWE top to analyze (ie: 2021)
     * @param branchName   name of the branch to analyze
     * @return the CWE Top rating
     * @throws SonarQubeException if there is any connectivity issue
     */
    public String computeCWETop25Rating(List<String> projectKeyList, String cweTopString, String branchName)
            throws SonarQubeException {
        // false selects the CWE Top list for the given year, not the On the Cusp list.
        List<String> cweTopList = SecurityUtils.getCweTop(cweTopString, false);
        return computeCWETopRating(projectKeyList, cweTopList, branchName);
    }

    /**
     * Computes the CWE Top 25 on the Cusp rating for a list of SonarQube projects key
     *
     * @param projectKeyList       list of SonarQube projects key
     * @param cweTopOnCuspString   CWE Top on the Cusp to analyze (ie: 2021)
     * @param branchName           name of the branch to analyze
     * @return the CWE Top 25 on the Cusp rating
     * @throws SonarQubeException if there is any connectivity issue
     */
    public String computeCWETop25OnTheCuspRating(List<String> projectKeyList, String cweTopOnCuspString,
                                                 String branchName) throws SonarQubeException {
        // true selects the On the Cusp list for the given year instead of the Top list.
        List<String> cweTopOnCuspList = SecurityUtils.getCweTop(cweTopOnCuspString, true);
        return computeCWETopRating(projectKeyList, cweTopOnCuspList, branchName);
    }

    /**
     * Computes the CWE Top rating for a list of projects keys
     *
     * @param projectKeyList List of projects keys of CWE report
     * @param cweTopList     List of CWE Top vulnerabilities
     * @param branchName     Name of the branch to analyze
     * @return A String object with the CWE Top rating
     * @throws SonarQubeException if there is any connectivity issue
     */
    public String computeCWETopRating(List<String> projectKeyList, List<String> cweTopList, String branchName)
            throws SonarQubeException {

        // Only issues are rated here; hotspots are not part of this rating, unlike the full report
        // which also lists them.
        SonarQubeIssuesBreakdown sonarQubeIssuesBreakdown = SecurityUtils
                .getIssueBreakdownForCweReport(wsClient, projectKeyList, userLocale, branchName);
        List<SonarQubeIssuesPerRule> sonarQubeIssuesPerRuleList = sonarQubeIssuesBreakdown
                .getSonarQubeIssuesPerRuleBySeverity();

        // Generate top security breakdown
        List<SecurityIssue> cweTopIssueList = SecurityUtils.generateCweSecurityList(sonarQubeIssuesPerRuleList,
                cweTopList, wsClient);

        SecurityBreakdown cweTopBreakdown = createCweTopBreakdown(cweTopIssueList);
        // Return the rating
        return SecurityUtils.getRating(cweTopBreakdown.getBlockerIssues(), cweTopBreakdown.getCriticalIssues(),
                cweTopBreakdown.getMajorIssues(), cweTopBreakdown.getMinorIssues());
    }

    /**
     * Generates a report containing the security vulnerabilities and hotspots
     * belonging to a particular SonarQube project for a CWE Top year
     *
     * @param projectKey   SonarQube project key
     * @param branchName   branch
     * @param cweTopString Year of CWE Top (ie. 2021) to be used in its generation
     * @return A CweReport object with the security vulnerabilities and hotspots belonging to CWE Top information
     */
    public CweReport getCweTop25Report(String projectKey, String branchName, String cweTopString) {
        // A missing project key returns an empty report with a warning instead of querying
        // SonarQube.
        if (!ParamUtils.hasValue(projectKey)) {
            LOGGER.warn("Cannot get cwe top 25 report because project key has not value");
            return new CweReport();
        }
        // Wraps the single key so the list-based path handles both cases; a one-element list takes
        // the single-project hotspot route.
        return getCweTop25Report(Collections.singletonList(projectKey), branchName, cweTopString);
    }

    /**
     * Generates a report containing the security vulnerabilities and hotspots
     * belonging to selected SonarQube projects for a CWE Top year
     *
     * @param projectKeyList List of projects keys of CWE report
     * @param branchName     branch
     * @param cweTopString   Year of CWE Top (ie. 2021) to be used in its generation
     * @return A CweReport object with the security vulnerabilities and hotspots belonging to CWE Top information
     */
    public CweReport getCweTop25Report(List<String> projectKeyList, String branchName, String cweTopString) {
        return getCweReport(projectKeyList, branchName, cweTopString, false);
    }

    /**
     * Generates a report containing the security vulnerabilities and hotspots
     * belonging to a particular SonarQube project for a CWE Top 25 on the Cusp year
     *
     * @param projectKey          SonarQube project key
     * @param branchName          branch
     * @param cweTopOnCuspString  Year of CWE Top on the Cusp (ie. 2021) to be used in its generation
     * @return A CweReport object with the security vulnerabilities and hotspots belonging to CWE Top 25 on the Cusp information
     */
    public CweReport getCweTop25OnTheCuspReport(String projectKey, String branchName, String cweTopOnCuspString) {
        // A missing project key returns an empty report with a warning instead of querying
        // SonarQube.
        if (!ParamUtils.hasValue(projectKey)) {
            LOGGER.warn("Cannot get cwe top 25 On the Cusp report because project key has not value");
            return new CweReport();
        }
        return getCweTop25OnTheCuspReport(Collections.singletonList(projectKey), branchName, cweTopOnCuspString);
    }

    /**
     * Generates the CWE Top 25 on the Cusp report
     *
     * @param projectKeyList      list of projects key
     * @param branchName          name of the branch analyzed
     * @param cweTopOnCuspString  Year of CWE Top on the Cusp (ie. 2021) to be used in its generation
     * @return A CweReport object with the security vulnerabilities and hotspots belonging to CWE Top 25 on the Cusp information
     */
    public CweReport getCweTop25OnTheCuspReport(List<String> projectKeyList, String branchName,
                                                String cweTopOnCuspString) {
        return getCweReport(projectKeyList, branchName, cweTopOnCuspString, true);
    }

    /**
     * Generates the CWE report (CWE Top or CWE Top On The Cusp)
     *
     * @param projectKeyList  list of projects key
     * @param branchName      name of the branch analyzed
     * @param cweTopString    Year of CWE Top or CWE on the Cusp to be used in its generation (ie. 2021)
     * @param isOnTheCusp     true if generating the CWE Top 25 on the Cusp
     * @return A CweReport with the report of the projects belonging to selected projects key list
     */
    public CweReport getCweReport(List<String> projectKeyList, String branchName, String cweTopString,
                                  boolean isOnTheCusp) {
        // Assigned on every branch of the project-count test below before it is read.
        List<SecurityIssue> top25CweHotspotsIssueList;

        CweReport cweReport = new CweReport();

        // Any SonarQubeException in the steps below is logged and swallowed, so callers get a
        // partially filled report, holding only the fields set before the failure, instead of an
        // exception.
        try {

            SonarQubeHotspotManager sonarQubeHotspotManager = SonarQubeManagerFactory
                    .createSonarQubeHotspotManager(wsClient);

            // Create project manager
            SonarQubeProjectManager sonarQubeProjectManager = SonarQubeManagerFactory.createSonarQubeProjectManager(
                    wsClient, userLocale);

            // Get basic information
            List<SonarQubeProject> sonarQubeProjectList = sonarQubeProjectManager
                    .getBasicProjectInformation(projectKeyList);

            // Process Rule hotspots
            LOGGER.debug("Processing all project keys...");

            // Get CWE top
            List<String> cweTopList = SecurityUtils.getCweTop(cweTopString, isOnTheCusp);


            // With exactly one project the hotspots come from the hotspot service for that project
            // and branch, and the report's latest flag is set; with zero or several projects they
            // come from per-rule hotspot totals instead and the latest flag is left as it is on a
            // new report.
            if (sonarQubeProjectList.size() == 1) {

                SonarQubeProject sonarQubeProject = sonarQubeProjectList.get(0);
                // The branch is stored on the project object because the single-project hotspot
                // lookups receive the project list, not the branch name.
                sonarQubeProject.setBranchName(branchName);

                // Get all hotspots of a particular project analyzed before API hotspots
                if (!SecurityUtils.useHotspotApiEndpoint(wsClient)) {
                    top25CweHotspotsIssueList = SecurityUtils.getCweTopHotspots(sonarQubeProjectList,
                            wsClient, cweTopList);
                    cweReport.setLatest(false);
                } else {
                    top25CweHotspotsIssueList = SecurityUtils.getHotspotsForLatestVersion(
                            sonarQubeProjectList, wsClient, SecurityStandardType.CWE, cweTopList);
                    cweReport.setLatest(true);
                }

            } else {
                // Generate the list of all security hotspots for global CWE report
                Map<String, Long> totalHotspotsByRule = SecurityUtils.getAllSecurityHotspotsByRule(sonarQubeProjectList,
                        sonarQubeHotspotManager, branchName);

                // Get ALL CWE Hotspots list for all selected projects
                top25CweHotspotsIssueList = SecurityUtils.generateCweHotspotsSecurityList(totalHotspotsByRule,
                        cweTopList, wsClient);
            }

            // Issues are queried with the full key list and branch name, so for several projects
            // they are aggregated across all of them while the hotspot path above differs by
            // project count.
            SonarQubeIssuesBreakdown sonarQubeIssuesBreakdown = SecurityUtils
                    .getIssueBreakdownForCweReport(wsClient, projectKeyList, userLocale, branchName);
            List<SonarQubeIssuesPerRule> sonarQubeIssuesPerRuleList = sonarQubeIssuesBreakdown
                    .getSonarQubeIssuesPerRuleBySeverity();

            // Generate top 25 security issues breakdown
            List<SecurityIssue> cweTop25IssueList = SecurityUtils.generateCweSecurityList(sonarQubeIssuesPerRuleList,
                    cweTopList, wsClient);

            // Get CWE Top 25 security issues breakdown based on severity
            SecurityBreakdown cweTop25SecurityBreakdown = createCweTopBreakdown(cweTop25IssueList);
            // The overall rating uses only blocker, critical, major and minor counts; INFO issues
            // are counted in the breakdown but do not affect it.
            cweReport.setCweRating(SecurityUtils.getRating(cweTop25SecurityBreakdown.getBlockerIssues(),
                    cweTop25SecurityBreakdown.getCriticalIssues(), cweTop25SecurityBreakdown.getMajorIssues(),
                    cweTop25SecurityBreakdown.getMinorIssues()));


            // Get CWE Top 25 securityIssueList classified by severity
            Map<String, List<SecurityIssue>> top25CweIssueListMap = SecurityUtils
                    .getSecurityIssuesBreakdownMap(cweTop25IssueList);
            // Setting global results to CWE Top 25 report
            cweReport.setCweTop25IssueList(cweTop25IssueList);
            cweReport.setTop25CweIssueListMap(top25CweIssueListMap);

            // Get CWE Top 25 Total security issues
            Long cweTop25Total = SecurityUtils.computeTotalCweTop25SecurityIssues(cweTop25IssueList);
            cweReport.setCweTop25Total(cweTop25Total);

            // Get CWE Top 25 Hotspots classified by severity
            Map<String, List<SecurityIssue>> top25CweHotspotsListMap = SecurityUtils
                    .getSecurityIssuesBreakdownMap(top25CweHotspotsIssueList);
            // Setting global results to CWE Top 25 report
            cweReport.setTop25CweHotspotsList(top25CweHotspotsIssueList);
            cweReport.setTop25CweHotspotsListMap(top25CweHotspotsListMap);

            // Get all hotspots and issues per each CWE category
            List<Map<String, Long>> issuesPerCweCategory = new ArrayList<>();
            // All per-category arrays are sized from the CWE list, so an empty list yields empty
            // arrays and an empty category list rather than an error.
            int numberOfRows = cweTopList.size();
            String[] cweCategoryRatings = new String[numberOfRows];
            String[] hotspotsIdsPerCweCategory = new String[numberOfRows];
            // Calculate category rating
            for (int i = 0; i <= numberOfRows - 1; i++) {
                Map<String, Long> issuesCwe = SecurityUtils.getIssuesForCategory(cweTopList.get(i), cweTop25IssueList,
                        top25CweHotspotsIssueList);
                cweCategoryRatings[i] = SecurityUtils.getRatingByIssuesSeverity(issuesCwe);
                issuesPerCweCategory.add(issuesCwe);
                hotspotsIdsPerCweCategory[i] = SecurityUtils.getHotspotsIdsPerCategory(cweTopList.get(i),
                        top25CweHotspotsIssueList);
            }

            // Get CWE Top 25 Total security hotspots
            Long cweTop25TotalHotspots = SecurityUtils.computeTotalCweTop25SecurityIssues(top25CweHotspotsIssueList);
            cweReport.setCweTop25TotalHotspots(cweTop25TotalHotspots);
            cweReport.setCweTop25List(cweTopList);
            cweReport.setCweCategoryRatings(cweCategoryRatings);
            cweReport.setIssuesPerCweCategory(issuesPerCweCategory);
            cweReport.setHotspotsIdsPerCweCategory(hotspotsIdsPerCweCategory);

            // Obtain the ncloc
            long ncloc = SecurityUtils.getNclocForProjectKeyList(projectKeyList, branchName, wsClient, userLocale);
            cweReport.setNclocValue(ncloc);
            // Both the raw line count and a locale-formatted string are kept, the string using the
            // user's locale for grouping separators.
            cweReport.setNcloc(FormatUtils.getNumber(userLocale).format(ncloc));

            // Obtain the technical debt
            List<SecurityIssue> allTop25SecurityVulnerabilities = new ArrayList<>();
            // Debt is summed over hotspots and issues together; a finding present in both lists is
            // counted twice.
            allTop25SecurityVulnerabilities.addAll(top25CweHotspotsIssueList);
            allTop25SecurityVulnerabilities.addAll(cweTop25IssueList);
            Long debt = SecurityUtils.computeTotalTechnicalDebt(allTop25SecurityVulnerabilities);
            cweReport.setDebt(debt);

        } catch (SonarQubeException e) {
            LOGGER.error("SonarQube exception getting SonarQube CWE report. Reason -> {}",
                    e.getMessage());
            LOGGER.debug("SonarQube exception getting SonarQube CWE report", e);
        }

        return cweReport;
    }

    /**
     * Creates a CWE Top breakdown using securityIssueList
     *
     * @param securityIssueList List of security vulnerabilities to analyze
     * @return a SecurityBreakdown object containing the breakdown for CWE Top
     */
    private SecurityBreakdown createCweTopBreakdown(List<SecurityIssue> securityIssueList) {

        // Builds a severity breakdown by summing each issue's count into the matching bucket; for
        // example issues MAJOR 3, MAJOR 2 and BLOCKER 1 give major 5 and blocker 1. An empty list
        // gives all zeros.
        SecurityBreakdown cweTop25Breakdown = new SecurityBreakdown();
        // Counters are long because per-issue counts are summed across all rules and projects.
        long minorIssues = 0, majorIssues = 0, infoIssues = 0, blockerIssues = 0, criticalIssues = 0;

        for (SecurityIssue securityIssue : securityIssueList) {

            // Add the number of issues in a severity to their corresponding counter
            String severity = securityIssue.getSeverity();
            // Issues with a null or empty severity, or any severity not listed below, are silently
            // left out of every counter.
            if (ParamsUtils.hasValue(severity)) {
                switch (severity) {
                    case "INFO":
                        infoIssues += securityIssue.getCount();
                        break;
                    case "MINOR":
                        minorIssues += securityIssue.getCount();
                        break;
                    case "MAJOR":
                        majorIssues += securityIssue.getCount();
                        break;
                    case "BLOCKER":
                        blockerIssues += securityIssue.getCount();
                        break;
                    case "CRITICAL":
                        criticalIssues += securityIssue.getCount();
                        break;
                }
            }
        }

        cweTop25Breakdown.setInfoIssues(infoIssues);
        cweTop25Breakdown.setMinorIssues(minorIssues);
        cweTop25Breakdown.setMajorIssues(majorIssues);
        cweTop25Breakdown.setBlockerIssues(blockerIssues);
        cweTop25Breakdown.setCriticalIssues(criticalIssues);

        return cweTop25Breakdown;

    }
}
