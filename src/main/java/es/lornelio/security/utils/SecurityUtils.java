package es.lornelio.security.utils;

import com.google.common.collect.Lists;

import es.lornelio.api.SearchRulesResponse;
import es.lornelio.api.SonarQubeCustomRequestParam;
import es.lornelio.api.SonarQubeIssuesBreakdown;
import es.lornelio.api.SonarQubeIssuesPerRule;
import es.lornelio.api.SonarQubeProject;
import es.lornelio.api.SonarRule;
import es.lornelio.exceptions.SonarQubeException;
import es.lornelio.managers.SonarQubeCustomRequestManager;
import es.lornelio.managers.SonarQubeHotspotManager;
import es.lornelio.managers.SonarQubeIssueManager;
import es.lornelio.managers.SonarQubeManagerFactory;
import es.lornelio.managers.SonarQubeMeasureManager;
import es.lornelio.managers.SonarQubeProjectManager;
import es.lornelio.managers.SonarQubeRuleManager;
import es.lornelio.managers.SonarQubeServerManager;
import es.lornelio.managers.SonarQubeURLManager;
import es.lornelio.model.SonarQubeHotspotStatus;
import es.lornelio.model.SonarQubeIssueType;
import es.lornelio.security.SecurityConstants;
import es.lornelio.security.cache.SonarQubeSecurityCacheManager;
import es.lornelio.security.cache.SonarQubeSecurityCacheProperties;
import es.lornelio.security.model.SecurityIssue;
import es.lornelio.security.model.SecurityStandardType;
import es.lornelio.security.model.SonarQubeSecurityParams;
import es.lornelio.utils.FormatUtils;
import es.lornelio.utils.ParamsUtils;

import java.text.ParseException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.Common;
import org.sonarqube.ws.Hotspots;
import org.sonarqube.ws.Issues;
import org.sonarqube.ws.client.HttpConnector;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.hotspots.ShowRequest;
import org.sonarqube.ws.client.issues.SearchRequest;

/**
 * Provides a set of utilities methods needed to generate the security reports.
 */
public class SecurityUtils {

  public static final String RULES_API_SERVICE_NAME = "rules";
  public static final String RULES_SEARCH_API_METHOD_NAME = "search";
  public static final String RULE_TYPE_SECURITY_HOTSPOT_PARAM = "SECURITY_HOTSPOT";
  public static final String RULES = "rules";
  public static final String CWE_PARAM = "cwe";
  public static final Pattern CWE_PATTERN = Pattern.compile("(CWE-)\\w+");
  public static final String HYPHEN_PARAM = "-";
  public static final String PAGE_SIZE_PARAM = "500";
  public static final int SONARCLOUD_PAGE_SIZE_PARAM = 100;
  public static final String ISSUE_TO_REVIEW_STATUS = "TO_REVIEW";
  public static final String HOTSPOTS_RETRIEVED_LOG_MESSAGE = "Hotspots retrieved.";
  public static final String HOTSPOTS = "HOTSPOTS";
  public static final String FALSE = "false";
  // CWE supported versions
  public static final String CWE_2023 = "2023";
  public static final String CWE_2022 = "2022";
  public static final String CWE_2021 = "2021";
  public static final String CWE_2020 = "2020";
  public static final String CWE_2019 = "2019";
  // CWE TOP-25 list.
  public static final List<String> CWE_TOP_25_2023 = Collections.unmodifiableList( Arrays.asList( "787", "79", "89", "416", "78", "20", "125", "22", "352", "434", "862", "476", "287", "190",
    "502", "77", "119", "798", "918", "306", "362", "269", "94", "863", "276" ) );
  // CWE TOP 25 On the Cusp
  public static final List<String> CWE_TOP_25_ON_THE_CUSP_2023 = Collections.unmodifiableList( Arrays.asList( "617", "427", "611", "770", "200", "732", "601", "1321",
    "295", "522", "401", "400", "639", "59", "668" ) );
  public static final List<String> CWE_TOP_25_ON_THE_CUSP_2022 = Collections.unmodifiableList( Arrays.asList( "295", "427", "863", "269", "732", "843", "668", "200", "1321",
    "601", "401", "59", "522", "319", "312" ) );
  public static final List<String> CWE_TOP_25_ON_THE_CUSP_2021 = Collections.unmodifiableList( Arrays.asList( "295", "400", "94", "269", "917", "59", "401", "362", "427", "319",
    "843", "601", "863", "532", "770" ) );
  public static final List<String> CWE_TOP_25_ON_THE_CUSP_2020 = Collections.unmodifiableList( Arrays.asList( "426", "918", "295", "863", "284", "77", "401", "532", "362",
    "601", "835", "704", "415", "770", "59" ) );
  public static final List<String> CWE_TOP_25_ON_THE_CUSP_2019 = Collections.unmodifiableList( Arrays.asList( "835", "522", "704", "362", "918", "415", "601", "863", "862", "532",
    "306", "384", "326", "770", "617" ) );
  // CWE TOP-25 list.
  public static final List<String> CWE_TOP_25_2022 = Collections.unmodifiableList( Arrays.asList( "787", "79", "89", "20", "125", "78", "416", "22", "352", "434", "476", "502",
    "190", "287", "798", "862", "77", "306", "119", "276", "918", "362", "400", "611", "94" ) );
  public static final List<String> CWE_TOP_25_2021 = Collections.unmodifiableList( Arrays.asList( "787", "79", "125", "20", "78", "89", "416", "22", "352", "434", "306", "190",
    "502", "287", "476", "798", "119", "862", "276", "200", "522", "732", "611", "918", "77" ) );
  public static final List<String> CWE_TOP_25_2020 = Collections.unmodifiableList( Arrays.asList( "79", "787", "20", "125", "119", "89", "200", "416", "352", "78", "190", "22",
    "476", "287", "434", "732", "94", "522", "611", "798", "502", "269", "400", "306", "862" ) );
  public static final List<String> CWE_TOP_25_2019 = Collections.unmodifiableList( Arrays.asList( "119", "79", "20", "200", "125", "89", "416", "190", "352", "22", "78", "787",
    "287", "476", "732", "434", "611", "94", "798", "400", "772", "426", "502", "269", "295" ) );
  private static final Logger LOGGER = LoggerFactory.getLogger( SecurityUtils.class );
  public static final int CWE_TOP_25_ON_THE_CUSP_ROWS = 15;
  public static final int CWE_TOP_25_ROWS = 25;

  private SecurityUtils() {
  }

  /**
   * Keeps only issues that carry at least one category, then orders them by severity first and
   * count second.
   */
  public static List<SecurityIssue> sortSecurityIssueWithCategoryBySeverityAndCount( List<SecurityIssue> securityIssueList ) {
    // Both sorts are stable on an ordered stream, so the final order is by position in
    // SEVERITY_ORDER, then by count descending within one severity. A severity missing from
    // SEVERITY_ORDER gets index -1 and sorts first. Issues with null or empty categories are
    // dropped before sorting.
    return securityIssueList.stream().filter( securityIssue -> securityIssue.getCategories() != null && !securityIssue.getCategories().isEmpty() ).sorted(
      Comparator.comparing( SecurityIssue::getCount ).reversed() ).sorted(
      Comparator.comparing( securityIssue -> SecurityConstants.SEVERITY_ORDER.indexOf( securityIssue.getSeverity() ) ) ).collect( Collectors.toList() );
  }

  public static List<SecurityIssue> sortSecurityIssueBySeverityAndCount( List<SecurityIssue> securityIssueList ) {
    // Same two-pass ordering as the category variant, with the same -1 index for unknown
    // severities, but no issue is filtered out.
    return securityIssueList.stream().sorted( Comparator.comparing( SecurityIssue::getCount ).reversed() ).sorted(
      Comparator.comparing( securityIssue -> SecurityConstants.SEVERITY_ORDER.indexOf( securityIssue.getSeverity() ) ) ).collect( Collectors.toList() );
  }

  /**
   * The worst non-zero severity decides the rating: any blocker gives E, any critical gives D, any
   * major gives C, and any minor gives B. Info-only or no issues gives A.
   */
  public static String getRating( long blockerIssues, long criticalIssues, long majorIssues, long minorIssues ) {
    String rating;
    if ( blockerIssues > 0 ) {
      rating = "E";
    } else if ( criticalIssues > 0 ) {
      rating = "D";
    } else if ( majorIssues > 0 ) {
      rating = "C";
    } else if ( minorIssues > 0 ) {
      rating = "B";
    } else {
      rating = "A";
    }
    return rating;
  }
  /**
   * Returns 0 for an empty value or one the locale's number format cannot parse. Parse errors are
   * logged, not thrown.
   */
  public static long getLongValueFromString( Locale locale, String value ) {
    long longValue = 0;
    try {
      if ( ParamsUtils.hasValue( value ) ) {
        longValue = FormatUtils.getNumber( locale ).parse( value ).longValue();
      }
    } catch ( ParseException e ) {
      LOGGER.error( "Error parsing value {} : {}", value, e.getMessage() );
    }
    return longValue;
  }



  public static Map<String, Integer> getSeverityWeights() {
    Map<String, Integer> weights = new HashMap<>();
    weights.put( SecurityConstants.SEVERITY_SEVERE, 10 );
    weights.put( SecurityConstants.SEVERITY_SERIOUS, 5 );
    weights.put( SecurityConstants.SEVERITY_IMPORTANT, 3 );
    weights.put( SecurityConstants.SEVERITY_APPRECIABLE, 1 );
    weights.put( SecurityConstants.SEVERITY_INSIGNIFICANT, 0 );
    return weights;
  }

  /**
   * Computes the risk factor as the percentage of the weight over the lines of code.
   *
   * @param ncloc  , Number of lines of code of the project.
   * @param weight , factor check effort severity weight.
   * @return the risk factor, or 0 if the project has no lines of code.
   */
  public static double computeFactorRisk( long ncloc, Double weight ) {
    double factorRisk = 0.0;
    if ( ncloc != 0 ) {
      // Percentage of weight over lines of code. For example, weight 50 over 1000 ncloc gives 5.0.
      // Zero ncloc returns 0 rather than dividing.
      factorRisk = ( weight / ncloc ) * SecurityConstants.PERCENT;
    }
    return factorRisk;
  }

  /**
   * Returns the total technical debt based on a list of rules.
   *
   * @param wsClient    , the SonarQube webservice client to search the technical debt
   * @param projectKey  , the SonarQube project key to search the total debt for a group of rules
   * @param branch      , project branch
   * @param pullRequest , project pull request
   * @param ruleKeys    , the rules to be included on the search
   * @return total technical debt
   */
  public static String getTotalDebtForRules( WsClient wsClient, String projectKey, String branch, String pullRequest, List<String> ruleKeys ) {
    return SonarQubeManagerFactory.createSonarQubeRuleManager( wsClient ).getTotalDebtForRules( projectKey, branch, pullRequest, ruleKeys );
  }

  /**
   * Returns the aggregated rules joined with the new rules that are not already present.
   *
   * @param aggregatedRules the rules list that will serve as a basis along with the new rules
   * @param rules           the rules list used to fill aggregated rules
   * @return a comma separated string based on the aggregated rules and the new rules list
   */
  public static String getAggregatedRules( String aggregatedRules, String rules ) {
    // Order is kept: existing entries first, then new rules in input order, and duplicates are
    // added once.
    List<String> aggregatedRulesList = ParamUtils.getListFromCommaSeparatedString( aggregatedRules );
    List<String> rulesList = ParamUtils.getListFromCommaSeparatedString( rules );
    rulesList.forEach( rule -> {
      if ( !aggregatedRulesList.contains( rule ) ) {
        aggregatedRulesList.add( rule );
      }
    } );
    // An empty result gives an empty string rather than a lone separator.
    return aggregatedRulesList.isEmpty() ? "" : String.join( ",", aggregatedRulesList );
  }

  /**
   * Returns the rules map using the corresponding key.
   *
   * @param ruleKeys the SonarQube rules to be included on the request
   * @param wsClient the SonarQube ws client
   * @return a map containing the SonarQube rules information
   */
  public static Map<String, SonarRule> getRulesMap( List<String> ruleKeys, WsClient wsClient ) {
    Map<String, SonarRule> rules = new HashMap<>();
    // A null or empty key list returns an empty map with no request made.
    if ( !ParamUtils.listHasValue( ruleKeys ) ) {
      return rules;
    }
    boolean isSonarCloud = SonarQubeURLManager.isSonarCloud( wsClient.wsConnector().baseUrl() );
    // SonarCloud rules are fetched through batched search calls; any other server is queried one
    // rule per key.
    if ( isSonarCloud ) {
      return getSonarCloudRules( wsClient, ruleKeys );
    }
    SonarQubeRuleManager sonarQubeRuleManager = SonarQubeManagerFactory.createSonarQubeRuleManager( wsClient );
    for ( String ruleKey : ruleKeys ) {
      try {
        SonarRule rule = sonarQubeRuleManager.getSonarRule( ruleKey );
        rules.put( ruleKey, rule );
      } catch ( SonarQubeException e ) {
        LOGGER.error( "Error getting rule with key ({}), reason -> {}", ruleKey, e.getMessage() );
        LOGGER.debug( "Error getting rule with key ({})", ruleKey, e );
      }
    }
    return rules;
  }

  /**
   * Returns a map with the hotspot ids to review per rule.
   *
   * @param projectKey  the SonarQube project key to search the hotspots per rule
   * @param branch      , project branch
   * @param pullRequest , project pull request
   * @param wsClient    the SonarQube ws client
   * @return a map with the hotspot ids per rule
   */
  public static Map<String, List<String>> getTotalHotspotsByRule( String projectKey, String branch, String pullRequest, WsClient wsClient ) {
    return SonarQubeManagerFactory.createSonarQubeHotspotManager( wsClient ).getSecurityHotspotsIdsByRule( projectKey, branch, pullRequest, SonarQubeHotspotStatus.TO_REVIEW );
  }

  /**
   * Returns the issues grouped by severity.
   *
   * @param projectKey  , the SonarQube project key to search the total issues
   * @param branch      , project branch
   * @param pullRequest , project pull request
   * @param wsClient    , the SonarQube ws client
   * @param userLocale  , the user locale
   * @return the issues for each severity
   */
  public static Map<String, Map<String, Long>> getIssuesBySeverityMap( String projectKey, String branch, String pullRequest, WsClient wsClient, Locale userLocale ) {
    Map<String, Map<String, Long>> issuesBySeverityMap = new HashMap<>();
    // All five severities are always present as keys, even when a lookup fails.
    issuesBySeverityMap.put( "BLOCKER", getIssuesForSeverity( projectKey, branch, pullRequest, "BLOCKER", wsClient, userLocale ) );
    issuesBySeverityMap.put( "CRITICAL", getIssuesForSeverity( projectKey, branch, pullRequest, "CRITICAL", wsClient, userLocale ) );
    issuesBySeverityMap.put( "MAJOR", getIssuesForSeverity( projectKey, branch, pullRequest, "MAJOR", wsClient, userLocale ) );
    issuesBySeverityMap.put( "MINOR", getIssuesForSeverity( projectKey, branch, pullRequest, "MINOR", wsClient, userLocale ) );
    issuesBySeverityMap.put( "INFO", getIssuesForSeverity( projectKey, branch, pullRequest, "INFO", wsClient, userLocale ) );
    return issuesBySeverityMap;
  }

  public static Map<String, Map<String, Long>> getIssuesBySeverityMap( String projectKey, String branch, WsClient wsClient, Locale userLocale ) {
    return getIssuesBySeverityMap( projectKey, branch, null, wsClient, userLocale );
  }

  /**
   * Returns the list of issues for the specified severity.
   *
   * @param projectKey  , the SonarQube project key to search the total issues
   * @param branch      , project branch
   * @param pullRequest , project pull request
   * @param severity    , the severity to check the issues
   * @param wsClient    , the SonarQube ws client
   * @param userLocale  , the user locale
   * @return the list of issues
   */
  private static Map<String, Long> getIssuesForSeverity( String projectKey, String branch, String pullRequest, String severity, WsClient wsClient, Locale userLocale ) {
    Map<String, Long> issuesBySeverityMap = new HashMap<>();
    try {
      // On failure, this severity maps to an empty map instead of failing the whole breakdown.
      issuesBySeverityMap.putAll(
        SonarQubeManagerFactory.createSonarQubeIssueManager( wsClient, userLocale ).getIssuesForSeverity( Collections.singletonList( projectKey ), Collections.emptyList(), severity, branch,
          pullRequest ) );
    } catch ( SonarQubeException e ) {
      LOGGER.error( "Error getting issues for severity ({}) for project key ({}) and branch ({}), reason -> {}", severity, projectKey, branch, e.getMessage() );
      LOGGER.debug( "Error getting issues for severity ({}) for project key ({}) and branch ({})", severity, projectKey, branch, e );
    }
    return issuesBySeverityMap;
  }

  /**
   * Returns a map with the measures from the given project key and metrics.
   *
   * @param projectKey  , the SonarQube project key to search the measures
   * @param branch      , the SonarQube branch to search the measures
   * @param pullRequest , the SonarQube pull Request to search the measures
   * @param wsClient    , the SonarQube ws client
   * @param userLocale  , the user locale
   * @return the project measures by metric key
   */
  public static Map<String, String> getProjectMeasuresMap( String projectKey, String branch, String pullRequest, WsClient wsClient, Locale userLocale ) {
    List<String> metricKeys = SecurityConstants.METRIC_KEYS;
    Map<String, String> projectMeasures = new HashMap<>();
    try {
      // On failure the returned map is empty and callers see no metrics.
      projectMeasures.putAll( SonarQubeManagerFactory.createSonarQubeMeasureManager( wsClient, userLocale ).getMeasuresMap( projectKey, branch, pullRequest, metricKeys ) );
    } catch ( SonarQubeException e ) {
      LOGGER.error( "Error getting project measures for project key ({}), branch ({}), pull request ({}) and metrics ({}), reason -> {}", projectKey, branch, pullRequest, metricKeys,
        e.getMessage() );
      LOGGER.debug( "Error getting project measures for project key ({}), branch ({}), pull request ({})  and metrics ({})", projectKey, branch, pullRequest, metricKeys, e );
    }
    return projectMeasures;
  }

  public static Map<String, String> getProjectMeasuresMap( String projectKey, String branch, WsClient wsClient, Locale userLocale ) {
    return getProjectMeasuresMap( projectKey, branch, null, wsClient, userLocale );
  }

  /**
   * Retrieves the worst rating from two ratings (A-E).
   *
   * @param firstRating  , the first rating to check
   * @param secondRating , the second rating to check
   * @return the worst rating between both
   */
  public static String getWorstRating( String firstRating, String secondRating ) {
    String worst;
    // Ratings outside A-E are ignored. Two unknown values give A.
    if ( "E".equals( firstRating ) || "E".equals( secondRating ) ) {
      worst = "E";
    } else if ( "D".equals( firstRating ) || "D".equals( secondRating ) ) {
      worst = "D";
    } else if ( "C".equals( firstRating ) || "C".equals( secondRating ) ) {
      worst = "C";
    } else if ( "B".equals( firstRating ) || "B".equals( secondRating ) ) {
      worst = "B";
    } else {
      worst = "A";
    }
    return worst;
  }

  /**
   * Retrieves the risk severity based on the severity weights.
   *
   * @param riskFactor , the risk factor to check
   * @return the severity
   */
  public static String getRiskFactorSeverity( double riskFactor ) {
    // Ranges by weight: [0,1) is INFO, [1,3) is MINOR, [3,5) is MAJOR, and [5,10) is CRITICAL.
    // Values of 10 or more, and negative values, fall through to BLOCKER.
    if ( riskFactor >= 0 && riskFactor < getSeverityWeights().get( SecurityConstants.SEVERITY_APPRECIABLE ) ) {
      return "INFO";
    } else if ( riskFactor >= getSeverityWeights().get( SecurityConstants.SEVERITY_APPRECIABLE ) && riskFactor < getSeverityWeights().get( SecurityConstants.SEVERITY_IMPORTANT ) ) {
      return "MINOR";
    } else if ( riskFactor >= getSeverityWeights().get( SecurityConstants.SEVERITY_IMPORTANT ) && riskFactor < getSeverityWeights().get( SecurityConstants.SEVERITY_SERIOUS ) ) {
      return "MAJOR";
    } else if ( riskFactor >= getSeverityWeights().get( SecurityConstants.SEVERITY_SERIOUS ) && riskFactor < getSeverityWeights().get( SecurityConstants.SEVERITY_SEVERE ) ) {
      return "CRITICAL";
    } else {
      return "BLOCKER";
    }
  }


  /**
   * Retrieves the SonarQube issues list associated with the given CWE.
   *
   * @param issuesByCweMap , the SonarQube issues map by CWE
   * @param supportedCwe   , the CWE to check
   * @return the list of SonarQube issues
   */
  public static List<Issues.Issue> getIssueListByCweMap( Map<String, List<Issues.Issue>> issuesByCweMap, String supportedCwe ) {
    List<Issues.Issue> issueList;
    // An absent CWE yields a new empty list, never null.
    if ( issuesByCweMap.containsKey( supportedCwe ) ) {
      issueList = issuesByCweMap.get( supportedCwe );
    } else {
      issueList = new ArrayList<>();
    }
    return issueList;
  }

  /**
   * Performs rest call to SonarCloud to retrieve rules.
   *
   * @param wsClient , the SonarQube ws client
   * @param ruleKeys , the rule keys to get rules for
   * @return the SonarQube rules by rule key
   */
  public static Map<String, SonarRule> getSonarCloudRules( WsClient wsClient, List<String> ruleKeys ) {
    Map<String, SonarRule> rules = new HashMap<>();
    // Rule keys are sent in batches of at most 100 so each rule_keys parameter stays bounded. Each
    // batch is paged on its own.
    List<List<String>> rulesPartition = Lists.partition( ruleKeys, SONARCLOUD_PAGE_SIZE_PARAM );
    rulesPartition.forEach( ruleKeysList -> {
      List<SonarQubeCustomRequestParam> rulesParams = new ArrayList<>();
      SonarQubeCustomRequestParam ruleKeyParam = new SonarQubeCustomRequestParam();
      ruleKeyParam.setParamKey( "rule_keys" );
      ruleKeyParam.setParamValue( String.join( ",", ruleKeysList ) );
      SonarQubeCustomRequestParam pageSize = new SonarQubeCustomRequestParam();
      pageSize.setParamKey( "ps" );
      pageSize.setParamValue( String.valueOf( SONARCLOUD_PAGE_SIZE_PARAM ) );
      // SonarCloud rule search is scoped to one fixed organization.
      SonarQubeCustomRequestParam organizationParam = ParamsUtils.getOrganizationParam( SecurityConstants.SONARSOURCE_ORGANIZATION );
      rulesParams.add( ruleKeyParam );
      rulesParams.add( pageSize );
      rulesParams.add( organizationParam );
      SonarQubeCustomRequestManager sonarQubeCustomRequestManager = SonarQubeManagerFactory.createSonarQubeCustomRequestManager( wsClient );
      SearchRulesResponse sonarCloudSearchResponse = (SearchRulesResponse) sonarQubeCustomRequestManager.callCustomGetMethodWithSpecificResponseType( RULES_API_SERVICE_NAME,
        RULES_SEARCH_API_METHOD_NAME, rulesParams, SearchRulesResponse.class );
      List<SonarRule> sonarQubeRules = new ArrayList<>( sonarCloudSearchResponse.getRules() );
      if ( sonarCloudSearchResponse.getTotal() > SONARCLOUD_PAGE_SIZE_PARAM ) {
        // Page count is floor(total / ps) + 1. For example, total 250 with ps 100 gives 3 pages.
        // It is capped at 100 requests, and page 1 is already in hand, so the loop starts at 2.
        int pages = (int) Math.floor( (double) sonarCloudSearchResponse.getTotal() / sonarCloudSearchResponse.getPs() ) + 1;
        pages = Math.min( pages, 100 );
        for ( int i = 2; i <= pages; i++ ) {
          List<SonarQubeCustomRequestParam> pageParams = new ArrayList<>();
          pageParams.add( ruleKeyParam );
          pageParams.add( pageSize );
          pageParams.add( organizationParam );
          SonarQubeCustomRequestParam page = new SonarQubeCustomRequestParam();
          page.setParamKey( "p" );
          page.setParamValue( String.valueOf( i ) );
          pageParams.add( page );
          sonarCloudSearchResponse = (SearchRulesResponse) sonarQubeCustomRequestManager.callCustomGetMethodWithSpecificResponseType( RULES_API_SERVICE_NAME, RULES_SEARCH_API_METHOD_NAME,
            pageParams, SearchRulesResponse.class );
          sonarQubeRules.addAll( sonarCloudSearchResponse.getRules() );
        }
      }
      // A rule key returned by more than one batch or page keeps the last SonarRule seen.
      for ( SonarRule sonarQubeRule : sonarQubeRules ) {
        rules.put( sonarQubeRule.getKey(), sonarQubeRule );
      }
    } );
    return rules;

  }

  /**
   * Checks the issue rating based on ISO5055 ratings.
   *
   * @param issues the issues list to check
   * @return the corresponding rating (A-E)
   */
  public static String computeRatingBySonarQubeIssues( List<? extends Issues.Issue> issues ) {
    // One pass per severity. Severities other than these five are counted nowhere.
    long blockerIssues = issues.stream().filter( issue -> "BLOCKER".equals( issue.getSeverity().name() ) ).count();
    long criticalIssues = issues.stream().filter( issue -> "CRITICAL".equals( issue.getSeverity().name() ) ).count();
    long majorIssues = issues.stream().filter( issue -> "MAJOR".equals( issue.getSeverity().name() ) ).count();
    long minorIssues = issues.stream().filter( issue -> "MINOR".equals( issue.getSeverity().name() ) ).count();
    long infoIssues = issues.stream().filter( issue -> "INFO".equals( issue.getSeverity().name() ) ).count();
    Map<String, Long> severitiesMapCount = new HashMap<>();
    severitiesMapCount.put( "BLOCKER", blockerIssues );
    severitiesMapCount.put( "CRITICAL", criticalIssues );
    severitiesMapCount.put( "MAJOR", majorIssues );
    severitiesMapCount.put( "MINOR", minorIssues );
    severitiesMapCount.put( "INFO", infoIssues );
    return getRatingByIssuesSeverity( severitiesMapCount );
  }

  /**
   * Checks the issue rating based on ISO5055 ratings.
   *
   * @param issuesBySeverity the severity map with the issues
   * @return the corresponding rating (A-E)
   */
  public static String getRatingByIssuesSeverity( Map<String, Long> issuesBySeverity ) {
    // Missing severities count as zero. Info is not used in the rating.
    Long blocker = issuesBySeverity.getOrDefault( "BLOCKER", 0L );
    Long critical = issuesBySeverity.getOrDefault( "CRITICAL", 0L );
    Long major = issuesBySeverity.getOrDefault( "MAJOR", 0L );
    Long minor = issuesBySeverity.getOrDefault( "MINOR", 0L );
    return getRating( blocker, critical, major, minor );
  }

  /**
   * Returns all the Security hotspots for the given project.
   *
   * @param projectKey       , the SonarQube project key to get the security hotspots
   * @param branch           , the SonarQube branch to get the security hotspots
   * @param wsClient         , the SonarQube ws client
   * @param userLocale       the user locale to send requests
   * @return the Security hotspots grouped by rule key
   */
  public static Map<String, List<String>> getHotspotsByRuleMap( String projectKey, String branch, WsClient wsClient, Locale userLocale ) {
    Map<String, List<String>> hotspotsByRule = new HashMap<>();
    SonarQubeHotspotManager sonarQubeHotspotManager = SonarQubeManagerFactory.createSonarQubeHotspotManager( wsClient );
    SonarQubeProjectManager sonarQubeProjectManager = SonarQubeManagerFactory.createSonarQubeProjectManager( wsClient, userLocale );
    LOGGER.debug( "Getting SonarQube/SonarCloud project keys..." );
    // Apps or portfolios expand to their project keys. NOT_FOUND entries are dropped before
    // querying hotspots.
    List<String> projectKeysList = new ArrayList<>( sonarQubeProjectManager.getResourcesIdForAppsOrPortfolios( projectKey ) );
    projectKeysList.removeIf( key -> key.equals( "NOT_FOUND" ) );
    LOGGER.debug( "SonarQube/SonarCloud keys ({}) obtained...", projectKeysList.size() );
    // putAll means a rule key found in several projects keeps only the last project's hotspot id
    // list.
    projectKeysList.forEach( key -> hotspotsByRule.putAll( getHotspotsByRuleMap( key, branch, sonarQubeHotspotManager ) ) );
    LOGGER.debug( "Hotspots obtained successfully, return map..." );
    return hotspotsByRule;
  }

  /**
   * Returns all the Security hotspots for the given project.
   *
   * @param projectKey       , the SonarQube project key to get the security hotspots
   * @param branch           , the SonarQube branch to get the security hotspots
   * @param pullRequest           , the SonarQube pull request to get the security hotspots
   * @param wsClient         , the SonarQube ws client
   * @param userLocale       the user locale to send requests
   * @return the Security hotspots grouped by rule key
   */
  public static Map<String, List<String>> getHotspotsByRuleMap( String projectKey, String branch, String pullRequest, WsClient wsClient, Locale userLocale ) {
    Map<String, List<String>> hotspotsByRule = new HashMap<>();
    SonarQubeHotspotManager sonarQubeHotspotManager = SonarQubeManagerFactory.createSonarQubeHotspotManager( wsClient );
    SonarQubeProjectManager sonarQubeProjectManager = SonarQubeManagerFactory.createSonarQubeProjectManager( wsClient, userLocale );
    LOGGER.debug( "Getting SonarQube/SonarCloud project keys..." );
    List<String> projectKeysList = new ArrayList<>( sonarQubeProjectManager.getResourcesIdForAppsOrPortfolios( projectKey ) );
    projectKeysList.removeIf( key -> key.equals( "NOT_FOUND" ) );
    LOGGER.debug( "SonarQube/SonarCloud keys ({}) obtained...", projectKeysList.size() );
    // Same expansion and last-wins merge as the overload without a pull request.
    projectKeysList.forEach( key -> hotspotsByRule.putAll( getHotspotsByRuleMap( key, branch, pullRequest, sonarQubeHotspotManager ) ) );
    LOGGER.debug( "Hotspots obtained successfully, return map..." );
    return hotspotsByRule;
  }

  /**
   * Returns a list of SonarQube issues filtered by the given SonarQube rules.
   *
   * @param resource   , the SonarQube resource to search the issues
   * @param branchName , project branch
   * @param wsClient   ,the SonarQube ws client
   * @param ruleList   , the SonarQube rules to filter the issues
   * @return a list of SonarQube issues
   */
  public static List<Issues.Issue> searchSonarQubeIssuesByRule( String resource, String branchName, WsClient wsClient, List<SonarRule> ruleList ) {
    return searchSonarQubeIssuesByRule( resource, branchName, null, wsClient, ruleList );
  }

  /**
   * Returns a list of SonarQube issues filtered by the given SonarQube rules.
   *
   * @param resource   , the SonarQube resource to search the issues
   * @param branchName , project branch
   * @param pullRequest , project pull request
   * @param wsClient   ,the SonarQube ws client
   * @param ruleList   , the SonarQube rules to filter the issues
   * @return a list of SonarQube issues
   */
  public static List<Issues.Issue> searchSonarQubeIssuesByRule( String resource, String branchName, String pullRequest, WsClient wsClient, List<SonarRule> ruleList ) {
    // An empty rule list returns at once without any request.
    if ( ruleList.isEmpty() ) {
      return new ArrayList<>();
    }
    List<Issues.Issue> sonarQubeIssues = new ArrayList<>();
    List<String> ruleKeys = new ArrayList<>();
    List<String> ruleWithDot = new ArrayList<>();
    ruleList.forEach( rule -> {
      if ( rule.getKey().contains( "." ) ) {
        ruleWithDot.add( rule.getKey() );
      } else {
        ruleKeys.add( rule.getKey() );
      }
    } );
    try {
      // Plain rule keys go out in batches of 100, and each batch is paged separately. All batches
      // share one issuesKeys list to deduplicate.
      List<List<String>> rulesPartition = Lists.partition( ruleKeys, SONARCLOUD_PAGE_SIZE_PARAM );
      List<String> issuesKeys = new ArrayList<>();
      rulesPartition.forEach( ruleKeysList -> {
        SearchRequest searchRequest = createSearchIssuesRequestByRule( resource, branchName, pullRequest, ruleKeysList, 1 );
        Issues.SearchWsResponse response = wsClient.issues().search( searchRequest );
        sonarQubeIssues.addAll( getIssueListByResponse( issuesKeys, response ) );
        sonarQubeIssues.addAll( getPaginatedIssuesByResponse( resource, branchName, pullRequest, wsClient, ruleKeysList, issuesKeys, response ) );
      } );
      // Rule keys containing a dot are queried in a separate request, with the same branch or
      // pull request.
      if ( !ruleWithDot.isEmpty() ) {
        LOGGER.debug( "Rules with dots detected, searching issues by rule with dots {}", ruleWithDot );
        SearchRequest searchRequest = createSearchIssuesRequestByRule( resource, branchName, pullRequest, ruleWithDot, 1 );
        Issues.SearchWsResponse response = wsClient.issues().search( searchRequest );
        sonarQubeIssues.addAll( getIssueListByResponse( issuesKeys, response ) );
        sonarQubeIssues.addAll( getPaginatedIssuesByResponse( resource, branchName, pullRequest, wsClient, ruleWithDot, issuesKeys, response ) );
      }
    } catch ( Exception e ) {
      LOGGER.error( "Error searching issues by rules for project ({}), branch ({}) and rules ({}). Reason -> {}", resource, branchName, ruleKeys, e.getMessage() );
      LOGGER.debug( "Error searching issues by rules for project ({}), branch ({}) and rules ({})", resource, branchName, ruleKeys, e );
    }
    return sonarQubeIssues;
  }

  private static List<Issues.Issue> getPaginatedIssuesByResponse( String resource, String branchName, String pullRequest, WsClient wsClient, List<String> ruleKeys, List<String> issuesKeys,
    Issues.SearchWsResponse response ) {
    List<Issues.Issue> sonarQubeIssues = new ArrayList<>();
    if ( response.hasPaging() ) {
      Integer total = response.getPaging().getTotal();
      // Pages of 500, rounded up. For example, 1201 issues gives 3 pages. Page 1 came from the
      // caller, so only pages 2 onwards are requested here.
      Double pages = Math.ceil( total / 500.0 );
      LOGGER.debug( "Total issues found: {}", total );
      LOGGER.debug( "Page size:            500" );
      LOGGER.debug( "Total pages {}", pages );
      for ( int i = 2; i <= pages; i++ ) {
        LOGGER.debug( "Request page {} for {}", i, pages );
        SearchRequest searchRequest = createSearchIssuesRequestByRule( resource, branchName, pullRequest, ruleKeys, i );
        response = wsClient.issues().search( searchRequest );
        // issuesKeys is shared across every page and batch, so an issue returned twice is kept
        // only once.
        sonarQubeIssues.addAll( getIssueListByResponse( issuesKeys, response ) );
      }
    }
    return sonarQubeIssues;
  }

  /**
   * Returns all the SonarQube rules.
   *
   * @param sonarQubeSecurityCacheProperties , the security cache properties
   * @param wsClient                         , the SonarQube webservice client
   * @return the list of SonarQube rules
   */
  public static List<SonarRule> getAllSonarRules( SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties, WsClient wsClient ) {
    boolean useCache = sonarQubeSecurityCacheProperties != null;
    // A cache hit returns the stored object as-is, with no request made.
    if ( useCache && SonarQubeSecurityCacheManager.getCacheInstance().containsProperty( sonarQubeSecurityCacheProperties.getAllSonarQubeRulesCacheKey() ) ) {
      return (List<SonarRule>) SonarQubeSecurityCacheManager.getCacheInstance().get( sonarQubeSecurityCacheProperties.getAllSonarQubeRulesCacheKey() );
    }
    SonarQubeCustomRequestParam pageSizeParam = new SonarQubeCustomRequestParam();
    pageSizeParam.setParamKey( "ps" );
    pageSizeParam.setParamValue( PAGE_SIZE_PARAM );
    SonarQubeCustomRequestParam pageParam = new SonarQubeCustomRequestParam();
    pageParam.setParamKey( "p" );
    pageParam.setParamValue( "1" );
    List<SonarQubeCustomRequestParam> sonarQubeCustomRequestParams = new ArrayList<>( Arrays.asList( pageSizeParam, pageParam ) );
    if ( SonarQubeURLManager.isSonarCloud( wsClient.wsConnector().baseUrl() ) ) {
      sonarQubeCustomRequestParams.add( ParamsUtils.getOrganizationParam( SecurityConstants.SONARSOURCE_ORGANIZATION ) );
    }
    LOGGER.debug( "Trying to get all the rules, page 1 page size 500" );
    SonarQubeCustomRequestManager sonarQubeCustomRequestManager = SonarQubeManagerFactory.createSonarQubeCustomRequestManager( wsClient );
    SearchRulesResponse searchRulesResponse = (SearchRulesResponse) sonarQubeCustomRequestManager.callCustomGetMethodWithSpecificResponseType( RULES_API_SERVICE_NAME,
      RULES_SEARCH_API_METHOD_NAME, sonarQubeCustomRequestParams, SearchRulesResponse.class );
    LOGGER.debug( "Obtained first page of rules..." );
    List<SonarRule> ruleList = new ArrayList<>( searchRulesResponse.getRules() );
    // Total pages is total / ps rounded up. For example, total 1230 with ps 500 gives 3. Pages 2
    // to totalPages are fetched below.
    int totalPages = (int) Math.ceil( (double) searchRulesResponse.getTotal() / searchRulesResponse.getPs() );
    LOGGER.debug( "Total rule pages ( {} )", totalPages );
    boolean isHttpConnector = wsClient.wsConnector() instanceof HttpConnector;
    // Only an HttpConnector gets concurrent page requests; any other connector is paged one
    // request at a time.
    if ( isHttpConnector ) {
      List<CompletableFuture<SearchRulesResponse>> futures = new ArrayList<>();
      for ( int i = 2; i <= totalPages; i++ ) {
        int page = i;
        // Each page request runs on the common fork-join pool. page is copied into a local so the
        // lambda captures a fixed value.
        CompletableFuture<SearchRulesResponse> p = CompletableFuture.supplyAsync( () -> {
          SonarQubeCustomRequestParam newPageParam = new SonarQubeCustomRequestParam();
          newPageParam.setParamKey( "p" );
          newPageParam.setParamValue( String.valueOf( page ) );
          List<SonarQubeCustomRequestParam> newParams = new ArrayList<>( Arrays.asList( pageSizeParam, newPageParam ) );
          if ( SonarQubeURLManager.isSonarCloud( wsClient.wsConnector().baseUrl() ) ) {
            newParams.add( ParamsUtils.getOrganizationParam( SecurityConstants.SONARSOURCE_ORGANIZATION ) );
          }
          LOGGER.debug( "Trying to get page ( {} ) of rules response", page );
          return (SearchRulesResponse) sonarQubeCustomRequestManager.callCustomGetMethodWithSpecificResponseType( RULES_API_SERVICE_NAME, RULES_SEARCH_API_METHOD_NAME, newParams,
            SearchRulesResponse.class );
        } );
        futures.add( p );
      }
      for ( CompletableFuture<SearchRulesResponse> future : futures ) {
        try {
          // A 300 ms pause precedes each result read, and results are appended in page order
          // regardless of completion order.
          Thread.sleep( 300L );
          SearchRulesResponse response = future.get();
          ruleList.addAll( response.getRules() );
        } catch ( InterruptedException e ) {
          LOGGER.error( "Error retrieving rules from SonarQube", e );
          Thread.currentThread().interrupt();
        } catch ( ExecutionException e ) {
          LOGGER.error( "Error retrieving rules from SonarQube", e );
        }
      }
    } else {
      for ( int i = 2; i <= totalPages; i++ ) {
        SonarQubeCustomRequestParam newPageParam = new SonarQubeCustomRequestParam();
        newPageParam.setParamKey( "p" );
        newPageParam.setParamValue( String.valueOf( i ) );
        List<SonarQubeCustomRequestParam> newParams = new ArrayList<>( Arrays.asList( pageSizeParam, newPageParam ) );
        if ( SonarQubeURLManager.isSonarCloud( wsClient.wsConnector().baseUrl() ) ) {
          newParams.add( ParamsUtils.getOrganizationParam( SecurityConstants.SONARSOURCE_ORGANIZATION ) );
        }
        SearchRulesResponse paginatedResponse = (SearchRulesResponse) sonarQubeCustomRequestManager.callCustomGetMethodWithSpecificResponseType( RULES_API_SERVICE_NAME,
          RULES_SEARCH_API_METHOD_NAME, newParams, SearchRulesResponse.class );
        ruleList.addAll( paginatedResponse.getRules() );
      }
    }

    // The rule list is cached only when cache properties were given. A later call with the same
    // key returns the cached list without any request.
    if ( useCache ) {
      SonarQubeSecurityCacheManager.getCacheInstance().add( sonarQubeSecurityCacheProperties.getAllSonarQubeRulesCacheKey(), ruleList );
    }
    return ruleList;
  }

  /**
   * Returns the data necessary to create the ISO5055 and ASVS reports.
   *
   * @param sonarQubeSecurityCacheProperties , the security cache properties
   * @param wsClient                         , the SonarQube webservice client
   * @param securityStandardType             , the security standard selected to generate the report
   * @return the SonarQube security parameters required to fill the report.
   */
  public static SonarQubeSecurityParams getSonarQubeSecurityParams( SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties, WsClient wsClient,
    SecurityStandardType securityStandardType ) {
    boolean useCache = sonarQubeSecurityCacheProperties != null;
    SonarQubeSecurityParams sonarQubeSecurityParams = new SonarQubeSecurityParams();
    List<SonarRule> ruleList = getAllSonarRules( sonarQubeSecurityCacheProperties, wsClient );
    sonarQubeSecurityParams.setRuleList( ruleList );
    Map<String, List<SonarRule>> issuesRuleByCweMap = new TreeMap<>();
    ruleList.forEach( rule -> issuesRuleByCweMap.putAll( CweUtils.getCweIdsByIssuesRule( issuesRuleByCweMap, rule ) ) );
    sonarQubeSecurityParams.setIssuesRuleByCweMap( issuesRuleByCweMap );
    Map<String, List<SonarRule>> hotspotsRuleByCweMap = new TreeMap<>();
    ruleList.forEach( rule -> hotspotsRuleByCweMap.putAll( CweUtils.getCweIdsByHotspotsRule( hotspotsRuleByCweMap, rule ) ) );
    sonarQubeSecurityParams.setHotspotsRuleByCweMap( hotspotsRuleByCweMap );
    Map<String, List<SonarRule>> rulesByCweMap = new HashMap<>( issuesRuleByCweMap );
    // Keys present in both maps end up with the issue rules followed by the hotspot rules. Each
    // entry is copied into a new ArrayList, so the source maps' lists are not modified.
    rulesByCweMap.putAll(
      Stream.of( issuesRuleByCweMap, hotspotsRuleByCweMap ).flatMap( map -> map.entrySet().stream() ).collect( Collectors.toMap( Map.Entry::getKey, e -> new ArrayList<>( e.getValue() ),
        ( left, right ) -> {
          left.addAll( right );
          return left;
        } ) ) );
    // A standard other than ASVS or ISO 5055 returns params holding only the rule list and the two
    // CWE maps, and nothing else is cached.
    if ( SecurityStandardType.ASVS.equals( securityStandardType ) ) {
      LOGGER.debug( "Getting ASVS no computables cwe codes..." );
      // ASVS codes are computed from the union of issue and hotspot CWE keys.
      List<String> noComputablesCweCodes = ASVSUtils.getNoComputablesCweCodes( sonarQubeSecurityCacheProperties, new ArrayList<>( rulesByCweMap.keySet() ) );
      sonarQubeSecurityParams.setNoComputableCWEList( noComputablesCweCodes );
      LOGGER.debug( "ASVS no computables cwe codes obtained, total not supported codes ({})", noComputablesCweCodes.size() );
      LOGGER.debug( "Getting ASVS supported cwe codes..." );
      List<String> supportedCWEList = ASVSUtils.getSupportedCweCodes( sonarQubeSecurityCacheProperties, new ArrayList<>( rulesByCweMap.keySet() ) );
      sonarQubeSecurityParams.setSupportedCWEList( supportedCWEList );
      LOGGER.debug( "ASVS supported cwe codes obtained, total supported codes ({})", supportedCWEList.size() );
      if ( useCache ) {
        SonarQubeSecurityCacheManager.getCacheInstance().add( sonarQubeSecurityCacheProperties.getAsvsSonarQubeParamsCacheKey(), sonarQubeSecurityParams );
        SonarQubeSecurityCacheManager.getCacheInstance().add( sonarQubeSecurityCacheProperties.getAsvsRulesSupportedCacheKey(), rulesByCweMap );
      }
    } else if ( SecurityStandardType.ISO_5055.equals( securityStandardType ) ) {
      // For ISO 5055, the not-computable codes use only the issue CWE keys, while the supported
      // codes below use the union.
      List<String> notSupportedCWEList = ISO5055Utils.getISO5055NotComputablesCweCodes( sonarQubeSecurityCacheProperties, new ArrayList<>( issuesRuleByCweMap.keySet() ) );
      LOGGER.debug( "Not supported CWE obtained, instance has {} not supported CWE", notSupportedCWEList.size() );
      sonarQubeSecurityParams.setNoComputableCWEList( notSupportedCWEList );
      // WE GET THE SUPPORTED CWE FROM CWE LIST KEYSET
      List<String> supportedCWEList = ISO5055Utils.getISO5055SupportedCweCodes( sonarQubeSecurityCacheProperties, new ArrayList<>( rulesByCweMap.keySet() ) );
      LOGGER.debug( "Supported CWE obtained, instance has {} supported CWE", supportedCWEList.size() );
      sonarQubeSecurityParams.setSupportedCWEList( supportedCWEList );
      if ( useCache ) {
        SonarQubeSecurityCacheManager.getCacheInstance().add( sonarQubeSecurityCacheProperties.getIso5055SonarQubeParamsCacheKey(), sonarQubeSecurityParams );
        SonarQubeSecurityCacheManager.getCacheInstance().add( sonarQubeSecurityCacheProperties.getIso5055RulesSupportedByCweCacheKey(), rulesByCweMap );
      }
    }
    return sonarQubeSecurityParams;
  }


  /**
   * Returns the list of security Hotspots associated to the received CWE id and set their key with the given keys list.
   *
   * @param hotspotsByRule      , the security hotspots grouped by rule key
   * @param hotspotsRuleByCweMap , the SonarQube rules grouped by CWE id from Hotspots
   * @param hotspotsKeys        , the list of keys that will be associated with the security Hotspots
   * @param cweCode             , the CWE id, or comma-joined ids, to check the security hotspots
   * @return the list of SecurityIssue associated to the CWE id
   */
  protected static List<SecurityIssue> getSecurityHotspotsListByCwe( Map<String, List<String>> hotspotsByRule, Map<String, List<SonarRule>> hotspotsRuleByCweMap, List<String> hotspotsKeys,
    String cweCode ) {
    List<SecurityIssue> requirementHotspotsList = new ArrayList<>();
    Map<String, SecurityIssue> requirementHotspotMap = new HashMap<>();
    // hotspotsKeys restricts the result to those ids. Each matching id increments the count of its
    // rule's single SecurityIssue.
    List<SonarRule> hotspotRules = ParamUtils.getListFromCommaSeparatedString( cweCode ).stream()
      .flatMap( code -> hotspotsRuleByCweMap.getOrDefault( code, new ArrayList<>() ).stream() ).distinct().collect( Collectors.toList() );
    hotspotRules.forEach( rule -> hotspotsByRule.forEach( ( ruleKey, hotspotsKeysList ) -> {
      if ( rule.getKey().equals( ruleKey ) ) {
        hotspotsKeys.forEach( key -> {
          if ( hotspotsKeysList.contains( key ) ) {
            // One SecurityIssue per rule key is reused, so ids accumulate comma-joined into both
            // key and hotspotsIds.
            SecurityIssue securityIssue = requirementHotspotMap.getOrDefault( ruleKey, new SecurityIssue() );
            StringBuilder hotspotKey = new StringBuilder( securityIssue.getKey() ).append( "," ).append( key );
            securityIssue.setRuleType( rule.getType() );
            securityIssue.setKey( hotspotKey.toString() );
            securityIssue.setRuleKey( rule.getKey() );
            securityIssue.setCount( securityIssue.getCount() + 1 );
            securityIssue.setHotspotsIds( hotspotKey.toString() );
            securityIssue.setRuleLanguage( rule.getLangName() );
            securityIssue.setRuleName( rule.getName() );
            securityIssue.setSeverity( rule.getSeverity() );
            // The issue is listed once, on its first match. Later matches mutate the same object,
            // so the list reflects them too.
            if ( !requirementHotspotMap.containsKey( ruleKey ) ) {
              // WE ADD THE SECURITY ISSUE TO THE LIST ONLY IF IT NOT EXISTS
              requirementHotspotsList.add( securityIssue );
            }
            requirementHotspotMap.put( ruleKey, securityIssue );
          }
        } );
      }
    } ) );
    return SecurityUtils.sortSecurityIssueBySeverityAndCount( requirementHotspotsList );
  }


  /**
   * Returns a list with the CWE SecurityIssues from the received list of issues associated with issues rules by CWE code.
   *
   * @param issuesRuleByCweMap , the SonarQube rules grouped by CWE id
   * @param requirementIssues  , the SonarQube issues list
   * @param cweCode            , the CWE code, or comma-joined codes, to search the SonarQube rules associated to the current requirement
   * @return the list of SecurityIssue for the current requirement.
   */
  protected static List<SecurityIssue> getSecurityIssueListByCWE( Map<String, List<SonarRule>> issuesRuleByCweMap, List<Issues.Issue> requirementIssues, String cweCode ) {
    List<SecurityIssue> requirementIssueList = new ArrayList<>();
    Map<String, SecurityIssue> requirementIssueMap = new HashMap<>();
    List<SonarRule> issuesRules = ParamUtils.getListFromCommaSeparatedString( cweCode ).stream()
      .flatMap( code -> issuesRuleByCweMap.getOrDefault( code, new ArrayList<>() ).stream() ).distinct().collect( Collectors.toList() );
    issuesRules.forEach( rule -> requirementIssues.forEach( issue -> {
      if ( rule.getKey().equals( issue.getRule() ) ) {
        // Issues are aggregated per rule. The severity is taken from the most recently matched
        // issue, not from the rule.
        SecurityIssue securityIssue = requirementIssueMap.getOrDefault( issue.getRule(), new SecurityIssue() );
        securityIssue.setRuleType( rule.getType() );
        // Each matching issue key is appended with a comma to the accumulated key.
        securityIssue.setKey( securityIssue.getKey() + "," + issue.getKey() );
        securityIssue.setRuleKey( rule.getKey() );
        securityIssue.setCount( securityIssue.getCount() + 1 );
        securityIssue.setRuleLanguage( rule.getLangName() );
        securityIssue.setRuleName( rule.getName() );
        securityIssue.setSeverity( issue.getSeverity().name() );
        if ( !requirementIssueMap.containsKey( rule.getKey() ) ) {
          // WE ADD THE SECURITY ISSUE TO THE LIST ONLY IF IT NOT EXISTS
          requirementIssueList.add( securityIssue );
        }
        requirementIssueMap.put( rule.getKey(), securityIssue );
      }
    } ) );
    return SecurityUtils.sortSecurityIssueBySeverityAndCount( requirementIssueList );
  }

  /**
   * Returns map all the Security Hotspots for the given project.
   *
   * @param projectKey       , the SonarQube project key to get the security hotspots
   * @param branch           , the SonarQube branch to get the security hotspots
   * @param sonarQubeHotspotManager , the SonarQubeHotspotManager to get the security hotspots data
   * @return the Security Hotspots grouped by rule key
   */
  private static Map<String, List<String>> getHotspotsByRuleMap( String projectKey, String branch, SonarQubeHotspotManager sonarQubeHotspotManager ) {
    LOGGER.debug( "Getting hotspots for project ({})", projectKey );
    Map<String, List<String>> securityHotspotsIdsByRule = sonarQubeHotspotManager.getSecurityHotspotsIdsByRule( projectKey, branch, SonarQubeHotspotStatus.TO_REVIEW );
    // Copied into a new HashMap so callers can merge into it.
    return new HashMap<>( securityHotspotsIdsByRule );
  }

  /**
   * Returns map all the Security Hotspots for the given project.
   *
   * @param projectKey       , the SonarQube project key to get the security hotspots
   * @param branch           , the SonarQube branch to get the security hotspots
   * @param pullRequest           , the SonarQube pull request to get the security hotspots
   * @param sonarQubeHotspotManager , the SonarQubeHotspotManager to get the security hotspots data
   * @return the Security Hotspots grouped by rule key
   */
  private static Map<String, List<String>> getHotspotsByRuleMap( String projectKey, String branch, String pullRequest, SonarQubeHotspotManager sonarQubeHotspotManager ) {
    LOGGER.debug( "Getting hotspots for project ({})", projectKey );
    Map<String, List<String>> securityHotspotsIdsByRule = sonarQubeHotspotManager.getSecurityHotspotsIdsByRule( projectKey, branch, pullRequest, SonarQubeHotspotStatus.TO_REVIEW );
    return new HashMap<>( securityHotspotsIdsByRule );
  }

  /**
   * Returns a list of SonarQube issues generated by the given SearchResponse.
   *
   * @param issuesKeys , a list of issues already added to sonarQubeIssues
   * @param response   , the SearchResponse containing all the SonarQube issues
   * @return a list of SonarQube issues
   */
  private static List<Issues.Issue> getIssueListByResponse( List<String> issuesKeys, Issues.SearchWsResponse response ) {
    List<Issues.Issue> sonarQubeIssues = new ArrayList<>();
    response.getIssuesList().forEach( issue -> {
      // Keys already seen across earlier pages and batches are skipped, and new keys are recorded
      // for later calls.
      if ( !issuesKeys.contains( issue.getKey() ) ) {
        sonarQubeIssues.add( issue );
        issuesKeys.add( issue.getKey() );
      }
    } );
    return sonarQubeIssues;
  }

  /**
   * Creates the SearchRequest object with the received parameters.
   *
   * @param resource   , the SonarQube resource to search the issues
   * @param branchName , project branch
   * @param pullRequest , project pull request
   * @param ruleKeys   , the list of rules to filter on the SearchRequest
   * @param page       , the number of page to search (SonarQube use pagination to search the issues)
   * @return the SearchRequest object with the received parameters
   */
  private static SearchRequest createSearchIssuesRequestByRule( String resource, String branchName, String pullRequest, List<String> ruleKeys, int page ) {
    SearchRequest searchRequest = new SearchRequest();
    // A null or empty rule list means no rule filter at all.
    if ( ruleKeys != null && !ruleKeys.isEmpty() ) {
      searchRequest.setRules( ruleKeys );
    }
    if ( ParamUtils.hasValue( branchName ) ) {
      searchRequest.setBranch( branchName );
    }
    if ( ParamUtils.hasValue( pullRequest ) ) {
      searchRequest.setPullRequest( pullRequest );
    }
    searchRequest.setComponentKeys( Collections.singletonList( resource ) );
    // Only bugs, vulnerabilities and code smells, unresolved, 500 per page.
    searchRequest.setTypes( Arrays.asList( Common.RuleType.BUG.name(), Common.RuleType.VULNERABILITY.name(), Common.RuleType.CODE_SMELL.name() ) );
    searchRequest.setResolved( FALSE );
    searchRequest.setPs( PAGE_SIZE_PARAM );
    searchRequest.setP( String.valueOf( page ) );
    return searchRequest;
  }

  public static List<String> getCweTop25( String cweYear ) {
    // Any year other than 2019 to 2022, including unknown values, gets the 2023 list. A null year
    // throws from the switch.
    switch ( cweYear ) {
      case CWE_2019:
        return CWE_TOP_25_2019;
      case CWE_2020:
        return CWE_TOP_25_2020;
      case CWE_2021:
        return CWE_TOP_25_2021;
      case CWE_2022:
        return CWE_TOP_25_2022;
      case CWE_2023:
      default:
        return CWE_TOP_25_2023;
    }
  }

  /**
   * Returns the corresponding CWE list
   * @param year the year of the CWE report
   * @param isOnTheCusp true if the list is on the cusp
   * @return the list of CWE ids
   */
  public static List<String> getCweTop( String year, boolean isOnTheCusp ) {
    if ( isOnTheCusp ) {
      return getCweTop25OnTheCusp( year );
    } else {
      return getCweTop25( year );
    }
  }

  /**
   * Returns the CWE TOP 25 on the Cusp, depending on the year
   * @param cweYear the report year
   * @return the list of ids for CWE
   */
  public static List<String> getCweTop25OnTheCusp( String cweYear ) {
    // Unknown or null years fall back to the 2023 list.
    if ( CWE_2019.equals( cweYear ) ) {
      return CWE_TOP_25_ON_THE_CUSP_2019;
    } else if ( CWE_2020.equals( cweYear ) ) {
      return CWE_TOP_25_ON_THE_CUSP_2020;
    } else if ( CWE_2021.equals( cweYear ) ) {
      return CWE_TOP_25_ON_THE_CUSP_2021;
    } else if ( CWE_2022.equals( cweYear ) ) {
      return CWE_TOP_25_ON_THE_CUSP_2022;
    } else {
      return CWE_TOP_25_ON_THE_CUSP_2023;
    }
  }

  /**
   * Returns the worst ratings among the provided ratings
   * @param ratings the ratings list
   * @return the worst rating provided
   */
  public static String getWorstRatingFromRatingList( List<String> ratings ) {
    // An empty list yields A.
    String worst = "A";
    for ( String rating : ratings ) {
      // E is the worst possible rating, so scanning stops at the first one.
      if ( rating.equals( "E" ) ) {
        worst = "E";
        break;
      } else if ( rating.equals( "D" ) ) {
        worst = "D";
      } else if ( rating.equals( "C" ) && !worst.equals( "D" ) ) {
        worst = "C";
      } else if ( rating.equals( "B" ) && !worst.equals( "C" ) && !worst.equals( "D" ) ) {
        worst = "B";
      }
    }
    return worst;
  }

  /**
   * Returns true if the hotspot API endpoint should be used
   * Use hotspot api endpoint: SonarCloud or 8.2 onwards
   * @param wsClient , the SonarQube Client to make api requests
   * @return true if hotspots api endpoint is supported, otherwise will return false
   */
  public static boolean useHotspotApiEndpoint( WsClient wsClient )  {
    try {
      SonarQubeServerManager sonarQubeServerManager = SonarQubeManagerFactory.createSonarQubeServerManager( wsClient );
      String sonarVersion = sonarQubeServerManager.getSonarQubeVersion();
      // A version string shorter than three characters throws IllegalArgumentException, which the
      // SonarQubeException catch below does not handle.
      if ( sonarVersion.length() < 3 ) {
        throw new IllegalArgumentException( "Wrong sonarqube version length (" + sonarVersion + ")" );
      }
      int sonarMajorVersion = SonarQubeServerManager.getMajorVersion( sonarVersion );
      int sonarMinorVersion = SonarQubeServerManager.getMinorVersion( sonarVersion );
      // SonarCloud always uses the hotspot API, whatever version it reports.
      boolean isSonarCloud = wsClient.wsConnector().baseUrl().contains( "sonarcloud.io" );
      // Server version 8.2 or later qualifies, for example 8.2, 8.9 or 9.0. Version 8.1 does not.
      boolean useHotspotApiEndpoint = ( sonarMajorVersion > 8 || ( sonarMajorVersion == 8 && sonarMinorVersion >= 2 ) );
      // TRUE IF SONARCLOUD OR APPLIES
      return isSonarCloud || useHotspotApiEndpoint;
    } catch ( SonarQubeException e ) {
      LOGGER.error( "Error getting SonarQube version to check if use hotspot api, reason -> {}", e.getMessage() );
      LOGGER.debug( "Error getting SonarQube version to check if use hotspot api", e );
      // When the version cannot be read, the hotspot API is not used.
      return false;
    }
  }

  /**
   * Returns a CWE-Top Hotspot Security issues list for all provided cweTop
   * @param sonarQubeProjectList , the SonarQube Project list
   * @param wsClient , the SonarQube Client to make api requests
   * @param cweTopList , CWE Top security code list
   * @return CWE-Top Hotspot Security issues list
   * @throws SonarQubeException an exception will be thrown if an error happens during CWE Hotspots list obtain process
   */
  public static List<SecurityIssue> getCweTopHotspots( List<SonarQubeProject> sonarQubeProjectList, WsClient wsClient, List<String> cweTopList ) throws SonarQubeException {
    List<SecurityIssue> hotspots = new ArrayList<>();
    // One search per CWE id and project. Results are concatenated, then each inner call sorts its
    // own part.
    for ( String cweId : cweTopList ) {
      hotspots.addAll( getHotspotsSecurityIssueList( sonarQubeProjectList, wsClient, cweId, SecurityStandardType.CWE ) );
    }
    return hotspots;
  }

  /**
   * Returns a Hotspot Security issues list
   * @param sonarQubeProjectList , the SonarQube Project list
   * @param wsClient , the SonarQube Client to make api requests
   * @param filter , filter for securityStandard it could be cweID, security standard, etc.
   * @param securityStandardType , Security Standard type
   * @return CWE-Top Hotspot Security issues list
   * @throws SonarQubeException an exception will be thrown if an error happens during Hotspots list obtain process
   */
  public static List<SecurityIssue> getHotspotsSecurityIssueList( List<SonarQubeProject> sonarQubeProjectList, WsClient wsClient,
    String filter, SecurityStandardType securityStandardType ) throws SonarQubeException {
    List<SecurityIssue> hotspots = new ArrayList<>();
    SearchRequest searchRequest;
    LOGGER.debug( "Retrieving hotspots..." );
    for ( SonarQubeProject sonarQubeProject : sonarQubeProjectList ) {
      searchRequest = new SearchRequest();
      searchRequest.setComponentKeys( Collections.singletonList( sonarQubeProject.getKey() ) );
      searchRequest.setTypes( Collections.singletonList( RULE_TYPE_SECURITY_HOTSPOT_PARAM ) );
      searchRequest.setFacets( Collections.singletonList( RULES ) );
      if ( SecurityStandardType.CWE.equals( securityStandardType ) ) {
        // The CWE filter is applied only for the CWE standard. Other standards search all hotspots
        // of the project.
        searchRequest.setCwe( Collections.singletonList( filter ) );
      }
      searchRequest.setResolved( FALSE );
      if ( ParamsUtils.hasValue( sonarQubeProject.getBranchName() ) ) {
        searchRequest.setBranch( sonarQubeProject.getBranchName() );
      }
      Issues.SearchWsResponse response = wsClient.issues().search( searchRequest );
      // Counts come from the rules facet, one SecurityIssue per rule value, and the response's
      // effort total is attached to each.
      hotspots.addAll( getSecurityIssueListByFacetsRule( wsClient, filter, response.getFacets().getFacetsList(), securityStandardType, response.getEffortTotal() ) );
      LOGGER.debug( HOTSPOTS_RETRIEVED_LOG_MESSAGE );
    }
    return SecurityUtils.sortSecurityIssueWithCategoryBySeverityAndCount( hotspots );
  }

  /**
   * Returns a CWE Security Issue list from the Facets Rules
   * @param wsClient , the SonarQube Client to make api requests
   * @param filter , filter for securityStandard it could be cweID, security standard, etc.
   * @param facetsList , values facet
   * @param securityStandardType , Security Standard type
   * @param effortTotal , total effort
   * @return Security Issue list
   * @throws SonarQubeException an exception will be thrown if an error happens during Hotspots list obtain process
   */
  public static List<SecurityIssue> getSecurityIssueListByFacetsRule( WsClient wsClient, String filter, List<Common.Facet> facetsList, SecurityStandardType securityStandardType,
    long effortTotal ) throws SonarQubeException {
    String ruleKey;
    Long ruleCount;
    List<String> categories;
    SecurityIssue securityIssue;
    List<SecurityIssue> securityIssueList = new ArrayList<>();
    for ( Common.Facet facet : facetsList ) {
      if ( RULES.equals( facet.getProperty() ) ) {
        List<Common.FacetValue> values = facet.getValuesList();
        for ( Common.FacetValue value : values ) {
          ruleKey = value.getVal();
          ruleCount = value.getCount();
          LOGGER.debug( "Rule key: {}", ruleKey );
          LOGGER.debug( "Rule count: {}", ruleCount );
          // One rule lookup per facet value; any lookup failure propagates to the caller.
          SonarQubeRuleManager sonarQubeRuleManager = SonarQubeManagerFactory.createSonarQubeRuleManager( wsClient );
          SonarRule rule = sonarQubeRuleManager.getSonarRule( ruleKey );
          securityIssue = getSecurityIssueByRule( ruleKey, ruleCount, rule );
          categories = new ArrayList<>();
          if ( SecurityStandardType.CWE.equals( securityStandardType ) ) {
            // Other standards leave categories empty, so the final category-filtered sort drops
            // those issues.
            categories.add( filter );
          }
          LOGGER.debug( "Categories: {}", categories );
          securityIssue.setCategories( categories );
          securityIssue.setEffortTotal( effortTotal );
          securityIssue.setRuleType( rule.getType() );
          securityIssueList.add( securityIssue );
        }
      }
    }
    return securityIssueList;
  }

  public static SecurityIssue getSecurityIssueByRule( String ruleKey, Long ruleCount, SonarRule rule ) {
    SecurityIssue securityIssue = new SecurityIssue();
    securityIssue.setRuleKey( ruleKey );
    securityIssue.setCount( ruleCount );
    // A null rule yields "-" for name and severity, so the issue is still listed.
    if ( rule != null ) {
      securityIssue.setRuleName( rule.getName() + " (" + rule.getLang() + ")" );
      securityIssue.setSeverity( rule.getSeverity() );
    } else {
      securityIssue.setRuleName( HYPHEN_PARAM );
      securityIssue.setSeverity( HYPHEN_PARAM );
    }
    LOGGER.debug( "Rule name:      {}", securityIssue.getRuleName() );
    LOGGER.debug( "Rule severity:  {}", securityIssue.getSeverity() );
    return securityIssue;
  }

  /**
   * Returns a CWE-Top Hotspot Security issues list for latest version
   * (Only available starting from 8.2+ server version)
   * @param sonarQubeProjectList , the SonarQube Project list
   * @param wsClient , the SonarQube Client to make api requests
   * @param securityStandardType , Security Standard type
   * @param cweTopList , CWE Top security code list
   * @return CWE-Top Hotspot Security issues list
   * @throws SonarQubeException an exception will be thrown if an error happens during CWE Hotspots list obtain process
   */
  public static List<SecurityIssue> getHotspotsForLatestVersion( List<SonarQubeProject> sonarQubeProjectList, WsClient wsClient,
                                                                 SecurityStandardType securityStandardType, List<String> cweTopList ) throws SonarQubeException {
    LOGGER.debug( "Retrieving ({}) hotspots for latest version...", securityStandardType );
    Map<String, Long> hotspotsCounterMap = new HashMap<>();
    Map<String, SonarRule> hotspotsRuleMap = new HashMap<>();
    Map<String, List<String>> hotspotsIdsMap = new HashMap<>();
    List<SecurityIssue> hotspots = new ArrayList<>();
    List<Hotspots.SearchWsResponse.Hotspot> wsHotspots = getHotspotsFromAPI( sonarQubeProjectList, wsClient );
    for ( Hotspots.SearchWsResponse.Hotspot hotspot : wsHotspots ) {
      String hotspotKey = hotspot.getKey();
      ShowRequest showRequest = new ShowRequest();
      showRequest.setHotspot( hotspotKey );
      // One show request per hotspot to learn its rule, so request count grows with the number of
      // hotspots.
      Hotspots.ShowWsResponse showWsResponse = wsClient.hotspots().show( showRequest );
      String ruleKey = showWsResponse.getRule().getKey();
      Long counter = hotspotsCounterMap.getOrDefault( ruleKey, 0L ) + 1;
      // Each rule is fetched once and reused for later hotspots of the same rule.
      SonarRule rule = hotspotsRuleMap.get( ruleKey );
      if ( rule == null ) {
        SonarQubeRuleManager sonarQubeRuleManager = SonarQubeManagerFactory.createSonarQubeRuleManager( wsClient );
        rule = sonarQubeRuleManager.getSonarRule( ruleKey );
        hotspotsRuleMap.put( ruleKey, rule );
      }
      List<String> hotspotsIds = hotspotsIdsMap.getOrDefault( ruleKey, new ArrayList<>() );
      hotspotsIds.add( hotspotKey );
      hotspotsIdsMap.put( ruleKey, hotspotsIds );
      hotspotsCounterMap.put( ruleKey, counter );
    }
    for ( Map.Entry<String, Long> hotspotCountEntry : hotspotsCounterMap.entrySet() ) {
      String ruleKey = hotspotCountEntry.getKey();
      Long ruleCount = hotspotCountEntry.getValue();
      SonarRule rule = hotspotsRuleMap.get( ruleKey );
      SecurityIssue securityIssue = new SecurityIssue();
      securityIssue.setRuleKey( ruleKey );
      securityIssue.setCount( ruleCount );
      securityIssue.setRuleType( rule.getType() );
      securityIssue.setRuleName( rule.getName() + " (" + rule.getLang() + ")" );
      securityIssue.setSeverity( rule.getSeverity() );
      List<String> hotspotIds = hotspotsIdsMap.get( ruleKey );
      securityIssue.setHotspotsIds( String.join( ",", hotspotIds ) );
      // With no matching category the issue is dropped by the final sort.
      List<String> categories = getCategoriesByRule( securityStandardType, rule, cweTopList );
      LOGGER.debug( "{} Hotspot categories: {}", securityStandardType, categories );
      securityIssue.setCategories( categories );
      hotspots.add( securityIssue );
    }
    LOGGER.debug( HOTSPOTS_RETRIEVED_LOG_MESSAGE );
    return SecurityUtils.sortSecurityIssueWithCategoryBySeverityAndCount( hotspots );
  }

  /**
   * Returns a String List of categories based of the selected Security Standard
   * @param securityStandardType , the Security Standard type
   * @param sonarRule , the SonarQubeRule
   * @param cweTopList , CWE Top security code list
   * @return String List of categories
   */
  public static List<String> getCategoriesByRule( SecurityStandardType securityStandardType, SonarRule sonarRule, List<String> cweTopList ) {
    String htmlRule;
    List<String> categories = new ArrayList<>();
    htmlRule = sonarRule.getHtmlDesc();
    if ( SecurityStandardType.CWE.equals( securityStandardType ) ) {
      for ( String tag : sonarRule.getTags() ) {
        LOGGER.debug( "tag: {}", tag );
        // The same HTML description is scanned for every tag containing "cwe". The categories
        // gathered so far prevent adding an id twice.
        categories.addAll( getCweCategoriesByHtmlRule( categories, htmlRule, tag, cweTopList ) );
      }
      for ( String tag : sonarRule.getSysTags() ) {
        LOGGER.debug( "system tag: {}", tag );
        categories.addAll( getCweCategoriesByHtmlRule( categories, htmlRule, tag, cweTopList ) );
      }
    }
    return categories;
  }

  public static List<String> getCweCategoriesByHtmlRule( List<String> categories, String htmlRule, String tag, List<String> cweTopList ) {
    List<String> categoriesResult = new ArrayList<>();
    String id;
    Matcher cweMatcher;
    // The tag only gates the scan; ids always come from the rule's HTML description.
    if ( tag.contains( CWE_PARAM ) ) {
      cweMatcher = CWE_PATTERN.matcher( htmlRule );
      while ( cweMatcher.find() ) {
        // substring(4) drops the "CWE-" prefix, so "CWE-79" becomes "79". Only ids in cweTopList
        // are kept.
        id = cweMatcher.group().substring( 4 );
        if ( !categories.contains( id ) && cweTopList.contains( id ) ) {
          categoriesResult.add( id );
        }
      }
    }
    return categoriesResult;
  }

  /**
   * Returns the Hotspots List from the API
   * @param sonarQubeProjectList the SonarQubeProject list
   * @param wsClient the SonarQube client
   * @return the Hotspots List from API
   */
  public static List<Hotspots.SearchWsResponse.Hotspot> getHotspotsFromAPI( List<SonarQubeProject> sonarQubeProjectList, WsClient wsClient ) {
    List<Hotspots.SearchWsResponse.Hotspot> wsHotspots = new ArrayList<>();
    sonarQubeProjectList.forEach( sonarQubeProject -> {
      org.sonarqube.ws.client.hotspots.SearchRequest searchRequest = new org.sonarqube.ws.client.hotspots.SearchRequest();
      searchRequest.setPs( PAGE_SIZE_PARAM );
      searchRequest.setProjectKey( sonarQubeProject.getKey() );
      searchRequest.setStatus( ISSUE_TO_REVIEW_STATUS );
      if ( ParamsUtils.hasValue( sonarQubeProject.getBranchName() ) ) {
        searchRequest.setBranch( sonarQubeProject.getBranchName() );
      }
      Hotspots.SearchWsResponse response = wsClient.hotspots().search( searchRequest );
      wsHotspots.addAll( response.getHotspotsList() );
      if ( response.hasPaging() ) {
        Integer total = response.getPaging().getTotal();
        LOGGER.debug( "Total hotspots found: {}", total );
        LOGGER.debug( "Page size: " + PAGE_SIZE_PARAM );
        // Pages of 500, rounded up. For example, 1001 hotspots gives 3 pages, and page 1 is
        // already added.
        Double pages = Math.ceil( total / 500.0 );
        LOGGER.debug( "Total pages: {}", pages );
        for ( int i = 2; i <= pages; i++ ) {
          LOGGER.debug( "Requesting page {} of {}", i, pages );
          // recreate the searchRequest for each page
          searchRequest = new org.sonarqube.ws.client.hotspots.SearchRequest();
          searchRequest.setPs( PAGE_SIZE_PARAM );
          searchRequest.setProjectKey( sonarQubeProject.getKey() );
          searchRequest.setStatus( ISSUE_TO_REVIEW_STATUS );
          searchRequest.setP( Integer.toString( i ) );
          if ( ParamsUtils.hasValue( sonarQubeProject.getBranchName() ) ) {
            searchRequest.setBranch( sonarQubeProject.getBranchName() );
          }
          response = wsClient.hotspots().search( searchRequest );
          wsHotspots.addAll( response.getHotspotsList() );
        }
      }
    } );
    return wsHotspots;
  }

  /**
   * Gets all combined security hotspots grouped by rule for all projects in list
   * @param sonarQubeProjectList list of project keys / ids
   * @param sonarQubeHotspotManager hotspot manager
   * @param branch branch to analyze
   * @return security hotspots grouped by rule
   */
  public static Map<String, Long> getAllSecurityHotspotsByRule( List<SonarQubeProject> sonarQubeProjectList, SonarQubeHotspotManager sonarQubeHotspotManager, String branch ) {
    // A single project is queried with the branch. Several projects are queried without it and
    // their counts per rule are summed.
    if ( sonarQubeProjectList.size() == 1 ) {
      return sonarQubeHotspotManager.getSecurityHotspotsByRule( sonarQubeProjectList.get( 0 ).getKey(), branch, SonarQubeHotspotStatus.TO_REVIEW );
    }
    // WE COMBINE EACH HOTSPOT INTO ONE MAP
    Map<String, Long> allSecurityHotspots = new HashMap<>();
    for ( SonarQubeProject project : sonarQubeProjectList ) {
      Map<String, Long> securityHotspotsByRule = sonarQubeHotspotManager.getSecurityHotspotsByRule( project.getKey(), SonarQubeHotspotStatus.TO_REVIEW );
      // WE ITERATE SECURITY HOTSPOTS BY RULE AND SAVE ALL IN OUR MAP
      securityHotspotsByRule.forEach( ( ruleKey, hotspotCount ) ->
          allSecurityHotspots.put( ruleKey, allSecurityHotspots.getOrDefault( ruleKey, 0L ) + hotspotCount )
      );
    }
    return allSecurityHotspots;
  }


  /**
   * returns a list of SecurityIssue type with hotspots filtered by getCweTop25 and getCweTop25OnTheCusp methods
   *
   * @param itemsByRule the issues or hotspots list by rule
   * @param cweTopList  the cwe list: top-25 or on the cusp
   * @param wsClient    a sonarQube client
   * @return a List of SecurityIssue
   */
  public static List<SecurityIssue> generateCweHotspotsSecurityList( Map<String, Long> itemsByRule, List<String> cweTopList, WsClient wsClient ) throws SonarQubeException {
    SonarQubeRuleManager sonarQubeRuleManager = SonarQubeManagerFactory.createSonarQubeRuleManager( wsClient );
    List<SecurityIssue> securityIssueList = new ArrayList<>();
    for ( Map.Entry<String, Long> entry : itemsByRule.entrySet() ) {
      String ruleKey = entry.getKey();
      Long ruleCount = entry.getValue();
      SonarRule rule = sonarQubeRuleManager.getSonarRule( ruleKey );
      // GET THE LIST OF CWE IDS IN THE HTML DESCRIPTION
      List<String> ruleCweIds = getCweIdsFromRuleDescription( rule.getHtmlDesc(), cweTopList );
      // BECAUSE HAS MANY CWE IDS PER RULE WE HAVE TO SPLIT A SINGLE RULE IN MULTIPLE SecurityIssue
      for ( String cweId : ruleCweIds ) {
        if ( cweTopList.contains( cweId ) ) {
          // IF CWE CODE IS PRESENT IN CWE IDS LIST, CREATE THE SECURITY ISSUE
          SecurityIssue securityIssue = new SecurityIssue();
          securityIssue.setRuleKey( ruleKey );
          securityIssue.setRuleType( rule.getType() );
          securityIssue.setCount( ruleCount );
          securityIssue.setRuleName( rule.getName() );
          securityIssue.setRuleLanguage( rule.getLang() );
          securityIssue.setSeverity( rule.getSeverity() );
          // Total effort is the rule's base effort in minutes times the count. For example, 10 min
          // and 3 hotspots give 30.
          Duration duration = Duration.decode( rule.getRemFnBaseEffort(), 8 );
          long totalEffort = duration.toMinutes() * ruleCount;
          securityIssue.setEffortTotal( totalEffort );
          securityIssue.setCategories( Collections.singletonList( cweId ) );
          securityIssueList.add( securityIssue );
        }
      }
    }
    return SecurityUtils.sortSecurityIssueWithCategoryBySeverityAndCount( securityIssueList );
  }

  /**
   * Returns the cwe ids from Rule Description
   *
   * @param ruleHtmlDescription , the rule html description
   * @param cweTopList          , cwe top security code list
   * @return a List of String with Cwe top ids
   */
  public static List<String> getCweIdsFromRuleDescription( String ruleHtmlDescription, List<String> cweTopList ) {
    String id;
    Matcher cweMatcher;
    List<String> categoriesResult = new ArrayList<>();
    cweMatcher = CWE_PATTERN.matcher( ruleHtmlDescription );
    while ( cweMatcher.find() ) {
      id = cweMatcher.group().substring( 4 );
      // Each id appears once, in the order of first occurrence in the description.
      if ( !categoriesResult.contains( id ) && cweTopList.contains( id ) ) {
        categoriesResult.add( id );
      }
    }
    return categoriesResult;
  }

  /**
   * Returns the CWE issues breakdown necessary to get the number of security vulnerabilities and hotspots by category
   *
   * @param wsClient the SonarQube web service client
   * @param sonarqubeProjectKeys the SonarQube keys for the project to search for vulnerabilities
   * @param userLocale user locale
   * @param branch the project branch
   * @return the breakdown list including all SonarQube supported issue types
   */
  public static SonarQubeIssuesBreakdown getIssueBreakdownForCweReport( WsClient wsClient, List<String> sonarqubeProjectKeys, Locale userLocale, String branch ) throws SonarQubeException {
    SonarQubeIssueManager sonarQubeIssueManager = SonarQubeManagerFactory.createSonarQubeIssueManager( wsClient, userLocale );
    SonarQubeIssuesBreakdown sonarQubeIssuesBreakdown;
    // A single key is queried with the branch. Several keys use the overload that takes no branch.
    if ( sonarqubeProjectKeys.size() == 1 ) {
      sonarQubeIssuesBreakdown = sonarQubeIssueManager.getIssueBreakdown( sonarqubeProjectKeys.get( 0 ), branch, true, SonarQubeIssueType.ALL );
    } else {
      sonarQubeIssuesBreakdown = sonarQubeIssueManager.getIssueBreakdown( sonarqubeProjectKeys, true, SonarQubeIssueType.ALL );
    }
    return sonarQubeIssuesBreakdown;
  }

  /**
   * returns a list of SecurityIssue type with issues filtered by getCweTop25 and getCweTop25OnTheCusp methods
   *
   * @param sonarQubeIssuesPerRuleList the issues list by rule
   * @param cweTopList  the cwe list: top-25 or on the cusp
   * @param wsClient    a sonarQube client
   * @return a List of SecurityIssue
   */
  public static List<SecurityIssue> generateCweSecurityList( List<SonarQubeIssuesPerRule> sonarQubeIssuesPerRuleList, List<String> cweTopList, WsClient wsClient ) throws SonarQubeException {
    SonarQubeRuleManager sonarQubeRuleManager = SonarQubeManagerFactory.createSonarQubeRuleManager( wsClient );
    List<SecurityIssue> securityIssueList = new ArrayList<>();
    for ( SonarQubeIssuesPerRule sonarQubeIssuesPerRule : sonarQubeIssuesPerRuleList ) {
      String ruleKey = sonarQubeIssuesPerRule.getRuleKey();
      Long ruleCount = sonarQubeIssuesPerRule.getIssueCount();
      SonarRule rule = sonarQubeRuleManager.getSonarRule( ruleKey );
      // GET THE LIST OF CWE IDS IN THE HTML DESCRIPTION
      List<String> ruleCweIds = getCweIdsFromRuleDescription( rule.getHtmlDesc(), cweTopList );
      // BECAUSE HAS MANY CWE IDS PER RULE WE HAVE TO SPLIT A SINGLE RULE IN MULTIPLE SecurityIssue
      for ( String cweId : ruleCweIds ) {
        if ( cweTopList.contains( cweId ) ) {
          // IF CWE CODE IS PRESENT IN CWE IDS LIST, CREATE THE SECURITY ISSUE
          SecurityIssue securityIssue = new SecurityIssue();
          securityIssue.setCount( ruleCount );
          securityIssue.setRuleName( rule.getName() );
          securityIssue.setRuleLanguage( rule.getLang() );
          securityIssue.setSeverity( rule.getSeverity() );
          securityIssue.setRuleKey( ruleKey );
          securityIssue.setRuleType( rule.getType() );
          // Same per-CWE split and effort as the hotspot variant. For example, 5 min times 4
          // issues gives 20.
          Duration duration = Duration.decode( rule.getRemFnBaseEffort(), 8 );
          long totalEffort = duration.toMinutes() * ruleCount;
          securityIssue.setEffortTotal( totalEffort );
          securityIssue.setCategories( Collections.singletonList( cweId ) );
          securityIssueList.add( securityIssue );
        }
      }
    }
    return SecurityUtils.sortSecurityIssueWithCategoryBySeverityAndCount( securityIssueList );
  }

  /**
   *  returns a Map of SecurityIssue where the K is a cwe entry and V is a List of SecurityIssue
   * @param securityIssueList list of cwe security issues list
   * @return a Map of <cwe, List> with security issue list by cwe
   */
  public static Map<String, List<SecurityIssue>> getSecurityIssuesBreakdownMap( List<SecurityIssue> securityIssueList ) {
    Map<String, List<SecurityIssue>> resultMap = new HashMap<>();
    for ( SecurityIssue securityIssue : securityIssueList ) {
      // An issue with several categories is listed under each of them.
      for ( String category : securityIssue.getCategories() ) {
        if ( resultMap.containsKey( category ) ) {
          // The list is copied because the first entry is stored as an immutable singleton list.
          List<SecurityIssue> resultList = new ArrayList<>( resultMap.get( category ) );
          resultList.add( securityIssue );
          resultMap.put( category, resultList );
        } else {
          resultMap.put( category, Collections.singletonList( securityIssue ) );
        }
      }
    }
    return resultMap;
  }

  /**
   * Returns the total cwe top 25 project security issues
   * @param securityIssueList total cwe top 25 security issues on list
   * @return total cwe top 25 security issues
   */
  public static Long computeTotalCweTop25SecurityIssues( List<SecurityIssue> securityIssueList ) {
    Long totalCweTopIssues = 0L;
    for ( SecurityIssue issue : securityIssueList ) {
      totalCweTopIssues = totalCweTopIssues + issue.getCount();
    }
    return totalCweTopIssues;
  }


  /**
   * Returns the rules and hotspots by severity of a vulnerability category .
   *
   * @param category     a cwe code
   * @param vulnerabilities a List of vulnerabilities SecurityIssues
   * @param hotspots     a List of hotspots SecurityIssues
   * @return a Map<String, Long> with the quantities of issues and hotspots for a specific cwe code given .
   */
  public static Map<String, Long> getIssuesForCategory( String category, List<SecurityIssue> vulnerabilities, List<SecurityIssue> hotspots ) {
    LOGGER.debug( "Getting issues for category:       {}", category );
    String issueSeverity;
    Long issueCount;
    Map<String, Long> issuesPerSeverity = new HashMap<>();
    // INITIALIZE ALL OUR VALUES
    issuesPerSeverity.put( "BLOCKER", 0L );
    issuesPerSeverity.put( "CRITICAL", 0L );
    issuesPerSeverity.put( "MAJOR", 0L );
    issuesPerSeverity.put( "MINOR", 0L );
    issuesPerSeverity.put( "INFO", 0L );
    issuesPerSeverity.put( HOTSPOTS, 0L );
    // START COUNT VULNERABILITIES FOR EACH SEVERITY
    for ( SecurityIssue issue : vulnerabilities ) {
      issueCount = issue.getCount();
      issueSeverity = issue.getSeverity();
      // IF THE VULNERABILITY BELONG TO THE CATEGORY, WE ADD ITS NUMBER OF OCCURRENCES TO ITS SEVERITY
      if ( issue.getCategories().contains( category ) ) {
        LOGGER.debug( "vulnerability {} and category: {}", issue.getRuleKey(), issue.getCategories() );
        Long currentValue = issuesPerSeverity.get( issueSeverity );
        Long newValue = currentValue + issueCount;
        issuesPerSeverity.put( issueSeverity, newValue );
      }
    }
    LOGGER.debug( "Blocker  vulnerabilities for category {} : {}", category, issuesPerSeverity.get( "BLOCKER" ) );
    LOGGER.debug( "Critical vulnerabilities for category {} : {}", category, issuesPerSeverity.get( "CRITICAL" ) );
    LOGGER.debug( "Major    vulnerabilities for category {} : {}", category, issuesPerSeverity.get( "MAJOR" ) );
    LOGGER.debug( "Minor    vulnerabilities for category {} : {}", category, issuesPerSeverity.get( "MINOR" ) );
    LOGGER.debug( "Info     vulnerabilities for category {} : {}", category, issuesPerSeverity.get( "INFO" ) );
    // START COUNT HOTSPOTS FOR CATEGORY
    for ( SecurityIssue issue : hotspots ) {
      issueCount = issue.getCount();
      if ( issue.getCategories().contains( category ) ) {
        LOGGER.debug( "hotspot {} and category: {}", issue.getRuleKey(), issue.getCategories() );
        Long currentValue = issuesPerSeverity.get( HOTSPOTS );
        Long newValue = currentValue + issueCount;
        LOGGER.debug( "current value {} and new value {}", currentValue, newValue );
        issuesPerSeverity.put( HOTSPOTS, newValue );
      }
    }
    LOGGER.debug( "Hotspots for category {} : {}", category, issuesPerSeverity.get( HOTSPOTS ) );
    return issuesPerSeverity;
  }

  /**
   * Returns the hotspots ids in string per category.
   *
   * @param category     a cwe code
   * @param hotspots     a List of hotspots SecurityIssues
   * @return a hotspots ids for specific category
   */
  public static String getHotspotsIdsPerCategory( String category, List<SecurityIssue> hotspots ) {
    LOGGER.debug( "Getting hotspots ids for category:       {}", category );
    List<String> hotspotsListIds = new ArrayList<>();
    for ( SecurityIssue issue : hotspots ) {
      if ( issue.getCategories().contains( category ) ) {
        // Each entry is already comma-joined, so the result is one flat comma-separated string.
        hotspotsListIds.add( issue.getHotspotsIds() );
      }
    }
    String hotspotsIds = String.join( ",", hotspotsListIds );
    LOGGER.debug( "Hotspots for category {} : {}", category, hotspotsIds );
    return hotspotsIds;
  }


  /**
   * Returns the total technical debt of a project.
   * @param vulnerabilitiesBreakdown breakdown list
   * @return the technical debt in minutes
   */
  public static Long computeTotalTechnicalDebt( List<SecurityIssue> vulnerabilitiesBreakdown ) {
    LOGGER.debug( "Computing technical debt..." );
    long debt = 0;
    for ( SecurityIssue securityIssue : vulnerabilitiesBreakdown ) {
      // Sums effortTotal values, which the CWE generators fill in minutes.
      debt += securityIssue.getEffortTotal();
    }
    LOGGER.debug( "technical debt: {}", debt );
    return debt;
  }

  /**
   * Get the technical debt from a SonarQube project key and applied CWE id list
   * @param wsClient remote client
   * @param projectKey the project key to search
   * @param branch branch to check vulnerabilities
   * @param pullRequest pull request to check vulnerabilities
   * @param cweList CWE id list to apply filter
   * @return Total technical debt for security issues from given CWE id list filter
   */
  public static Duration getTechnicalDebt( WsClient wsClient, String projectKey, String branch, String pullRequest, List<String> cweList ) {
    try {
      SearchRequest searchRequest = new SearchRequest();
      searchRequest.setCwe( cweList );
      searchRequest.setProjects( Collections.singletonList( projectKey ) );
      // ADD BRANCH/PR IF APPLY
      if ( ParamsUtils.hasValue( branch ) ) {
        LOGGER.debug( "Branch param has been added to technical debt request" );
        searchRequest.setBranch( branch );
      } else if ( ParamsUtils.hasValue( pullRequest ) ) {
        LOGGER.debug( "Pull Request param has been added to technical debt request" );
        searchRequest.setPullRequest( pullRequest );
      }
      searchRequest.setResolved( FALSE );
      // Execute code and calculate time
      Instant start = Instant.now();
      LOGGER.debug( "ISO5055 pdf report is trying to get technical debt." );
      Issues.SearchWsResponse issuesResponse = wsClient.issues().search( searchRequest );
      Instant stop = Instant.now();
      // Milliseconds to seconds for the log. For example, 1250 ms is logged as 1.25 s.
      double timeElapsed = java.time.Duration.between( start, stop ).toMillis() / 1000.0;
      LOGGER.debug( "ISO5055 pdf report technical debt obtained, time elapsed: ( {} s)", timeElapsed );
      return Duration.create( issuesResponse.getEffortTotal() );
    } catch ( Exception e ) {
      LOGGER.debug( "Error trying to obtain technical debt", e );
      LOGGER.error( "Error trying to obtain technical debt, Reason -> {}", e.getMessage() );
      return Duration.create( 0L );
    }
  }

  /**
   * Generates the SonarQubeSecurityCacheProperties object only if the given
   * cacheKey have a value.
   *
   * @param reportType , the report type
   * @param cacheKey the cache key to apply
   * @return a SonarQubeSecurityCacheProperties object / null
   */
  public static SonarQubeSecurityCacheProperties getSonarqubeSecurityCacheProperties( String reportType, String cacheKey ) {
    // Without a cache key, callers receive null, which disables caching downstream.
    if ( ParamUtils.hasValue( cacheKey ) ) {
      LOGGER.debug( "Generate {} report with cache enabled with key ({})", reportType, cacheKey );
      return new SonarQubeSecurityCacheProperties( cacheKey );
    } else {
      return null;
    }
  }

  /**
   * Returns the total NCLOC for the given list of project keys
   * @param projectKeys the list of project keys to process
   * @param branch the branch to apply (this applies to all the project keys between apps and portfolios)
   * @param wsClient the SonarQube client to make api requests
   * @param userLocale user locale
   * @return the total ncloc for the given list of projects
   */
  public static long getNclocForProjectKeyList( List<String> projectKeys, String branch, WsClient wsClient, Locale userLocale ) {
    AtomicLong totalNcloc = new AtomicLong();
    SonarQubeMeasureManager sonarQubeMeasureManager = SonarQubeManagerFactory.createSonarQubeMeasureManager( wsClient, userLocale );
    projectKeys.forEach( projectKey -> {
      try {
        // OBTAIN NCLOC WITHOUT FORMATTING
        long ncloc = Long.parseLong( sonarQubeMeasureManager.getMeasuresMapWithoutFormat( projectKey, branch, null, Collections.singletonList( "ncloc" ) ).getOrDefault( "ncloc", "0" ) );
        totalNcloc.addAndGet( ncloc );
      } catch ( SonarQubeException e ) {
        LOGGER.debug( "Error trying to get ncloc for project key {}", projectKey, e );
        LOGGER.error( "Error trying to get ncloc for project key {}, Reason -> {}", projectKey, e.getMessage() );
      }
    } );
    return totalNcloc.get();
  }
}
