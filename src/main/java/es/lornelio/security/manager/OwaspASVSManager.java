package es.lornelio.security.manager;

import com.zalrolin.extensions.asvs.managers.ChapterManager;
import com.google.common.collect.Lists;

import es.lornelio.api.SonarRule;
import es.lornelio.security.SecurityConstants;
import es.lornelio.security.cache.SonarQubeSecurityCacheProperties;
import es.lornelio.security.model.SecurityStandardType;
import es.lornelio.security.model.SonarQubeSecurityParams;
import es.lornelio.security.model.asvs.ASVSBreakdown;
import es.lornelio.security.model.asvs.ASVSChapter;
import es.lornelio.security.model.asvs.ASVSReport;
import es.lornelio.security.model.asvs.ASVSSection;
import es.lornelio.security.utils.ASVSUtils;
import es.lornelio.security.utils.ConcurrencyUtils;
import es.lornelio.security.utils.ParamUtils;
import es.lornelio.security.utils.SecurityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.Issues;
import org.sonarqube.ws.client.HttpConnector;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.WsClientFactories;

/**
 * OWASP ASVS Manager to get all report data
 */
public class OwaspASVSManager {

    private final WsClient wsClient;

    private final Locale userLocale;
    private static final Logger LOGGER = LoggerFactory.getLogger(OwaspASVSManager.class);

    private final int threads;

    /**
     * This constructor obtain report by project keys
     *
     * @param wsClient   WsClient to connect to sonarqube
     * @param userLocale Locale with all values like {@link Locale#getDefault()}
     */
    public OwaspASVSManager(WsClient wsClient, Locale userLocale) {
        this.wsClient = wsClient;
        this.userLocale = userLocale;

        // Without a thread count, projects are fetched one at a time.
        this.threads = 1;
    }

    /**
     * This constructor obtain report by project keys with thread number
     *
     * @param wsClient   WsClient to connect to sonarqube
     * @param userLocale Locale with all values like {@link Locale#getDefault()}
     * @param threads    defines the number of threads to be used during processing
     */
    public OwaspASVSManager(WsClient wsClient, Locale userLocale, int threads) {
        this.wsClient = wsClient;
        this.userLocale = userLocale;

        this.threads = threads;
    }

    /**
     * This constructor obtain report by project keys
     *
     * @param baseUrl    SonarQube url
     * @param token      SonarQube token
     * @param userLocale Locale with all values like {@link Locale#getDefault()}
     */
    public OwaspASVSManager(String baseUrl, String token, Locale userLocale) {
        // The client is built here from the URL and token, with no other connector settings.
        this.wsClient = WsClientFactories.getDefault().newClient(HttpConnector.newBuilder().url(baseUrl).token(token).build());
        this.userLocale = userLocale;
        this.threads = 1;
    }

    /**
     * This constructor obtain report by project keys with thread number
     *
     * @param baseUrl    SonarQube url
     * @param token      SonarQube token
     * @param userLocale Locale with all values like {@link Locale#getDefault()}
     * @param threads    defines the number of threads to be used during processing
     */
    public OwaspASVSManager(String baseUrl, String token, Locale userLocale, int threads) {
        this.wsClient = WsClientFactories.getDefault().newClient(HttpConnector.newBuilder().url(baseUrl).token(token).build());
        this.userLocale = userLocale;
        this.threads = threads;
    }

    /**
     * Get ASVS report from sonarqube public API
     *
     * @param baseUrl    SonarQube url
     * @param token      SonarQube token
     * @param userLocale Locale with all values like {@link Locale#getDefault()}
     * @param projectKey Project key to get report
     * @param branch     Branch to get report (optional)
     * @return {@link ASVSReport}
     */
    protected static ASVSReport getASVSReport(String baseUrl, String token, Locale userLocale, String projectKey, String branch) {
        return SecurityManagerFactory.createOwaspASVSManager(baseUrl, token, userLocale).getASVSReport(projectKey, branch, null);
    }

    /**
     * Get ASVS report from sonarqube public API, you can define cache timeout
     *
     * @param baseUrl    SonarQube url
     * @param token      SonarQube token
     * @param userLocale Locale with all values like {@link Locale#getDefault()}
     * @param projectKey Project key to get report
     * @param branch     Branch to get report (optional)
     * @param cacheKey   cache key to define cache timeout for data
     * @return {@link ASVSReport}
     */
    protected static ASVSReport getASVSReport(String baseUrl, String token, Locale userLocale, String projectKey, String branch, String cacheKey) {
        return SecurityManagerFactory.createOwaspASVSManager(baseUrl, token, userLocale).getASVSReport(projectKey, branch, cacheKey);
    }

    /**
     * Get ASVS aggregated report from sonarqube public API, you can define cache timeout
     *
     * @param baseUrl        SonarQube url
     * @param token          SonarQube token
     * @param userLocale     Locale with all values like {@link Locale#getDefault()}
     * @param projectKeyList Project key list to get report
     * @param cacheKey       cache key to define cache timeout for data
     * @return {@link ASVSReport}
     */
    protected static ASVSReport getASVSReport(String baseUrl, String token, Locale userLocale, List<String> projectKeyList, String cacheKey) {
        return SecurityManagerFactory.createOwaspASVSManager(baseUrl, token, userLocale).getASVSReport(projectKeyList, null, cacheKey);
    }

    /**
     * Get ASVS aggregated report from sonarqube public API
     *
     * @param baseUrl        SonarQube url
     * @param token          SonarQube token
     * @param userLocale     Locale with all values like {@link Locale#getDefault()}
     * @param projectKeyList Project key list to get report
     * @return {@link ASVSReport}
     */
    protected static ASVSReport getASVSReport(String baseUrl, String token, Locale userLocale, List<String> projectKeyList) {
        return SecurityManagerFactory.createOwaspASVSManager(baseUrl, token, userLocale).getASVSReport(projectKeyList, null, null);
    }

    /**
     * Get ASVS report from sonarqube public API
     *
     * @param wsClient   WsClient to connect to sonarqube
     * @param userLocale Locale with all values like {@link Locale#getDefault()}
     * @param projectKey Project key to get report
     * @param branch     Branch to get report (optional)
     * @return {@link ASVSReport}
     */
    protected static ASVSReport getASVSReport(WsClient wsClient, Locale userLocale, String projectKey, String branch) {
        return SecurityManagerFactory.createOwaspASVSManager(wsClient, userLocale).getASVSReport(projectKey, branch, null);
    }

    /**
     * Get ASVS report from sonarqube public API, you can define cache timeout
     *
     * @param wsClient   WsClient to connect to sonarqube
     * @param userLocale Locale with all values like {@link Locale#getDefault()}
     * @param projectKey Project key to get report
     * @param branch     Branch to get report (optional)
     * @param cacheKey   cache key to define cache timeout for data
     * @return {@link ASVSReport}
     */
    protected static ASVSReport getASVSReport(WsClient wsClient, Locale userLocale, String projectKey, String branch, String cacheKey) {
        return SecurityManagerFactory.createOwaspASVSManager(wsClient, userLocale).getASVSReport(projectKey, branch, cacheKey);
    }

    /**
     * Get ASVS aggregated report from sonarqube public API
     *
     * @param wsClient       WsClient to connect to sonarqube
     * @param userLocale     Locale with all values like {@link Locale#getDefault()}
     * @param projectKeyList Project key list to get report
     * @return {@link ASVSReport}
     */
    protected static ASVSReport getASVSReport(WsClient wsClient, Locale userLocale, List<String> projectKeyList) {
        return SecurityManagerFactory.createOwaspASVSManager(wsClient, userLocale).getASVSReport(projectKeyList, null, null);
    }

    /**
     * Get ASVS aggregated report from sonarqube public API, you can define cache timeout
     *
     * @param wsClient       WsClient to connect to sonarqube
     * @param userLocale     Locale with all values like {@link Locale#getDefault()}
     * @param projectKeyList Project key list to get report
     * @param cacheKey       cache key to define cache timeout for data
     * @return {@link ASVSReport}
     */
    protected static ASVSReport getASVSReport(WsClient wsClient, Locale userLocale, List<String> projectKeyList, String cacheKey) {
        return SecurityManagerFactory.createOwaspASVSManager(wsClient, userLocale).getASVSReport(projectKeyList, null, cacheKey);
    }

    /**
     * Get ASVS report from sonarqube public API
     *
     * @param projectKey Project key to get report
     * @param branch     Branch to get report
     * @return {@link ASVSReport}
     */
    public ASVSReport getASVSReport(String projectKey, String branch) {
        // This passes a null cache key, so no cache timeout is applied.
        return getASVSReport(Collections.singletonList(projectKey), branch, null);
    }

    /**
     * Get ASVS report from sonarqube public API, you can define cache timeout
     *
     * @param projectKey Project key to get report
     * @param branch     Branch to get report (optional)
     * @param cacheKey   cache key to define cache timeout for data
     * @return {@link ASVSReport}
     */
    public ASVSReport getASVSReport(String projectKey, String branch, String cacheKey) {
        // A key without a value returns an empty report without contacting the server. The
        // two-argument overload skips this check.
        if (!ParamUtils.hasValue(projectKey)) {
            LOGGER.warn("Cannot get ASVS report because project key has not value");
            return new ASVSReport();
        }
        return this.getASVSReport(Collections.singletonList(projectKey), branch, cacheKey);
    }

    /**
     * Get ASVS aggregated report from sonarqube public API
     *
     * @param projectKeyList Project key list to get report
     * @param branch         Branch to get report
     * @param cacheKey       cache key to define cache timeout for data
     * @return {@link ASVSReport}
     */
    public ASVSReport getASVSReport(List<String> projectKeyList, String branch, String cacheKey) {
        LOGGER.debug("Generating ASVS report...");
        // A new pool is created on every call and shut down when the call ends, so no threads
        // outlive one report.
        ExecutorService executorService = Executors.newFixedThreadPool(this.threads);
        ASVSReport aggregatedASVSReport = new ASVSReport();
        // Version, counter and maps live outside the try block so the catch block can return
        // whatever was aggregated before a failure.
        AtomicReference<String> asvsVersion = new AtomicReference<>();
        AtomicInteger aggregatedTotalRatingARequirements = new AtomicInteger(0);
        ASVSBreakdown aggregatedASVSBreakdown = new ASVSBreakdown();
        Map<String, ASVSChapter> processedASVSChaptersMap = new LinkedHashMap<>();
        Map<String, ASVSSection> processedASVSSectionsMap = new LinkedHashMap<>();

        try {
            //Setup cache properties
            SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties = SecurityUtils.getSonarqubeSecurityCacheProperties("ASVS", cacheKey);

            //Setup params for all asvs report
            SonarQubeSecurityParams sonarQubeSecurityParams = SecurityUtils.getSonarQubeSecurityParams(sonarQubeSecurityCacheProperties, this.wsClient, SecurityStandardType.ASVS);

            LOGGER.debug("Processing all project keys...");

            List<ASVSReport> asvsReportList = new ArrayList<>();

            //Get report by project
            boolean isHttpConnector = this.wsClient.wsConnector() instanceof HttpConnector;

            if (isHttpConnector) {
                // Partition size is the key count divided by the thread count, rounded up. For
                // example, 5 keys and 2 threads give a size of 3, so the partitions are [3, 2]. An
                // empty key list gives a size of 0, which Guava's Lists.partition rejects; the
                // catch block then returns the still-empty report.
                int splitSize = (int) Math.ceil((double) projectKeyList.size() / this.threads);

                List<List<String>> splitProjectKeys = Lists.partition(projectKeyList, splitSize);

                List<Future<ASVSReport>> futures = new ArrayList<>();

                // Every key is submitted as its own task, whatever partition it falls in. The pool
                // size set by threads bounds how many projects are fetched at once.
                splitProjectKeys.forEach(projectKeys -> projectKeys.forEach(projectKey ->
                        futures.add(executorService.submit(() -> ASVSUtils.getASVSReportForProject(projectKey, branch, sonarQubeSecurityParams, this.wsClient, this.userLocale)))));

                // Futures are awaited in submission order, so reports keep the order of the key
                // list. A project whose task failed is simply absent.
                asvsReportList.addAll(getAsvsReportListFromFutures(futures));

            } else {
                //Non-http connectors are processed sequentially
                projectKeyList.forEach(projectKey -> {
                    asvsReportList.add(ASVSUtils.getASVSReportForProject(projectKey, branch, sonarQubeSecurityParams, this.wsClient, this.userLocale));
                });
            }

            asvsReportList.forEach(asvsReport -> {
                // The version, the CWE maps, the section-by-chapter maps and the totals below are
                // overwritten on each pass, so the last report's values win. Only the rating and
                // ncloc accumulate across projects.
                asvsVersion.set(asvsReport.getAsvsVersion());
                //IssuesByCwe
                aggregatedASVSReport.setIssuesRuleByCweMap(asvsReport.getIssuesRuleByCweMap());
                aggregatedASVSReport.setHotspotsRuleByCweMap(asvsReport.getHotspotsRuleByCweMap());
                aggregatedASVSReport.setIssuesByCweMap(asvsReport.getIssuesByCweMap());

                //Obtain the worst rating between current rating and obtained in this iteration
                LOGGER.debug("Processing aggregated report rating with current value ({})", aggregatedASVSReport.getRating());
                // The rating accumulates as the worst value seen so far across all projects.
                aggregatedASVSReport.setRating(SecurityUtils.getWorstRating(aggregatedASVSReport.getRating(), asvsReport.getRating()));
                LOGGER.debug("Aggregated report rating processed with new value ({})", aggregatedASVSReport.getRating());

                ASVSBreakdown asvsBreakdown = asvsReport.getAsvsBreakdown();

                //Process aggregated chapters
                LOGGER.debug("Processing aggregated chapters...");
                asvsBreakdown.getAsvsChapters().forEach(asvsChapter -> {
                    // Chapters from different projects are merged by short code. Insertion order
                    // of the LinkedHashMap fixes the final chapter order.
                    ASVSChapter aggregatedASVSChapter = ASVSUtils.getAggregatedASVSChapterByChapter(processedASVSChaptersMap, asvsChapter);
                    processedASVSChaptersMap.put(asvsChapter.getShortCode(), aggregatedASVSChapter);
                });
                LOGGER.debug("Aggregated chapters processed, total chapters processed ({})...", processedASVSChaptersMap.size());

                //Process aggregated sections
                asvsBreakdown.getAsvsSections().forEach(asvsSection -> {
                    // Sections are merged by title, not short code, so two sections sharing a
                    // title collapse into one entry.
                    processedASVSSectionsMap.put(asvsSection.getTitle(), ASVSUtils.getAggregatedASVSSection(processedASVSSectionsMap, asvsSection));
                });

                //Aggregate all sections by chapter, you need all sections passed
                LOGGER.debug("Adding supported requirements by Chapter map to aggregated report...");
                aggregatedASVSReport.setSupportedSectionsByChapter(asvsReport.getSupportedSectionsByChapter());
                LOGGER.debug("Supported requirements by Chapter map added...");

                //Aggregate all no computable sections by chapter, you need all sections passed
                LOGGER.debug("Adding no computable sections requirements by Chapter map to aggregated report...");
                aggregatedASVSReport.setNoComputableSectionsByChapter(asvsReport.getNoComputableSectionsByChapter());
                LOGGER.debug("No computable requirements by Chapter map added...");

                LOGGER.debug("Setting total values to aggregated report...");
                //Total ASVS requirement supported
                aggregatedASVSReport.setTotalASVSRequirementSupported(asvsReport.getTotalASVSRequirementSupported());

                //Total CWE supported
                aggregatedASVSReport.setTotalCweSupported(asvsReport.getTotalCweSupported());

                //Total CWE ASVS supported
                aggregatedASVSReport.setTotalCweASVSSupported(asvsReport.getTotalCweASVSSupported());

                //Total ASVS requirement supported in sonarqube
                aggregatedASVSReport.setTotalSonarQubeRequirementSupported(asvsReport.getTotalSonarQubeRequirementSupported());

                //Total ncloc
                aggregatedASVSReport.setNcloc(aggregatedASVSReport.getNcloc() + asvsReport.getNcloc());

                LOGGER.debug("Total values added...");
            });

            // Sections are attached to the breakdown before the chapter pass, which reads from
            // these same section objects.
            List<ASVSSection> aggregatedASVSSections = new ArrayList<>(processedASVSSectionsMap.values());
            aggregatedASVSBreakdown.setAsvsSections(aggregatedASVSSections);
            aggregatedASVSReport.setAsvsVersion(asvsVersion.get());

            List<String> requirementProcessed = new ArrayList<>();
            //Iterate all ASVS sections for calculate total A rating and failed requirements
            LOGGER.debug("Iterate ASVS sections to calculate total A rating and failed requirements");
            aggregatedASVSSections.forEach(asvsSection -> {
                String chapterShortCode = asvsSection.getChapterShortCode();
                ASVSChapter asvsChapter = processedASVSChaptersMap.get(chapterShortCode);

                //Add all rating A requirements
                asvsSection.getAsvsRequirementList().forEach(asvsRequirement -> {
                    // Only requirements whose rating is exactly "A" count here. The total is
                    // combined with the passed requirements later.
                    if ("A".equals(asvsRequirement.getRating())) {
                        aggregatedTotalRatingARequirements.getAndIncrement();
                    }
                });

                //Add failed requirements to chapter
                if (!requirementProcessed.contains(chapterShortCode)) {
                    asvsChapter.setTotalRequirementFailed(asvsSection.getAsvsRequirementList().size());
                    requirementProcessed.add(chapterShortCode);
                } else {
                    asvsChapter.setTotalRequirementFailed(asvsChapter.getTotalRequirementFailed() + asvsSection.getAsvsRequirementList().size());
                }

                //Add passed requirements to chapter
                AtomicInteger totalRequirementPassed = new AtomicInteger();
                // This lookup expects every chapter of an aggregated section to be present in the
                // supported-sections map taken from the last report.
                aggregatedASVSReport.getSupportedSectionsByChapter().get(chapterShortCode)
                        .forEach(supportedSection -> totalRequirementPassed.getAndAdd(supportedSection.getAsvsRequirementList().size()));
                // Passed is the number of supported requirements minus the failed ones. For
                // example, 10 supported and 3 failed give 7. It is recomputed after each section,
                // and the value after the chapter's last section stands.
                asvsChapter.setTotalRequirementPassed(totalRequirementPassed.intValue() - asvsChapter.getTotalRequirementFailed());

                //Update values in current asvsChapter in this iteration
                processedASVSChaptersMap.put(chapterShortCode, asvsChapter);
            });

            LOGGER.debug("Iterate ASVS sections finish...");

            //Add no computable requirements to chapters
            aggregatedASVSReport.getNoComputableSectionsByChapter().forEach((chapterShortCode, noComputableAsvsSections) -> {
                // Chapters listed as not computable are looked up among the merged chapters. Their
                // not-computable counts are added on top of whatever the chapter already carries.
                ASVSChapter asvsChapter = processedASVSChaptersMap.get(chapterShortCode);
                noComputableAsvsSections.forEach(noComputableSection -> {
                    asvsChapter.setTotalNoComputableRequirements(asvsChapter.getTotalNoComputableRequirements() + noComputableSection.getTotalNotComputable());
                });

                //Update values in current asvsChapter in this iteration
                processedASVSChaptersMap.put(chapterShortCode, asvsChapter);
            });

            // Chapter totals are final only after both the section pass and the not-computable
            // pass.
            List<ASVSChapter> aggregatedASVSChapters = new ArrayList<>(processedASVSChaptersMap.values());
            aggregatedASVSBreakdown.setAsvsChapters(aggregatedASVSChapters);
            // Issue and hotspot totals are sums of the per-chapter counts after merging. They are
            // not counts of distinct ids.
            aggregatedASVSBreakdown.setTotalIssues(aggregatedASVSChapters.stream().map(ASVSChapter::getTotalIssues).reduce(0, Integer::sum));
            aggregatedASVSBreakdown.setTotalHotspots(aggregatedASVSChapters.stream().map(ASVSChapter::getTotalHotspots).reduce(0, Integer::sum));
            aggregatedASVSReport.setAsvsBreakdown(aggregatedASVSBreakdown);

            //Get passed sections supported for all chapters aggregated
            aggregatedASVSReport.setPassedSectionsByChapter(
                    ASVSUtils.getPassedSectionsByChapter(
                            aggregatedASVSReport.getSupportedSectionsByChapter(),
                            aggregatedASVSBreakdown.getAsvsChapters(),
                            aggregatedASVSBreakdown.getAsvsSections()));

            //Get failed section for all chapters aggregated
            aggregatedASVSReport.setFailedSectionsByChapter(
                    ASVSUtils.getFailedSectionsByChapter(
                            aggregatedASVSBreakdown.getAsvsChapters(),
                            aggregatedASVSBreakdown.getAsvsSections()));


            LOGGER.debug("Calculate totals for aggregated ASVS report...");
            List<String> totalIssuesIds = new ArrayList<>();
            List<String> totalHotspotsIds = new ArrayList<>();
            aggregatedASVSChapters.forEach(asvsChapter -> {
                // Ids are stored per chapter as comma-joined strings. Splitting an empty string
                // yields one empty element, which the removeIf below discards.
                Collections.addAll(totalIssuesIds, asvsChapter.getIssuesIds().split(","));
                Collections.addAll(totalHotspotsIds, asvsChapter.getHotspotsIds().split(","));
            });

            totalIssuesIds.removeIf(String::isEmpty);
            totalHotspotsIds.removeIf(String::isEmpty);

            List<String> totalIssuesRuleKeys = new ArrayList<>();
            List<String> totalHotspotsRuleKeys = new ArrayList<>();
            aggregatedASVSSections.forEach(asvsSection -> {
                asvsSection.getAsvsRequirementList().forEach(asvsRequirement -> {
                    // Rule keys are collected from every requirement of every aggregated section.
                    // The same rule repeats across requirements until the distinct step below.
                    Collections.addAll(totalIssuesRuleKeys, asvsRequirement.getIssuesRuleKeys().split(","));
                    Collections.addAll(totalHotspotsRuleKeys, asvsRequirement.getHotspotRuleKeys().split(","));
                });
            });

            totalIssuesRuleKeys.removeIf(String::isEmpty);
            totalHotspotsRuleKeys.removeIf(String::isEmpty);

            // This repeats the breakdown sum at the report level, so both totals stay equal.
            aggregatedASVSReport.setTotalHotspots(aggregatedASVSChapters.stream().map(ASVSChapter::getTotalHotspots).reduce(0, Integer::sum));
            // distinct keeps the first occurrence of each id in chapter order before the ids are
            // joined back with commas.
            aggregatedASVSReport.setTotalHotspotsIds(totalHotspotsIds.stream().distinct().collect(Collectors.joining(",")));
            aggregatedASVSReport.setTotalHotspotsRuleKeys(totalHotspotsRuleKeys.stream().distinct().collect(Collectors.joining(",")));
            aggregatedASVSReport.setTotalIssues(aggregatedASVSChapters.stream().map(ASVSChapter::getTotalIssues).reduce(0, Integer::sum));
            aggregatedASVSReport.setTotalIssuesKeys(totalIssuesIds.stream().distinct().collect(Collectors.joining(",")));
            aggregatedASVSReport.setTotalIssuesRuleKeys(totalIssuesRuleKeys.stream().distinct().collect(Collectors.joining(",")));

            aggregatedASVSReport.setTotalRequirementPassed(aggregatedASVSChapters.stream().map(ASVSChapter::getTotalRequirementPassed).reduce(0, Integer::sum));
            aggregatedASVSReport.setTotalRequirementFailed(aggregatedASVSChapters.stream().map(ASVSChapter::getTotalRequirementFailed).reduce(0, Integer::sum));

            // The rating-A total adds the requirements rated "A" to the requirements counted as
            // passed.
            aggregatedASVSReport.setTotalRatingARequirements(aggregatedTotalRatingARequirements.intValue() + aggregatedASVSReport.getTotalRequirementPassed());

            LOGGER.debug("Totals for aggregated ASVS report calculate finish...");

        } catch (Exception e) {
            // Any failure returns the report as far as it was built, with no rethrow. Callers
            // cannot tell a partial report from a complete one.
            LOGGER.error("An error occurred creating ASVS report, reason -> {}", e.getMessage());
            LOGGER.debug("An error occurred creating ASVS report", e);
            return aggregatedASVSReport;
        } finally {
            // The pool is shut down on every path, including the early return from the catch
            // block.
            ConcurrencyUtils.shutdownExecutorService(executorService);
        }
        return aggregatedASVSReport;
    }

    /**
     * Returns the reports of the futures that completed normally, in the order of the list.
     * Futures that failed contribute nothing.
     */
    protected static List<ASVSReport> getAsvsReportListFromFutures(List<Future<ASVSReport>> futures) {

        List<ASVSReport> asvsReportList = new ArrayList<>();

        for (Future<ASVSReport> future : futures) {
            try {
                //Give time to executor services
                Thread.sleep(SecurityConstants.DELAY_BETWEEN_REQUESTS_MS);

                ASVSReport asvsReport = future.get();
                asvsReportList.add(asvsReport);
            } catch (InterruptedException e) {
                LOGGER.error("Error retrieving ASVS report", e);
                // Restoring the interrupt flag makes each later Thread.sleep throw at once. Every
                // remaining future is then logged as an error and skipped.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                LOGGER.error("Error retrieving ASVS report", e);
            }
        }
        return asvsReportList;
    }

    /**
     * Computes only a rating per project, without building the full report. The cache key selects
     * the same ASVS cache properties the report path uses.
     */
    public static String computeASVSTopRating(List<String> projectKeyList, String branch, WsClient wsClient, Locale userLocale, String cacheKey) {
        LOGGER.debug("Generating ASVS Rating ...");

        //Setup cache properties
        SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties = SecurityUtils.getSonarqubeSecurityCacheProperties("ASVS", cacheKey);

        //Setup params for all asvs report
        SonarQubeSecurityParams sonarQubeSecurityParams = SecurityUtils.getSonarQubeSecurityParams(sonarQubeSecurityCacheProperties, wsClient, SecurityStandardType.ASVS);

        List<String> asvsRatingList = new ArrayList<>();

        for (String projectKey : projectKeyList) {
            String asvsRating = getASVSRatingForProject(projectKey, branch, wsClient, userLocale, sonarQubeSecurityParams);
            asvsRatingList.add(asvsRating);
        }

        // The top rating across all projects is the worst single project rating.
        return SecurityUtils.getWorstRatingFromRatingList(asvsRatingList);
    }

    /**
     * Fetches the issues for each supported CWE, walks every ASVS requirement, and rates the
     * project's unique issues. Any exception yields an empty string.
     */
    private static String getASVSRatingForProject(String projectKey, String branch, WsClient wsClient,
                                                  Locale userLocale, SonarQubeSecurityParams sonarQubeSecurityParams) {
        try {
            LOGGER.debug("Getting issues rules by cwe map...");

            Map<String, List<SonarRule>> issuesRuleByCweMap = sonarQubeSecurityParams.getIssuesRuleByCweMap();

            List<Issues.Issue> sonarQubeIssues = new ArrayList<>();
            List<String> cweSupportedList = sonarQubeSecurityParams.getSupportedCWEList();
            //Get all issues by CWE
            Map<String, List<Issues.Issue>> issuesByCweMap = new HashMap<>();
            // Each supported CWE is queried once with the rules mapped to it, and a CWE with no
            // mapped rules gets an empty rule list. The issues are stored in issuesByCweMap and
            // also added straight to sonarQubeIssues.
            sonarQubeSecurityParams.getSupportedCWEList().forEach((supportedCwe) -> {
                List<Issues.Issue> issueList = SecurityUtils.getIssueListByCweMap(issuesByCweMap, supportedCwe);
                issueList.addAll(SecurityUtils.searchSonarQubeIssuesByRule(projectKey, branch, wsClient,
                        issuesRuleByCweMap.getOrDefault(supportedCwe, new ArrayList<>())));
                sonarQubeIssues.addAll(issueList);
                LOGGER.debug("Issues by cwe ({}) obtained, total issues ({})", supportedCwe, issueList.size());
            });
            LOGGER.debug("Issues by cwe map obtained, total cwe processed ({})", issuesByCweMap.size());

            //Iterate all ASVS requirements
            LOGGER.debug("Processing all ASVS chapters...");
            // Chapters come from the locale-specific ASVS catalogue. Only CWE codes in the
            // supported list contribute issues.
            ChapterManager.getAllChapters(userLocale).forEach((chapter) -> {
                LOGGER.debug("Processing all ASVS sections for chapter ({})", chapter.getShortCode());
                chapter.getSections().forEach((section) -> {
                    LOGGER.debug("Processing all ASVS requirements for section ({})", section.getShortCode());
                    //Iterate requirements for each section
                    section.getRequirements().forEach((requirement) -> {
                        //Iterate all cwe for current requirement
                        requirement.getCwe().forEach(cweCode -> {
                            String cweCodeStringValue = cweCode.toString();
                            //If current cwe is supported add its issues

                            if (cweSupportedList.contains(cweCodeStringValue)) {

                                LOGGER.debug("Supported cwe code ({}) detected... processing all data..", cweCodeStringValue);
                                List<Issues.Issue> issuesList = issuesByCweMap.getOrDefault(cweCodeStringValue, new ArrayList<>());

                                // Issues gathered here were already added while building
                                // issuesByCweMap, so this adds repeats that the key-based TreeSet
                                // step removes.
                                sonarQubeIssues.addAll(issuesList);
                            }
                        });
                    });
                });
            });

            // Several lists feed sonarQubeIssues, so the same issue can appear more than once.
            // Collecting into a TreeSet ordered by issue key keeps one issue per key, sorted by
            // key, before the rating is computed.
            List<Issues.Issue> sonarQubeIssuesWithoutDuplicates = sonarQubeIssues.stream()
                    .collect(Collectors.collectingAndThen(
                            Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(Issues.Issue::getKey))),
                            ArrayList::new));

            LOGGER.debug("sonarQubeIssuesWithoutDuplicates ASVS calculated, getting rating...");

            return SecurityUtils.computeRatingBySonarQubeIssues(sonarQubeIssuesWithoutDuplicates);
        } catch (Exception e) {
            LOGGER.error("Error getting ASVS rating for project keys ({}) and branch ({}), reason -> {}", projectKey, branch, e.getMessage());
            LOGGER.debug("Error getting ASVS rating for project keys ({}) and branch ({})", projectKey, branch, e);
            // A failure for one project yields an empty rating instead of an exception. That empty
            // string then goes into the worst-rating computation with the other projects' ratings.
            return "";
        }
    }
}
