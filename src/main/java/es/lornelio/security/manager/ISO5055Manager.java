package es.lornelio.security.manager;

import com.google.common.collect.Lists;

import es.lornelio.api.SonarRule;
import es.lornelio.security.SecurityConstants;
import es.lornelio.security.cache.SonarQubeSecurityCacheProperties;
import es.lornelio.security.model.SecurityStandardType;
import es.lornelio.security.model.SonarQubeSecurityParams;
import es.lornelio.security.model.iso.ISO5055Breakdown;
import es.lornelio.security.model.iso.ISO5055Category;
import es.lornelio.security.model.iso.ISO5055Issue;
import es.lornelio.security.model.iso.ISO5055Report;
import es.lornelio.security.utils.ConcurrencyUtils;
import es.lornelio.security.utils.Duration;
import es.lornelio.security.utils.ISO5055Utils;
import es.lornelio.security.utils.ParamUtils;
import es.lornelio.security.utils.SecurityUtils;
import es.lornelio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.Issues;
import org.sonarqube.ws.client.HttpConnector;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.WsClientFactories;

/**
 * The type ISO 5055 sonar qube security manager.
 */
public class ISO5055Manager {

  /**
   * The Ws client.
   */
  private final WsClient wsClient;
  /**
   * The User Locale.
   */
  private final Locale userLocale;
  /**
   * The Logger.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ISO5055Manager.class);

  /**
   * Threads
   */
  private final int threads;

  /**
   * Instantiates a new ISO 5055 SonarQube security manager without call parallel.
   *
   * @param wsClient   the ws client
   * @param userLocale the user locale
   */
  public ISO5055Manager(WsClient wsClient, Locale userLocale) {
    this.wsClient = wsClient;
    this.userLocale = userLocale;
    // The default is one thread, so the pool runs project tasks one at a time.
    this.threads = 1;
  }

  /**
   * Instantiates a new ISO 5055 SonarQube security manager.
   *
   * @param wsClient   the ws client
   * @param userLocale the user locale
   * @param threads    the threads
   */
  public ISO5055Manager(WsClient wsClient, Locale userLocale, int threads) {
    this.wsClient = wsClient;
    this.userLocale = userLocale;
    this.threads = threads;
  }

  /**
   * Instantiates a new ISO 5055 SonarQube security manager without parallel
   *
   * @param baseUrl    the base url
   * @param token      the token
   * @param userLocale the user locale
   */
  public ISO5055Manager(String baseUrl, String token, Locale userLocale) {
    // A new HTTP client is built from the URL and token. A single thread means the projects are
    // processed one after another.
    this.wsClient = WsClientFactories.getDefault().newClient(HttpConnector.newBuilder().url(baseUrl).token(token).build());
    this.userLocale = userLocale;
    this.threads = 1;
  }

  /**
   * Instantiates a new ISO 5055 SonarQube security manager
   *
   * @param baseUrl    the base url
   * @param token      the token
   * @param userLocale the user locale
   * @param threads    the threads
   */
  public ISO5055Manager(String baseUrl, String token, Locale userLocale, int threads) {
    this.wsClient = WsClientFactories.getDefault().newClient(HttpConnector.newBuilder().url(baseUrl).token(token).build());
    this.userLocale = userLocale;
    this.threads = threads;
  }

  /**
   * Get ISO 5055 report.
   *
   * @param baseUrl    the base url
   * @param token      the token
   * @param userLocale the user locale
   * @param projectKey the project key
   * @param branch     the branch
   * @return the ISO 5055 report
   */
  protected static ISO5055Report getISO5055Report(String baseUrl, String token, Locale userLocale, String projectKey,
                                                  String branch) {
    // Each static helper builds a new manager through the factory for this one call.
    return SecurityManagerFactory.createISO5055Manager(baseUrl, token, userLocale).getISO5055Report(projectKey, branch,
            null);
  }

  /**
   * Get ISO 5055 report.
   *
   * @param baseUrl    the base url
   * @param token      the token
   * @param userLocale the user locale
   * @param projectKey the project key
   * @param branch     the branch
   * @param cacheKey   the cache key route
   * @return the ISO 5055 report
   */
  protected static ISO5055Report getISO5055Report(String baseUrl, String token, Locale userLocale, String projectKey,
                                                  String branch, String cacheKey) {
    return SecurityManagerFactory.createISO5055Manager(baseUrl, token, userLocale).getISO5055Report(projectKey, branch,
            cacheKey);
  }

  /**
   * Get aggregated ISO 5055 report.
   *
   * @param baseUrl        the base url
   * @param token          the token
   * @param userLocale     the user locale
   * @param projectKeyList the project key list
   * @param cacheKey       the cache key route
   * @return the ISO 5055 report
   */
  protected static ISO5055Report getISO5055Report(String baseUrl, String token, Locale userLocale,
                                                  List<String> projectKeyList, String cacheKey) {
    return SecurityManagerFactory.createISO5055Manager(baseUrl, token, userLocale).getISO5055Report(projectKeyList, null
            , cacheKey);
  }

  /**
   * Get aggregated ISO 5055 report.
   *
   * @param baseUrl        the base url
   * @param token          the token
   * @param userLocale     the user locale
   * @param projectKeyList the project key list
   * @return the ISO 5055 report
   */
  protected static ISO5055Report getISO5055Report(String baseUrl, String token, Locale userLocale,
                                                  List<String> projectKeyList) {
    return SecurityManagerFactory.createISO5055Manager(baseUrl, token, userLocale).getISO5055Report(projectKeyList, null
            , null);
  }

  /**
   * Get ISO 5055 report report.
   * Use case: You've got a ws client created
   *
   * @param wsClient   the ws client
   * @param userLocale the user locale
   * @param projectKey the project key
   * @param branch     the branch
   * @return the ISO 5055 report
   */
  protected static ISO5055Report getISO5055Report(WsClient wsClient, Locale userLocale, String projectKey,
                                                  String branch) {
    return SecurityManagerFactory.createISO5055Manager(wsClient, userLocale).getISO5055Report(projectKey, branch, null);
  }

  /**
   * Get ISO 5055 report report.
   * Use case: You've got a ws client created
   *
   * @param wsClient    the ws client
   * @param userLocale  the user locale
   * @param projectKey  the project key
   * @param branch      the branch
   * @param pullRequest the pull request
   * @param cacheKey    the cache key route
   * @return the ISO 5055 report
   */
  protected static ISO5055Report getISO5055Report(WsClient wsClient, Locale userLocale, String projectKey,
                                                  String branch, String pullRequest, String cacheKey) {
    return SecurityManagerFactory.createISO5055Manager(wsClient, userLocale).getISO5055Report(projectKey, branch,
            pullRequest, cacheKey);
  }

  /**
   * Get ISO 5055 report report.
   * Use case: You've got a ws client created
   *
   * @param wsClient   the ws client
   * @param userLocale the user locale
   * @param projectKey the project key
   * @param branch     the branch
   * @param cacheKey   the cache key route
   * @return the ISO 5055 report
   */
  protected static ISO5055Report getISO5055Report(WsClient wsClient, Locale userLocale, String projectKey,
                                                  String branch, String cacheKey) {
    return SecurityManagerFactory.createISO5055Manager(wsClient, userLocale).getISO5055Report(projectKey, branch,
            cacheKey);
  }

  /**
   * Get aggregated ISO 5055 report.
   * Use case: You've got a ws client created
   *
   * @param wsClient       the ws client
   * @param userLocale     the user locale
   * @param projectKeyList the project key list
   * @return the ISO 5055 report
   */
  protected static ISO5055Report getISO5055Report(WsClient wsClient, Locale userLocale, List<String> projectKeyList) {
    return SecurityManagerFactory.createISO5055Manager(wsClient, userLocale).getISO5055Report(projectKeyList, null,
            null);
  }

  /**
   * Get aggregated ISO 5055 report.
   * Use case: You've got a ws client created
   *
   * @param wsClient       the ws client
   * @param userLocale     the user locale
   * @param projectKeyList the project key list
   * @param cacheKey       the cache key route
   * @return the ISO 5055 report
   */
  protected static ISO5055Report getISO5055Report(WsClient wsClient, Locale userLocale, List<String> projectKeyList,
                                                  String cacheKey) {
    return SecurityManagerFactory.createISO5055Manager(wsClient, userLocale).getISO5055Report(projectKeyList, null,
            cacheKey);
  }

  /**
   * Get ISO 5055 report report.
   * Use case: You've got a ISO5055Manager instance
   *
   * @param projectKey the project key
   * @param branch     the branch
   * @return the ISO 5055 report
   */
  public ISO5055Report getISO5055Report(String projectKey, String branch) {
    // This overload goes straight to the list form, skipping the blank-key check in the single-key
    // getReport.
    return getISO5055Report(Collections.singletonList(projectKey), branch, null);
  }

  /**
   * Get ISO 5055 report report.
   * Use case: You've got a ISO5055Manager instance
   *
   * @param projectKey the project key
   * @param branch     the branch
   * @param cacheKey   the cache key route
   * @return the ISO 5055 report
   */
  public ISO5055Report getISO5055Report(String projectKey, String branch, String cacheKey) {
    return getReport(projectKey, branch, null, cacheKey);
  }

  /**
   * Get ISO 5055 report report.
   * Use case: You've got a ISO5055Manager instance
   *
   * @param projectKey  the project key
   * @param branch      the branch
   * @param pullRequest the pull request
   * @param cacheKey    the cache key route
   * @return the ISO 5055 report
   */
  public ISO5055Report getISO5055Report(String projectKey, String branch, String pullRequest, String cacheKey) {
    return getReport(projectKey, branch, pullRequest, cacheKey);
  }

  /**
   * Get Report.
   * Use case: You've got a ISO5055Manager instance
   *
   * @param projectKey  the project key
   * @param branch      the branch
   * @param pullRequest the pull request
   * @param cacheKey    the cache key route
   * @return the ISO 5055 report
   */
  private ISO5055Report getReport(String projectKey, String branch, String pullRequest, String cacheKey) {
    // A blank project key yields an empty report instead of a query for it.
    if (!ParamUtils.hasValue(projectKey)) {
      LOGGER.warn("Cannot get ISO 5055 report because project key has not value");
      return new ISO5055Report();
    }
    return getISO5055Report(Collections.singletonList(projectKey), branch, pullRequest, cacheKey);
  }

  /**
   * Gets ISO report.
   * Use case: Aggregate ISO 5055 metrics of all projects selected by user
   *
   * @param projectKeyList the project key list
   * @param branch         the branch
   * @param cacheKey       the cache key route
   * @return the iso report
   */
  public ISO5055Report getISO5055Report(List<String> projectKeyList, String branch, String cacheKey) {
    return getReport(projectKeyList, branch, null, cacheKey);
  }

  /**
   * Gets ISO report.
   * Use case: Aggregate ISO 5055 metrics of all projects selected by user
   *
   * @param projectKeyList the project key list
   * @param branch         the branch
   * @param pullRequest    the pull request
   * @param cacheKey       the cache key route
   * @return the iso report
   */
  public ISO5055Report getISO5055Report(List<String> projectKeyList, String branch, String pullRequest,
                                        String cacheKey) {
    return getReport(projectKeyList, branch, pullRequest, cacheKey);
  }

  /**
   * Gets ISO report.
   * Use case: Aggregate ISO 5055 metrics of all projects selected by user
   *
   * @param projectKeyList the project key list
   * @param branch         the branch
   * @param pullRequest    the pull request
   * @param cacheKey       the cache key route
   * @return the iso report
   */
  protected ISO5055Report getReport(List<String> projectKeyList, String branch, String pullRequest, String cacheKey) {
    LOGGER.debug("Generating ISO 5055 report...");

    // The thread count comes from the constructor and must be at least 1. Zero makes the fixed
    // pool creation throw before the try block, so that exception reaches the caller instead of
    // being caught.
    ExecutorService executorService = Executors.newFixedThreadPool(threads);
    ISO5055Report aggregatedIso5055Report = new ISO5055Report();
    try {
      // Cache properties and security params are resolved once per call and shared read-only by
      // all project tasks.
      SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties = SecurityUtils.getSonarqubeSecurityCacheProperties("ISO 5055", cacheKey);
      SonarQubeSecurityParams sonarQubeSecurityParams =
              SecurityUtils.getSonarQubeSecurityParams(sonarQubeSecurityCacheProperties, wsClient, SecurityStandardType.ISO_5055);
      List<ISO5055Report> iso5055ReportList = new ArrayList<>();
      // Reports are produced in parallel only over an HTTP connector.
      boolean isHttpConnector = wsClient.wsConnector() instanceof HttpConnector;
      if (isHttpConnector) {
        // Work is split only when the connector is an HttpConnector; any other connector builds
        // the reports one by one on the calling thread. The pool still gets created and shut down
        // on both paths.
        int splitSize = (int) Math.ceil((double) projectKeyList.size() / threads);
        List<List<String>> splitProjectKeys = Lists.partition(projectKeyList, splitSize);
        List<Future<ISO5055Report>> futures = new ArrayList<>();
        // The partitions are flattened again, and each project key becomes its own task.
        // Parallelism therefore comes from the pool size, not from the partitioning. Futures stay
        // in submission order, so the reports keep the order of the project list.
        splitProjectKeys.forEach(projectKeys -> projectKeys.forEach(projectKey -> futures.add(executorService.submit(() ->
                ISO5055Utils.getISO5055ReportForProject(projectKey, branch, pullRequest, sonarQubeSecurityParams, wsClient
                        , userLocale)
        ))));
        iso5055ReportList.addAll(getISO5055ReportListFromFutures(futures));
      } else {
        projectKeyList.forEach(projectKey ->
                iso5055ReportList.add(ISO5055Utils.getISO5055ReportForProject(projectKey, branch, pullRequest,
                        sonarQubeSecurityParams, wsClient, userLocale)));
      }

      aggregatedIso5055Report.setHotspotsRuleByCweMap(sonarQubeSecurityParams.getHotspotsRuleByCweMap());
      aggregatedIso5055Report.setIssuesRuleByCweMap(sonarQubeSecurityParams.getIssuesRuleByCweMap());
      // Aggregated
      Map<String, List<String>> aggregatedHotspotsByRule = new TreeMap<>();
      Map<String, List<Issues.Issue>> aggregatedIssuesByCweMap = new HashMap<>();
      String aggregatedRating = "A";
      ISO5055Category aggregatedReliabilityCategory = new ISO5055Category();
      Map<String, ISO5055Issue> aggregatedReliabilityPassedCweProcessed = new TreeMap<>();
      Map<String, ISO5055Issue> aggregatedReliabilityFailedCweProcessed = new TreeMap<>();
      ISO5055Category aggregatedPerformanceCategory = new ISO5055Category();
      Map<String, ISO5055Issue> aggregatedPerformancePassedCweProcessed = new TreeMap<>();
      Map<String, ISO5055Issue> aggregatedPerformanceFailedCweProcessed = new TreeMap<>();
      ISO5055Category aggregatedSecurityCategory = new ISO5055Category();
      Map<String, ISO5055Issue> aggregatedSecurityPassedCweProcessed = new TreeMap<>();
      Map<String, ISO5055Issue> aggregatedSecurityFailedCweProcessed = new TreeMap<>();
      ISO5055Category aggregatedMaintainabilityCategory = new ISO5055Category();
      Map<String, ISO5055Issue> aggregatedMaintainabilityPassedCweProcessed = new TreeMap<>();
      Map<String, ISO5055Issue> aggregatedMaintainabilityFailedCweProcessed = new TreeMap<>();

      // Everything is aggregated in a single pass over the per-project reports. Ratings keep the
      // worst value seen, starting from "A". The passed and failed CWE maps are merged by key, and
      // numeric totals are summed.
      for (ISO5055Report iso5055Report : iso5055ReportList) {
        aggregatedRating = SecurityUtils.getWorstRating(aggregatedRating, iso5055Report.getRating());
        // The merge helper is handed the running map and its result is put back into that same
        // map, so entries for a CWE already present are replaced by the helper's merged result.
        aggregatedIssuesByCweMap.putAll(ISO5055Utils.getAggregatedIssuesByCweMap(aggregatedIssuesByCweMap, iso5055Report));
        aggregatedHotspotsByRule.putAll(ISO5055Utils.getAggregatedHotspotsByRule(aggregatedHotspotsByRule, iso5055Report));

        ISO5055Breakdown iso5055Breakdown = iso5055Report.getIso5055Breakdown();
        ///////// Reliability category /////////
        LOGGER.debug("Processing aggregated reliability category...");
        ISO5055Category reliabilityCategory = iso5055Breakdown.getReliabilityCategory();
        aggregatedReliabilityCategory.setRating(SecurityUtils.getWorstRating(aggregatedReliabilityCategory.getRating(),
                reliabilityCategory.getRating()));

        aggregatedReliabilityPassedCweProcessed.putAll(ISO5055Utils.getAggregatedPassedCweMap(reliabilityCategory));
        // The failed map is passed to the helper as well as receiving its result. This lets
        // failures for the same CWE key from several projects be combined rather than simply
        // overwritten.
        aggregatedReliabilityFailedCweProcessed.putAll(ISO5055Utils.getAggregatedFailedCweMap(reliabilityCategory,
                aggregatedReliabilityFailedCweProcessed, userLocale));
        // This must run after the failed map is updated. Any CWE that failed in any project so far
        // is removed from the passed map, so a CWE never appears as both passed and failed. The
        // passed map is rebuilt as a HashMap, which means its original TreeMap ordering is lost
        // from this point on.
        aggregatedReliabilityPassedCweProcessed = new HashMap<>(ParamUtils.removeDuplicateKeys(aggregatedReliabilityPassedCweProcessed,
                aggregatedReliabilityFailedCweProcessed));

        // The no-computable list is replaced on every iteration rather than merged. Only the list
        // from the last report in iteration order survives.
        List<ISO5055Issue> reliabilityNoComputableCweList = new ArrayList<>(reliabilityCategory.getNoComputableCweList());
        aggregatedReliabilityCategory.setNoComputableCweList(reliabilityNoComputableCweList);
        LOGGER.debug("Aggregated reliability category processed...");

        ///////// Performance category /////////
        LOGGER.debug("Processing aggregated performance category...");
        ISO5055Category performanceCategory = iso5055Breakdown.getPerformanceCategory();
        aggregatedPerformanceCategory.setRating(SecurityUtils.getWorstRating(aggregatedPerformanceCategory.getRating(),
                performanceCategory.getRating()));

        aggregatedPerformancePassedCweProcessed.putAll(ISO5055Utils.getAggregatedPassedCweMap(performanceCategory));
        aggregatedPerformanceFailedCweProcessed.putAll(ISO5055Utils.getAggregatedFailedCweMap(performanceCategory,
                aggregatedPerformanceFailedCweProcessed, userLocale));
        // As with reliability, this must follow the failed-map update so that failures take
        // precedence over passes for the same CWE.
        aggregatedPerformancePassedCweProcessed = new HashMap<>(ParamUtils.removeDuplicateKeys(aggregatedPerformancePassedCweProcessed,
                aggregatedPerformanceFailedCweProcessed));

        List<ISO5055Issue> performanceNoComputableCweList = new ArrayList<>(performanceCategory.getNoComputableCweList());
        aggregatedPerformanceCategory.setNoComputableCweList(performanceNoComputableCweList);
        LOGGER.debug("Aggregated performance category processed...");

        ///////// Security category /////////
        LOGGER.debug("Processing aggregated security category...");
        ISO5055Category securityCategory = iso5055Breakdown.getSecurityCategory();
        aggregatedSecurityCategory.setRating(SecurityUtils.getWorstRating(aggregatedSecurityCategory.getRating(),
                securityCategory.getRating()));

        aggregatedSecurityPassedCweProcessed.putAll(ISO5055Utils.getAggregatedPassedCweMap(securityCategory));
        aggregatedSecurityFailedCweProcessed.putAll(ISO5055Utils.getAggregatedFailedCweMap(securityCategory,
                aggregatedSecurityFailedCweProcessed, userLocale));
        // As with reliability, this must follow the failed-map update so that failures take
        // precedence over passes for the same CWE.
        aggregatedSecurityPassedCweProcessed = new HashMap<>(ParamUtils.removeDuplicateKeys(aggregatedSecurityPassedCweProcessed,
                aggregatedSecurityFailedCweProcessed));

        List<ISO5055Issue> securityNoComputableCweList = new ArrayList<>(securityCategory.getNoComputableCweList());
        aggregatedSecurityCategory.setNoComputableCweList(securityNoComputableCweList);
        LOGGER.debug("Aggregated security category processed...");

        ///////// Maintainability category /////////
        LOGGER.debug("Processing aggregated maintainability category...");
        ISO5055Category maintainabilityCategory = iso5055Breakdown.getMaintainabilityCategory();
        aggregatedMaintainabilityCategory.setRating(SecurityUtils.getWorstRating(aggregatedMaintainabilityCategory.getRating(),
                maintainabilityCategory.getRating()));

        aggregatedMaintainabilityPassedCweProcessed.putAll(ISO5055Utils.getAggregatedPassedCweMap(maintainabilityCategory));
        aggregatedMaintainabilityFailedCweProcessed.putAll(ISO5055Utils.getAggregatedFailedCweMap(maintainabilityCategory,
                aggregatedMaintainabilityFailedCweProcessed, userLocale));
        // As with reliability, this must follow the failed-map update so that failures take
        // precedence over passes for the same CWE.
        aggregatedMaintainabilityPassedCweProcessed =
                new HashMap<>(ParamUtils.removeDuplicateKeys(aggregatedMaintainabilityPassedCweProcessed, aggregatedMaintainabilityFailedCweProcessed));

        List<ISO5055Issue> maintainabilityNoComputableCweList = new ArrayList<>(maintainabilityCategory.getNoComputableCweList());
        aggregatedMaintainabilityCategory.setNoComputableCweList(maintainabilityNoComputableCweList);
        LOGGER.debug("Aggregated maintainability category processed...");

        // Non-comment lines are a plain sum across projects.
        aggregatedIso5055Report.setNclocValue(iso5055Report.getNclocValue() + aggregatedIso5055Report.getNclocValue());
      }

      ///////// Reliability category /////////
      List<ISO5055Issue> aggregatedReliabilityPassedCweList = new ArrayList<>(aggregatedReliabilityPassedCweProcessed.values());
      aggregatedReliabilityCategory.setPassedCweList(aggregatedReliabilityPassedCweList);
      List<ISO5055Issue> aggregatedReliabilityFailedCweList = new ArrayList<>(aggregatedReliabilityFailedCweProcessed.values());
      aggregatedReliabilityCategory.setFailedCweList(aggregatedReliabilityFailedCweList);
      // Issue and hotspot totals are counted only from the failed CWE entries, because passed
      // entries carry none.
      int totalReliabilityIssues = ISO5055Utils.getTotalIssuesByISO5055IssueList(aggregatedReliabilityFailedCweList);
      aggregatedReliabilityCategory.setTotalIssues(totalReliabilityIssues);
      aggregatedReliabilityCategory.setFormattedTotalIssues(FormatUtils.getNumber(userLocale).format(totalReliabilityIssues));
      int totalReliabilityHotspots = ISO5055Utils.getTotalHotspotsByISO5055IssueList(aggregatedReliabilityFailedCweList);
      aggregatedReliabilityCategory.setTotalHotspots(totalReliabilityHotspots);
      aggregatedReliabilityCategory.setFormattedTotalHotspots(FormatUtils.getNumber(userLocale).format(totalReliabilityHotspots));
      // The rule keys are collected after the passed and failed lists are set, because they are
      // read back from the category.
      aggregatedReliabilityCategory.setRulesKeys(ISO5055Utils.getAllRulesKeysByISO5055Categories(aggregatedReliabilityCategory));

      ///////// Performance category /////////
      List<ISO5055Issue> aggregatedPerformancePassedCweList = new ArrayList<>(aggregatedPerformancePassedCweProcessed.values());
      aggregatedPerformanceCategory.setPassedCweList(aggregatedPerformancePassedCweList);
      List<ISO5055Issue> aggregatedPerformanceFailedCweList = new ArrayList<>(aggregatedPerformanceFailedCweProcessed.values());
      aggregatedPerformanceCategory.setFailedCweList(aggregatedPerformanceFailedCweList);
      int totalPerformanceIssues = ISO5055Utils.getTotalIssuesByISO5055IssueList(aggregatedPerformanceFailedCweList);
      aggregatedPerformanceCategory.setTotalIssues(totalPerformanceIssues);
      aggregatedPerformanceCategory.setFormattedTotalIssues(FormatUtils.getNumber(userLocale).format(totalPerformanceIssues));
      int totalPerformanceHotspots = ISO5055Utils.getTotalHotspotsByISO5055IssueList(aggregatedPerformanceFailedCweList);
      aggregatedPerformanceCategory.setTotalHotspots(totalPerformanceHotspots);
      aggregatedPerformanceCategory.setFormattedTotalHotspots(FormatUtils.getNumber(userLocale).format(totalPerformanceHotspots));
      aggregatedPerformanceCategory.setRulesKeys(ISO5055Utils.getAllRulesKeysByISO5055Categories(aggregatedPerformanceCategory));

      ///////// Security category /////////
      List<ISO5055Issue> aggregatedSecurityPassedCweList = new ArrayList<>(aggregatedSecurityPassedCweProcessed.values());
      aggregatedSecurityCategory.setPassedCweList(aggregatedSecurityPassedCweList);
      List<ISO5055Issue> aggregatedSecurityFailedCweList = new ArrayList<>(aggregatedSecurityFailedCweProcessed.values());
      aggregatedSecurityCategory.setFailedCweList(aggregatedSecurityFailedCweList);
      int totalSecurityIssues = ISO5055Utils.getTotalIssuesByISO5055IssueList(aggregatedSecurityFailedCweList);
      aggregatedSecurityCategory.setTotalIssues(totalSecurityIssues);
      aggregatedSecurityCategory.setFormattedTotalIssues(FormatUtils.getNumber(userLocale).format(totalSecurityIssues));
      int totalSecurityHotspots = ISO5055Utils.getTotalHotspotsByISO5055IssueList(aggregatedSecurityFailedCweList);
      aggregatedSecurityCategory.setTotalHotspots(totalSecurityHotspots);
      aggregatedSecurityCategory.setFormattedTotalHotspots(FormatUtils.getNumber(userLocale).format(totalSecurityHotspots));
      aggregatedSecurityCategory.setRulesKeys(ISO5055Utils.getAllRulesKeysByISO5055Categories(aggregatedSecurityCategory));

      ///////// Maintainability category /////////
      List<ISO5055Issue> aggregatedMaintainabilityPassedCweList = new ArrayList<>(aggregatedMaintainabilityPassedCweProcessed.values());
      aggregatedMaintainabilityCategory.setPassedCweList(aggregatedMaintainabilityPassedCweList);
      List<ISO5055Issue> aggregatedMaintainabilityFailedCweList = new ArrayList<>(aggregatedMaintainabilityFailedCweProcessed.values());
      aggregatedMaintainabilityCategory.setFailedCweList(aggregatedMaintainabilityFailedCweList);
      int totalMaintainabilityIssues = ISO5055Utils.getTotalIssuesByISO5055IssueList(aggregatedMaintainabilityFailedCweList);
      aggregatedMaintainabilityCategory.setTotalIssues(totalMaintainabilityIssues);
      aggregatedMaintainabilityCategory.setFormattedTotalIssues(FormatUtils.getNumber(userLocale).format(totalMaintainabilityIssues));
      int totalMaintainabilityHotspots = ISO5055Utils.getTotalHotspotsByISO5055IssueList(aggregatedMaintainabilityFailedCweList);
      aggregatedMaintainabilityCategory.setTotalHotspots(totalMaintainabilityHotspots);
      aggregatedMaintainabilityCategory.setFormattedTotalHotspots(FormatUtils.getNumber(userLocale).format(totalMaintainabilityHotspots));
      aggregatedMaintainabilityCategory.setRulesKeys(ISO5055Utils.getAllRulesKeysByISO5055Categories(aggregatedMaintainabilityCategory));

      // final aggregated rating by categories
      ISO5055Breakdown aggregatedISO5055Breakdown = new ISO5055Breakdown();
      aggregatedISO5055Breakdown.setReliabilityCategory(aggregatedReliabilityCategory);
      aggregatedISO5055Breakdown.setPerformanceCategory(aggregatedPerformanceCategory);
      aggregatedISO5055Breakdown.setSecurityCategory(aggregatedSecurityCategory);
      aggregatedISO5055Breakdown.setMaintainabilityCategory(aggregatedMaintainabilityCategory);
      aggregatedIso5055Report.setIso5055Breakdown(aggregatedISO5055Breakdown);

      // Final rating per all issues and hotspots aggregated
      aggregatedIso5055Report.setRating(aggregatedRating);

      aggregatedIso5055Report.setIssuesByCweMap(aggregatedIssuesByCweMap);
      aggregatedIso5055Report.setHotspotsByRule(aggregatedHotspotsByRule);

      // The report-level totals are recomputed from the four aggregated categories, not summed
      // from the per-project report totals.
      int aggregatedTotalIssues = ISO5055Utils.getTotalIssuesByCategory(aggregatedReliabilityCategory,
              aggregatedPerformanceCategory, aggregatedSecurityCategory, aggregatedMaintainabilityCategory);
      aggregatedIso5055Report.setTotalIssues(aggregatedTotalIssues);
      aggregatedIso5055Report.setFormattedTotalIssues(FormatUtils.getNumber(userLocale).format(aggregatedTotalIssues));

      // Issue density is all the ISO 5055 issues over all the projects' "violations" measures.
      // For example, 12 of 16 and 6 of 6 give 18 of 22.
      long aggregatedViolations = 0;
      for (String projectKey : projectKeyList) {
        aggregatedViolations += SecurityUtils.getLongValueFromString(userLocale,
                SecurityUtils.getProjectMeasuresMap(projectKey, branch, pullRequest, wsClient, userLocale).get("violations"));
      }
      aggregatedIso5055Report.setIssueDensityValue(aggregatedViolations == 0 ? 0 : (double) aggregatedTotalIssues / aggregatedViolations);

      int aggregatedTotalHotspots = ISO5055Utils.getTotalHotspotsByCategory(aggregatedReliabilityCategory,
              aggregatedPerformanceCategory, aggregatedSecurityCategory, aggregatedMaintainabilityCategory);
      aggregatedIso5055Report.setTotalHotspots(aggregatedTotalHotspots);
      aggregatedIso5055Report.setFormattedTotalHotspots(FormatUtils.getNumber(userLocale).format(aggregatedTotalHotspots));

      int totalCweFailed = ISO5055Utils.getTotalCweFailedByCategory(aggregatedReliabilityCategory,
              aggregatedPerformanceCategory, aggregatedSecurityCategory, aggregatedMaintainabilityCategory);
      aggregatedIso5055Report.setTotalCweFailed(totalCweFailed);
      aggregatedIso5055Report.setFormattedTotalCweFailed(FormatUtils.getNumber(userLocale).format(totalCweFailed));

      int totalCwePassed = ISO5055Utils.getTotalCwePassedByCategory(aggregatedReliabilityCategory,
              aggregatedPerformanceCategory, aggregatedSecurityCategory, aggregatedMaintainabilityCategory);
      aggregatedIso5055Report.setTotalCwePassed(totalCwePassed);
      aggregatedIso5055Report.setFormattedTotalCwePassed(FormatUtils.getNumber(userLocale).format(totalCwePassed));

      int totalCweNoComputables = ISO5055Utils.getTotalNoComputableCweByISO5055Categories(aggregatedReliabilityCategory,
              aggregatedPerformanceCategory, aggregatedSecurityCategory, aggregatedMaintainabilityCategory);
      aggregatedIso5055Report.setTotalCweNoComputables(totalCweNoComputables);
      aggregatedIso5055Report.setFormattedTotalCweNoComputables(FormatUtils.getNumber(userLocale).format(totalCweNoComputables));

      aggregatedIso5055Report.setFormattedTotalIssues(FormatUtils.getNumber(userLocale).format(aggregatedTotalIssues));
      aggregatedIso5055Report.setFormattedTotalHotspots(FormatUtils.getNumber(userLocale).format(aggregatedTotalHotspots));

      // Issues list merged
      aggregatedIso5055Report.setAllSonarQubeIssues(ISO5055Utils.getAllSonarQubeIssuesByISO5055Categories(aggregatedReliabilityCategory,
              aggregatedPerformanceCategory, aggregatedSecurityCategory, aggregatedMaintainabilityCategory));

      // Technical debt is summed over the per-project reports, starting from a zero duration. An
      // empty list therefore gives zero.
      Duration totalTechDebt =
              iso5055ReportList.stream().map(ISO5055Report::getTechDebt).reduce(Duration.create(0L), Duration::add);
      aggregatedIso5055Report.setTechDebt(totalTechDebt);
      aggregatedIso5055Report.setIssuesDensity(FormatUtils.getPercentage(userLocale).format(aggregatedIso5055Report.getIssueDensityValue()));
      aggregatedIso5055Report.setNcloc(FormatUtils.getNumber(userLocale).format(aggregatedIso5055Report.getNclocValue()));
    } catch (Exception e) {
      LOGGER.error("An error occurred getting ISO 5055 report, reason -> {}", e.getMessage());
      LOGGER.debug("An error occurred getting ISO 5055 report", e);
    } finally {
      // The pool is created for each call and always shut down here, whether the call succeeds or
      // fails.
      ConcurrencyUtils.shutdownExecutorService(executorService);
    }

    return aggregatedIso5055Report;
  }

  /**
   * Gets ISO 5055 report list from futures.
   *
   * @param futures the futures
   * @return the ISO 5055 report list from futures
   */
  protected static List<ISO5055Report> getISO5055ReportListFromFutures(List<Future<ISO5055Report>> futures) {
    List<ISO5055Report> iso5055ReportList = new ArrayList<>();
    for (Future<ISO5055Report> future : futures) {
      try {
        // Each future is waited on in turn after a fixed 100 ms pause. The pause adds 100 ms per
        // project, even when the result is already done.
        Thread.sleep(SecurityConstants.DELAY_BETWEEN_REQUESTS_MS);
        ISO5055Report iso5055Report = future.get();
        iso5055ReportList.add(iso5055Report);
      } catch (InterruptedException e) {
        LOGGER.error("Error retrieving ISO 5055 report", e);
        Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
        LOGGER.error("Error retrieving ISO 5055 report", e);
      }
    }
    return iso5055ReportList;
  }

  /**
   * Compute ISO 5055 top rating string.
   * Use case: Get ISO 5055 top rating in all user selected projects
   *
   * @param projectKeyList the project key list
   * @param branch         the branch
   * @param wsClient       the ws client
   * @param cacheKey       the cache key route
   * @return the string rating with the worst rating from all projects selected by user
   */
  public static String computeISO5055TopRating(List<String> projectKeyList, String branch, WsClient wsClient, String cacheKey) {
    LOGGER.debug("Generating ISO 5055 rating...");
    // The params are loaded once and reused for every project's rating.
    SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties = SecurityUtils.getSonarqubeSecurityCacheProperties("ISO 5055", cacheKey);
    SonarQubeSecurityParams sonarQubeSecurityParams = SecurityUtils.getSonarQubeSecurityParams(sonarQubeSecurityCacheProperties, wsClient, SecurityStandardType.ISO_5055);
    List<String> ratingList = new ArrayList<>();
    // Projects are rated one after another, and each rating makes its own issue searches.
    for (String projectKey : projectKeyList) {
      ratingList.add(getISO5055TopRating(projectKey, branch, wsClient, sonarQubeSecurityParams));
    }
    return SecurityUtils.getWorstRatingFromRatingList(ratingList);
  }

  /**
   * Get ISO 5055 top rating string.
   *
   * @param projectKey               the project key
   * @param branch                   the branch
   * @param wsClient                 the ws client
   * @param sonarQubeSecurityParams  the SonarQube security params
   * @return the string ISO 5055 rating
   */
  public static String getISO5055TopRating(String projectKey, String branch, WsClient wsClient, SonarQubeSecurityParams sonarQubeSecurityParams) {
    try {
      LOGGER.debug("Getting issues rules by cwe map...");
      Map<String, List<SonarRule>> issuesRuleByCweMap = sonarQubeSecurityParams.getIssuesRuleByCweMap();
      LOGGER.debug("Issues rules by cwe map obtained, total issues rules cwe found ({})", issuesRuleByCweMap.size());
      List<Issues.Issue> allSonarQubeIssues = new ArrayList<>();
      Map<String, List<Issues.Issue>> issuesByCweMap = new HashMap<>();
      // Issues are gathered for each supported CWE using that CWE's rule list. A CWE with no rules
      // contributes an empty search.
      sonarQubeSecurityParams.getSupportedCWEList().forEach(supportedCwe -> {
        List<Issues.Issue> issueList = SecurityUtils.getIssueListByCweMap(issuesByCweMap, supportedCwe);
        issueList.addAll(SecurityUtils.searchSonarQubeIssuesByRule(projectKey, branch, wsClient,
                issuesRuleByCweMap.getOrDefault(supportedCwe, new ArrayList<>())));
        allSonarQubeIssues.addAll(issueList);
        issuesByCweMap.put(supportedCwe, issueList);
      });
      // The rating is computed over the issues of every supported CWE together.
      return SecurityUtils.computeRatingBySonarQubeIssues(allSonarQubeIssues);
    } catch (Exception e) {
      LOGGER.error("An error occurred getting ISO 5055 rating, reason -> {}", e.getMessage());
      LOGGER.debug("An error occurred getting ISO 5055 rating", e);
      // On failure an empty string is returned, and it is placed into the rating list that the
      // worst-rating computation reads.
      return "";
    }
  }

}
