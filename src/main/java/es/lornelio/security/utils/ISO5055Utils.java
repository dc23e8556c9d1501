package es.lornelio.security.utils;

import es.lornelio.api.SonarRule;
import es.lornelio.managers.SonarQubeManagerFactory;
import es.lornelio.managers.SonarQubeMeasureManager;
import es.lornelio.security.SecurityConstants;
import es.lornelio.security.cache.SonarQubeSecurityCacheManager;
import es.lornelio.security.cache.SonarQubeSecurityCacheProperties;
import es.lornelio.security.model.SecurityIssue;
import es.lornelio.security.model.SonarQubeSecurityParams;
import es.lornelio.security.model.iso.ISO5055Breakdown;
import es.lornelio.security.model.iso.ISO5055Category;
import es.lornelio.security.model.iso.ISO5055Issue;
import es.lornelio.security.model.iso.ISO5055Report;
import es.lornelio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.Issues.Issue;
import org.sonarqube.ws.client.WsClient;

/**
 * The class utils for obtain ISO 5055 data
 *
 */
public class ISO5055Utils {

	private static final Logger LOGGER = LoggerFactory.getLogger(ISO5055Utils.class);
	
    /**
     * This is a static utility class and is not meant to be instantiated.
     */
    private ISO5055Utils() {}

	/**
	 * Get ISO 5055 cwe list without duplicates.
	 *
	 * @param sonarQubeSecurityCacheProperties The cache properties data for this
	 *                                         report
	 * @return the all ISO 5055 cwe codes without duplicates (String)
	 */
	public static List<String> getAllISO5055CweCodesWithoutDuplicates(SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties) {
		
		// A null properties object turns caching off entirely, and the lists are recomputed on
		// every call.
		boolean useCache = sonarQubeSecurityCacheProperties != null;
		
		// On a cache hit the stored list itself is returned, so changes made by the caller would
		// affect later reads.
		if (useCache && SonarQubeSecurityCacheManager.getCacheInstance().stringListCacheContainsProperty(sonarQubeSecurityCacheProperties.getAllIso5055CweWithoutDuplicatesCacheKey())) {
			
			return SonarQubeSecurityCacheManager.getCacheInstance().getStringList(sonarQubeSecurityCacheProperties.getAllIso5055CweWithoutDuplicatesCacheKey());
		}
		
		List<String> allISO5055CweCodes = SecurityConstants.getISO5055CweCodes();

		// The constant list may repeat codes shared between categories, and distinct keeps the
		// first occurrence of each.
		List<String> cweWithoutDuplicatesList = allISO5055CweCodes.stream().distinct().collect(Collectors.toList());

		if (useCache) {
			SonarQubeSecurityCacheManager.getCacheInstance().addStringListToCache(sonarQubeSecurityCacheProperties.getAllIso5055CweWithoutDuplicatesCacheKey(), cweWithoutDuplicatesList);
		}
		
		return cweWithoutDuplicatesList;
	}

	/**
	 * Obtain cwe codes for cwes that doesn't have a sonarqube rule for analysis it
	 *
	 * @param sonarQubeSecurityCacheProperties The cache properties data for this
	 *                                         report
	 * @param rulesCweCodes                    the rules cwe codes
	 * @return the ISO 5055 No computables cwe codes
	 */
	public static List<String> getISO5055NotComputablesCweCodes(SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties,
			List<String> rulesCweCodes) {
		
		boolean useCache = sonarQubeSecurityCacheProperties != null;
		
		if (useCache && SonarQubeSecurityCacheManager.getCacheInstance().stringListCacheContainsProperty(sonarQubeSecurityCacheProperties.getIso5055CweNoComputableCacheKey())) {
			
			return SonarQubeSecurityCacheManager.getCacheInstance().getStringList(sonarQubeSecurityCacheProperties.getIso5055CweNoComputableCacheKey());
		}
		
		List<String> allCweCodeList = getAllISO5055CweCodesWithoutDuplicates(sonarQubeSecurityCacheProperties);

		//No Computables Cwe
		List<String> iso5055NoComputablesCweCodes = new ArrayList<>(allCweCodeList);
		// removeAll drops every occurrence of each rule CWE, leaving the codes that no rule
		// covers.
		iso5055NoComputablesCweCodes.removeAll(rulesCweCodes);
		
		if (useCache) {
			SonarQubeSecurityCacheManager.getCacheInstance().addStringListToCache(sonarQubeSecurityCacheProperties.getIso5055CweNoComputableCacheKey(), iso5055NoComputablesCweCodes);
		}
		
		return iso5055NoComputablesCweCodes;
	}

	/**
	 * Obtain cwe that has at least one sonarqube rule for analysis it
	 *
	 * @param sonarQubeSecurityCacheProperties The cache properties data for this
	 *                                         report
	 * @param rulesCweCodes                    the rules cwe codes
	 * @return the ISO 5055 supported cweCodes
	 */
	public static List<String> getISO5055SupportedCweCodes(SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties, List<String> rulesCweCodes) {
		
		boolean useCache = sonarQubeSecurityCacheProperties != null;
		
		if (useCache && SonarQubeSecurityCacheManager.getCacheInstance().stringListCacheContainsProperty(sonarQubeSecurityCacheProperties.getIso5055CweSupportedCacheKey())) {
			
			return SonarQubeSecurityCacheManager.getCacheInstance().getStringList(sonarQubeSecurityCacheProperties.getIso5055CweSupportedCacheKey());
		}
		
		// With caching on, this may be the cached list itself, so the removeAll below changes the
		// cached "all CWE" entry.
		List<String> cweWithoutDuplicatesList = getAllISO5055CweCodesWithoutDuplicates(sonarQubeSecurityCacheProperties);

		//No computable cwe
		List<String> noComputablesCwe = getISO5055NotComputablesCweCodes(sonarQubeSecurityCacheProperties, rulesCweCodes);

		// Removing the not-computable codes leaves only CWEs that have at least one rule.
		cweWithoutDuplicatesList.removeAll(noComputablesCwe);
		//Filter cwe without duplicates
		List<String> cweSupportedList = cweWithoutDuplicatesList.stream().distinct().collect(Collectors.toList());

		if (useCache) {
			SonarQubeSecurityCacheManager.getCacheInstance().addStringListToCache(sonarQubeSecurityCacheProperties.getIso5055CweSupportedCacheKey(), cweSupportedList);
		}
		
		return cweSupportedList;
	}

	/**
	 * Gets total no computable cwe codes for ISO5055 categories
	 *
	 * @param iso5055Categories the ISO 5055 categories
	 * @return the total no computable cwe by ISO 5055 categories
	 */
	public static int getTotalNoComputableCweByISO5055Categories(ISO5055Category... iso5055Categories) {

		List<String> noComputableCwe = new ArrayList<>();
		for (ISO5055Category iso5055Category : iso5055Categories) {
			for (ISO5055Issue iso5055Issue : iso5055Category.getNoComputableCweList()) {
				noComputableCwe.add(iso5055Issue.getCweCode());
			}
		}

		// Codes are counted once even when the same CWE is not computable in several categories.
		return (int) noComputableCwe.stream().distinct().count();
	}

	/**
	 * Obtain all rules keys by ISO 5055 categories processed (passed, failed and
	 * no computable)
	 *
	 * @param iso5055Categories the ISO 5055 categories
	 * @return the all rules keys by ISO 5055 categories
	 */
	public static List<String> getAllRulesKeysByISO5055Categories(ISO5055Category... iso5055Categories) {

		List<String> ruleKeys = new ArrayList<>();
		for (ISO5055Category iso5055Category : iso5055Categories) {
			for (ISO5055Issue iso5055Issue : iso5055Category.getPassedCweList()) {
				// Rule keys are split from the comma-joined string of each passed, failed and
				// not-computable issue, then deduplicated.
				ruleKeys.addAll(Arrays.asList(iso5055Issue.getRules().split(",")));
			}
			for (ISO5055Issue iso5055Issue : iso5055Category.getFailedCweList()) {
				ruleKeys.addAll(Arrays.asList(iso5055Issue.getRules().split(",")));
			}

			for (ISO5055Issue iso5055Issue : iso5055Category.getNoComputableCweList()) {
				ruleKeys.addAll(Arrays.asList(iso5055Issue.getRules().split(",")));
			}
		}

		return ruleKeys.stream().distinct().collect(Collectors.toList());
	}

	/**
	 * Obtain all SonarQube issues of the failed cwe by ISO5055 categories.
	 *
	 * @param iso5055Categories the ISO5055 categories
	 * @return the all SonarQube issues by ISO5055 categories
	 */
	public static List<Issue> getAllSonarQubeIssuesByISO5055Categories(ISO5055Category... iso5055Categories) {

		List<Issue> issueList = new ArrayList<>();
		for (ISO5055Category iso5055Category : iso5055Categories) {
			// Only failed CWEs carry SonarQube issues. Duplicates across categories are kept.
			for (ISO5055Issue iso5055Issue : iso5055Category.getFailedCweList()) {

				issueList.addAll(iso5055Issue.getSonarQubeIssuesList());
			}
		}

		return issueList;
	}

	/**
	 * Gets aggregated ISO5055 issue for the category to aggregate to the global ISO
	 * 5055 Report.
	 *
	 * @param aggregatedFailedCweProcessed The current issues for cwe processed
	 * @param cweFailed                    The cwe failed for this category
	 * @param cweCode                      The cwe code
	 * @param userLocale                   The user locale for date formatter and
	 *                                     labels
	 * @return the aggregated ISO5055 issue
	 */
	public static ISO5055Issue getAggregatedISO5055Issue(Map<String, ISO5055Issue> aggregatedFailedCweProcessed, ISO5055Issue cweFailed, String cweCode, Locale userLocale) {

		ISO5055Issue aggregatedISO5055Issue;
		if (aggregatedFailedCweProcessed.containsKey(cweCode)) {
			ISO5055Issue iso5055Issue = aggregatedFailedCweProcessed.get(cweCode);

			aggregatedISO5055Issue = new ISO5055Issue();

			//Getting worse rating for CWE.
			aggregatedISO5055Issue.setRating(SecurityUtils.getWorstRating(iso5055Issue.getRating(), cweFailed.getRating()));
			aggregatedISO5055Issue.setCweName(cweFailed.getCweName());
			aggregatedISO5055Issue.setCweCode(cweCode);
			
			// Totals are summed before the hotspot keys are deduplicated, so totalHotspots can be
			// larger than the size of the deduplicated key list. For example, 3 + 2 shared keys
			// gives 5 while the list may hold only 3.
			aggregatedISO5055Issue.setTotalIssues(iso5055Issue.getTotalIssues() + cweFailed.getTotalIssues());
			aggregatedISO5055Issue.setFormattedTotalIssues(FormatUtils.getNumber(userLocale).format(aggregatedISO5055Issue.getTotalIssues()));
			
			// A copy of the existing entry's keys, so the issue stored in
			// aggregatedFailedCweProcessed keeps its own list. The distinct copy below is what the
			// new issue keeps.
			List<String> aggregatedHotspotsKeys = new ArrayList<>(iso5055Issue.getHotspotKeysList());
			aggregatedHotspotsKeys.addAll(cweFailed.getHotspotKeysList());
			
			aggregatedISO5055Issue.setHotspotKeysList(aggregatedHotspotsKeys.stream().distinct().collect(Collectors.toList()));
			aggregatedISO5055Issue.setHotspotKeys(String.join(",", aggregatedISO5055Issue.getHotspotKeysList()));
			
			aggregatedISO5055Issue.setTotalHotspots(iso5055Issue.getTotalHotspots() + cweFailed.getTotalHotspots());
			aggregatedISO5055Issue.setFormattedTotalHotspots(FormatUtils.getNumber(userLocale).format(aggregatedISO5055Issue.getTotalHotspots()));
			
			// Rules are stored as one comma-joined string. They are split, merged and
			// deduplicated, then joined again. For example, "r1,r2" with "r2,r3" gives "r1,r2,r3".
			List<String> aggregatedRules = new ArrayList<>(Arrays.asList(iso5055Issue.getRules().split(",")));

			aggregatedRules.addAll(Arrays.asList(cweFailed.getRules().split(",")));

			aggregatedISO5055Issue.setRules(aggregatedRules.stream().distinct().collect(Collectors.joining(",")));

			List<Issue> aggregatedSonarQubeIssueList = new ArrayList<>(iso5055Issue.getSonarQubeIssuesList());
			aggregatedSonarQubeIssueList.addAll(cweFailed.getSonarQubeIssuesList());

			aggregatedISO5055Issue.setSonarQubeIssuesList(aggregatedSonarQubeIssueList);

			List<SecurityIssue> aggregatedISO5055IssuesList = getAggregatedISO5055IssuesList(iso5055Issue, cweFailed);
			List<SecurityIssue> aggregatedISO5055HotspotsList = getAggregatedISO5055HotspotsList(iso5055Issue, cweFailed);

			aggregatedISO5055Issue.setSecurityIssuesList(aggregatedISO5055IssuesList);
			aggregatedISO5055Issue.setSecurityHotspotsList(aggregatedISO5055HotspotsList);

		} else {
			// When this CWE is seen for the first time, the category's own issue object is
			// returned as is, not a copy.
			aggregatedISO5055Issue = cweFailed;
		}
		return aggregatedISO5055Issue;
	}

	/*
	 * Aggregates the security hotspots list for this ISO5055 issue that transfer
	 * from the category to the global ISO5055 Report.
	 */
	protected static List<SecurityIssue> getAggregatedISO5055HotspotsList(ISO5055Issue iso5055Issue, ISO5055Issue cweFailed) {

		// The result starts from the existing hotspots. Entries from the incoming issue then
		// replace those that share a rule key.
		List<SecurityIssue> aggregatedHotspots = new ArrayList<>(iso5055Issue.getSecurityHotspotsList());

		List<SecurityIssue> allSecurityHotspots = new ArrayList<>(cweFailed.getSecurityHotspotsList());

		allSecurityHotspots.forEach(securityHotspot -> {

			iso5055Issue.getSecurityHotspotsList().forEach(aggregatedHotspot -> {

				// Entries are matched by rule key. A match appends the other entry's ids after a
				// comma and adds its count, and this mutates the SecurityIssue object from
				// cweFailed in place.
				if (aggregatedHotspot.getRuleKey().equals(securityHotspot.getRuleKey())) {
					StringBuilder hotspotIds = new StringBuilder(securityHotspot.getHotspotsIds()).append(",");
					securityHotspot.setCount(securityHotspot.getCount() + aggregatedHotspot.getCount());

					hotspotIds.append(aggregatedHotspot.getHotspotsIds());
					securityHotspot.setHotspotsIds(hotspotIds.toString());
				}
			});

			// Any entry with the same rule key is replaced by securityHotspot, so each rule key
			// appears at most once in the result.
			aggregatedHotspots.removeIf(aggregated -> aggregated.getRuleKey().equals(securityHotspot.getRuleKey()));
			aggregatedHotspots.add(securityHotspot);
		});
		
		// Sorting the hotspots by severity and count
       return SecurityUtils.sortSecurityIssueBySeverityAndCount(aggregatedHotspots);
	}


	/*
	 * Aggregates the security issues list for this ISO5055 issue that transfer from
	 * the category to the global ISO5055 Report.
	 */
	protected static List<SecurityIssue> getAggregatedISO5055IssuesList(ISO5055Issue iso5055Issue, ISO5055Issue cweFailed) {

		// The result starts from the existing security issues. Incoming ones replace any with the
		// same rule key.
		List<SecurityIssue> aggregatedIssues = new ArrayList<>(iso5055Issue.getSecurityIssuesList());

		List<SecurityIssue> allSecurityIssues = new ArrayList<>(cweFailed.getSecurityIssuesList());

		allSecurityIssues.forEach(securityIssue -> {

			iso5055Issue.getSecurityIssuesList().forEach(aggregatedIssue -> {

				// Matching works the same way as for hotspots, but joins issue keys instead of
				// hotspot ids. Counts are summed into the incoming SecurityIssue object itself.
				if (aggregatedIssue.getRuleKey().equals(securityIssue.getRuleKey())) {
					StringBuilder issueKey = new StringBuilder(securityIssue.getKey()).append(",");
					securityIssue.setCount(securityIssue.getCount() + aggregatedIssue.getCount());

					issueKey.append(aggregatedIssue.getKey());
					securityIssue.setKey(issueKey.toString());
				}
			});

			aggregatedIssues.removeIf(aggregated -> aggregated.getRuleKey().equals(securityIssue.getRuleKey()));
			aggregatedIssues.add(securityIssue);
		});

		// Sorting the issues by severity and count
		return SecurityUtils.sortSecurityIssueBySeverityAndCount(aggregatedIssues);
	}


	/**
	 * Gets aggregated hotspots by rule for a category ISO5055 to the Global ISO5055
	 * Report.
	 *
	 * @param aggregatedHotspotsByRule The aggregated hotspots by rule processed
	 * @param iso5055Report            The ISO5055 Report per category
	 * @return the aggregated hotspots by rule
	 */
	public static Map<String, List<String>> getAggregatedHotspotsByRule(Map<String, List<String>> aggregatedHotspotsByRule, ISO5055Report iso5055Report) {
		// A TreeMap keeps the rule keys sorted in the result.
		Map<String, List<String>> hotspotsByRule = new TreeMap<>();

		iso5055Report.getHotspotsByRule().forEach((ruleKey, hotspots) -> {

			List<String> hotspotsKeysByRuleList;
			// An existing list is extended in place, so the caller's accumulated map also sees the
			// added hotspots. The returned TreeMap holds only the rule keys present in this
			// report, sorted by key.
			if (aggregatedHotspotsByRule.containsKey(ruleKey)) {
				hotspotsKeysByRuleList = aggregatedHotspotsByRule.get(ruleKey);
				hotspotsKeysByRuleList.addAll(hotspots);

			} else {
				hotspotsKeysByRuleList = new ArrayList<>(hotspots);
			}
			hotspotsByRule.put(ruleKey, hotspotsKeysByRuleList);
		});

		return hotspotsByRule;

	}

	/**
	 * Gets aggregated issues by CWE map for a category ISO5055 to the Global
	 * ISO5055 Report.
	 *
	 * @param aggregatedIssuesByCweMap the aggregated issues by CWE map
	 * @param iso5055Report            The ISO5055 Report per category
	 * @return the aggregated issues by CWE map
	 */
	public static Map<String, List<Issue>> getAggregatedIssuesByCweMap(Map<String, List<Issue>> aggregatedIssuesByCweMap, ISO5055Report iso5055Report) {

		Map<String, List<Issue>> issuesByCweMap = new TreeMap<>();
		iso5055Report.getIssuesByCweMap().forEach((cweCode, issueList) -> {

			List<Issue> issuesByCweList;
			// An existing list is extended in place, so the caller's map is changed too. Only CWE
			// codes present in this report are returned, sorted by TreeMap order.
			if (aggregatedIssuesByCweMap.containsKey(cweCode)) {
				issuesByCweList = aggregatedIssuesByCweMap.get(cweCode);
				issuesByCweList.addAll(issueList);
			} else {
				issuesByCweList = new ArrayList<>(issueList);
			}

			issuesByCweMap.put(cweCode, issuesByCweList);

		});

		return issuesByCweMap;
	}

	/**
	 * Obtain an ISO 5055 report for the Project Key.
	 *
	 * @param projectKey               The project key
	 * @param branch                   The branch name, null if doesn't have
	 * @param sonarQubeSecurityParams  The SonarQube Security Parameters
	 * @param wsClient                 The Sonarqube WebService Client
	 * @param userLocale               The user locale for date formatter
	 * @return the ISO 5055 Report
	 */
	public static ISO5055Report getISO5055ReportForProject(String projectKey, String branch, SonarQubeSecurityParams sonarQubeSecurityParams, WsClient wsClient, Locale userLocale) {

		return getReport(projectKey, branch, null, sonarQubeSecurityParams, wsClient, userLocale);

	}

	/**
	 * Obtain an ISO 5055 report for the Project Key (include pullrequest param).
	 *
	 * @param projectKey               The project key
	 * @param branch                   The branch name, null if doesn't have
	 * @param pullRequest              The pullrequest id, null if doesn't have
	 * @param sonarQubeSecurityParams  The SonarQube Security Parameters
	 * @param wsClient                 The Sonarqube WebService Client
	 * @param userLocale               The user locale for date formatter
	 * @return the ISO 5055 Report with pullrequest param
	 */
	public static ISO5055Report getISO5055ReportForProject(String projectKey, String branch, String pullRequest, SonarQubeSecurityParams sonarQubeSecurityParams, WsClient wsClient,
			Locale userLocale) {

		return getReport(projectKey, branch, pullRequest, sonarQubeSecurityParams, wsClient, userLocale);
	}

	/**
	 * Obtain an ISO 5055 Report for the project with all ISO 5055 categories
	 *
	 * @param projectKey               The project key
	 * @param branch                   The branch name, null if doesn't have
	 * @param pullRequest              The pullrequest id, null if doesn't have
	 * @param sonarQubeSecurityParams  The SonarQube Security Parameters
	 * @param wsClient                 The SonarQube WebService Client
	 * @param userLocale               The user locale for date formatter
	 * @return the ISO 5055 Report
	 */
	public static ISO5055Report getReport(String projectKey, String branch, String pullRequest, SonarQubeSecurityParams sonarQubeSecurityParams, WsClient wsClient, Locale userLocale) {

		ISO5055Report iso5055Report = new ISO5055Report();

		// Any exception is logged and swallowed. The report is still returned, holding whatever
		// fields were set before the failure.
		try {

			LOGGER.debug("Getting hotspots by rule...");
			Map<String, List<String>> hotspotsByRule = SecurityUtils.getHotspotsByRuleMap(projectKey, branch, pullRequest, wsClient, userLocale);
			LOGGER.debug("Hotspots by rule obtained, total rules found ({})", hotspotsByRule.size());

			LOGGER.debug("Getting hotspots rules by cwe map...");
			Map<String, List<SonarRule>> hotspotsRuleByCweMap = sonarQubeSecurityParams.getHotspotsRuleByCweMap();
			LOGGER.debug("Hotspots rules by cwe map obtained, total hotspots rules cwe found ({})", hotspotsRuleByCweMap.size());
			
			LOGGER.debug("Getting issues rules by cwe map...");
			Map<String, List<SonarRule>> issuesRuleByCweMap = sonarQubeSecurityParams.getIssuesRuleByCweMap();
			LOGGER.debug("Issues rules by cwe map obtained, total issues rules cwe found ({})", issuesRuleByCweMap.size());
			
			//Obtain ncloc
			LOGGER.debug("Getting NCLOC for resource ( {} )", projectKey);

			// NCLOC is asked for the branch only. The pull request id is not passed here.
			long ncloc = SecurityUtils.getNclocForProjectKeyList(Collections.singletonList(projectKey), branch, wsClient, userLocale);
			iso5055Report.setNcloc(FormatUtils.getNumber(userLocale).format(ncloc));
			iso5055Report.setNclocValue(ncloc);

			List<Issue> allSonarQubeIssues = new ArrayList<>();
			
			LOGGER.debug("Getting issues by cwe map...");
			Map<String, List<Issue>> issuesByCweMap = new HashMap<>();

			// Issues are looked up only for supported CWEs, so issuesByCweMap has keys just for
			// those. Categories treat CWEs missing from this map as not computable unless a
			// hotspot rule exists.
			sonarQubeSecurityParams.getSupportedCWEList().forEach(supportedCwe -> {

				// The list is taken from the map or created, then filled with issues for the CWE's
				// issue rules. A CWE with no rules gets an empty list, which still creates a map
				// key.
				List<Issue> issueList = SecurityUtils.getIssueListByCweMap(issuesByCweMap, supportedCwe);

				issueList.addAll(SecurityUtils.searchSonarQubeIssuesByRule(projectKey, branch, pullRequest, wsClient, issuesRuleByCweMap.getOrDefault(supportedCwe, new ArrayList<>())));

				// An issue reached through several CWEs is added once per CWE, so the report-wide
				// list and rating can count it more than once.
				allSonarQubeIssues.addAll(issueList);

				issuesByCweMap.put(supportedCwe, issueList);

				LOGGER.debug("Issues by cwe ({}) obtained, total issues ({})", supportedCwe, issueList.size());

			});
			
			// Technical debt is computed over all ISO 5055 CWE codes, including duplicates, not
			// just the supported ones.
			Duration techDebt = SecurityUtils.getTechnicalDebt(wsClient, projectKey, branch, pullRequest, SecurityConstants.getISO5055CweCodes());
			iso5055Report.setTechDebt(techDebt);
			
			LOGGER.debug("Issues by cwe map obtained, total cwe processed ({})", issuesByCweMap.size());
			
			iso5055Report.setRating(SecurityUtils.computeRatingBySonarQubeIssues(allSonarQubeIssues));
			iso5055Report.setHotspotsByRule(hotspotsByRule);
			iso5055Report.setHotspotsRuleByCweMap(hotspotsRuleByCweMap);
			iso5055Report.setIssuesRuleByCweMap(issuesRuleByCweMap);
			iso5055Report.setIssuesByCweMap(issuesByCweMap);
			iso5055Report.setAllSonarQubeIssues(allSonarQubeIssues);

			
			// Each category is built from the same shared maps. A CWE listed in more than one
			// category is evaluated in each of them.
			ISO5055Category reliabilityCategory = getIso5055Category(hotspotsByRule, hotspotsRuleByCweMap, issuesByCweMap, 
					issuesRuleByCweMap, SecurityConstants.ISO_5055_RELIABILITY_CWE_CODES, userLocale);

			ISO5055Category performanceCategory = getIso5055Category(hotspotsByRule, hotspotsRuleByCweMap, issuesByCweMap, 
					issuesRuleByCweMap, SecurityConstants.ISO_5055_PERFORMANCE_EFFICIENCY_CWE_CODES, userLocale);

			ISO5055Category securityCategory = getIso5055Category(hotspotsByRule, hotspotsRuleByCweMap, issuesByCweMap, 
					issuesRuleByCweMap, SecurityConstants.ISO_5055_SECURITY_CWE_CODES,  userLocale);

			ISO5055Category maintainabilityCategory = getIso5055Category(hotspotsByRule, hotspotsRuleByCweMap, issuesByCweMap, 
					issuesRuleByCweMap, SecurityConstants.ISO_5055_MAINTAINABILITY_CWE_CODES, userLocale);

			ISO5055Breakdown iso5055Breakdown = new ISO5055Breakdown();
			iso5055Breakdown.setReliabilityCategory(reliabilityCategory);
			iso5055Breakdown.setPerformanceCategory(performanceCategory);
			iso5055Breakdown.setSecurityCategory(securityCategory);
			iso5055Breakdown.setMaintainabilityCategory(maintainabilityCategory);

			iso5055Report.setIso5055Breakdown(iso5055Breakdown);

			// Totals are summed per category, so an issue under a CWE shared by two categories
			// counts twice. The not-computable total below is instead the number of distinct
			// codes.
			int totalIssues = getTotalIssuesByCategory(reliabilityCategory, performanceCategory, securityCategory, maintainabilityCategory);
			iso5055Report.setTotalIssues(totalIssues);
			iso5055Report.setFormattedTotalIssues(FormatUtils.getNumber(userLocale).format(totalIssues));
			
			int totalHotspots = getTotalHotspotsByCategory(reliabilityCategory, performanceCategory, securityCategory, maintainabilityCategory);
			iso5055Report.setTotalHotspots(totalHotspots);
			iso5055Report.setFormattedTotalHotspots(FormatUtils.getNumber(userLocale).format(totalHotspots));
			
			int totalCweFailed = getTotalCweFailedByCategory(reliabilityCategory, performanceCategory, securityCategory, maintainabilityCategory);
			iso5055Report.setTotalCweFailed(totalCweFailed);
			iso5055Report.setFormattedTotalCweFailed(FormatUtils.getNumber(userLocale).format(totalCweFailed));
			
			int totalCwePassed = getTotalCwePassedByCategory(reliabilityCategory, performanceCategory, securityCategory, maintainabilityCategory);
			iso5055Report.setTotalCwePassed(totalCwePassed);
			iso5055Report.setFormattedTotalCwePassed(FormatUtils.getNumber(userLocale).format(totalCwePassed));

			int totalCweNoComputables = getTotalNoComputableCweByISO5055Categories(reliabilityCategory, performanceCategory, securityCategory, maintainabilityCategory);
			iso5055Report.setTotalCweNoComputables(totalCweNoComputables);
			iso5055Report.setFormattedTotalCweNoComputables(FormatUtils.getNumber(userLocale).format(totalCweNoComputables));

			
			// Density is the number of ISO 5055 issues divided by the project's "violations"
			// measure. For example, 25 of 200 gives 0.125.
			double densityValue = getIssuesDensityValue(wsClient, projectKey, branch, pullRequest, totalIssues, userLocale); 
						
			LOGGER.debug("Density value calculated");
			iso5055Report.setIssueDensityValue(densityValue);
			iso5055Report.setIssuesDensity(FormatUtils.getPercentage().format(densityValue));
			
		} catch (Exception e) {
			LOGGER.error("An error occurred getting ISO 5055 Report, reason -> {}", e.getMessage());
			LOGGER.debug("An error occurred getting ISO 5055 Report", e);
		}

		return iso5055Report;
	}

	/**
	 * Gets ISO5055 category specification.
	 *
	 * @param hotspotsByRule           The hotspots by rule key.
	 * @param hotspotsRuleByCweMap     The hotspots rule by cwe code map
	 * @param issuesByCweMap           The issues by cwe code map
	 * @param issuesRuleByCweMap       The issues rule by cwe code map
	 * @param categoryCWECodes         The category cwe codes (for all
	 *                                 rules/cwe's)
	 * @param userLocale               The user locale for date formatter and labels
	 * @return the ISO 5055 Category specification
	 */
	public static ISO5055Category getIso5055Category(Map<String, List<String>> hotspotsByRule, Map<String, List<SonarRule>> hotspotsRuleByCweMap, 
			Map<String, List<Issue>> issuesByCweMap, Map<String, List<SonarRule>> issuesRuleByCweMap,
			List<String> categoryCWECodes, Locale userLocale) {

		List<Issue> categorySonarQubeIssues = new ArrayList<>();
		List<String> categoryHotspotsKeyList = new ArrayList<>();
		
		List<String> categoryRules = new ArrayList<>();

		List<ISO5055Issue> failedIssues = new ArrayList<>();
		List<ISO5055Issue> passedIssues = new ArrayList<>();
		List<ISO5055Issue> noComputableIssues = new ArrayList<>();

		categoryCWECodes.forEach(cweCode -> {

			List<String> ruleKeys = new ArrayList<>();

			boolean isFailedCwe = false;

			// Failed if have an issue in cwe
			if (ParamUtils.listHasValue(issuesByCweMap.get(cweCode))) {
				List<Issue> issueList = issuesByCweMap.get(cweCode);

				categorySonarQubeIssues.addAll(issueList);
				issueList.forEach(issue -> ruleKeys.add(issue.getRule()));

				categoryRules.addAll(ruleKeys);

				isFailedCwe = true;
			}

			// Not Computable if not have a rule for cwe
			boolean isNoComputable = !issuesByCweMap.containsKey(cweCode) && !hotspotsRuleByCweMap.containsKey(cweCode);

			List<String> hotspotsKeys = new ArrayList<>();
			List<String> hotspotsRuleKeys = new ArrayList<>();
			// Failed if have a hotspot
			if (ParamUtils.listHasValue(hotspotsRuleByCweMap.get(cweCode))) {

				List<SonarRule> hotspotsRules = hotspotsRuleByCweMap.get(cweCode);
				hotspotsRules.forEach(rule -> hotspotsRuleKeys.add(rule.getKey()));

				// Rule keys with no entry in hotspotsByRule add nothing, so a hotspot rule with no
				// hotspots still appears in the CWE's rule keys.
				hotspotsRuleKeys.forEach(ruleKey -> hotspotsKeys.addAll(hotspotsByRule.getOrDefault(ruleKey, new ArrayList<>())));
				
				ruleKeys.addAll(hotspotsRuleKeys);
				
				categoryHotspotsKeyList.addAll(hotspotsKeys);

				// A CWE with issues stays failed; hotspot keys make it fail too.
				isFailedCwe = isFailedCwe || ParamUtils.listHasValue(hotspotsKeys);
			}

			if (isFailedCwe) {
				// A failed CWE can come from hotspots alone, so the issue list falls back to an
				// empty list when no issues are mapped for the code.
				List<Issue> issueList = issuesByCweMap.getOrDefault(cweCode, new ArrayList<>());
				ISO5055Issue iso5055Issue = getISO5055Issue(cweCode, issueList, ruleKeys, hotspotsKeys, userLocale);

				iso5055Issue.setSecurityIssuesList(SecurityUtils.getSecurityIssueListByCWE(issuesRuleByCweMap, issueList, cweCode));
				iso5055Issue.setSecurityHotspotsList(SecurityUtils.getSecurityHotspotsListByCwe(hotspotsByRule, hotspotsRuleByCweMap, hotspotsKeys, cweCode));
				
				failedIssues.add(iso5055Issue);
				
			} else if (isNoComputable) {
				ISO5055Issue iso5055Issue = new ISO5055Issue(cweCode);
				iso5055Issue.setCweName(getCweName(userLocale, cweCode));
				noComputableIssues.add(iso5055Issue);
			} else {
				
				// Passed CWEs get the fixed rating "A", whatever the issue ratings elsewhere.
				ISO5055Issue iso5055Issue = new ISO5055Issue(cweCode, "A");
				
				iso5055Issue.setCweName(getCweName(userLocale, cweCode));
				passedIssues.add(iso5055Issue);

			}

		});

		ISO5055Category iso5055Category = new ISO5055Category();

		// The category rating is computed only from the issues collected for failed CWEs in this
		// category, not from hotspots.
		String categoryRating = SecurityUtils.computeRatingBySonarQubeIssues(categorySonarQubeIssues);

		iso5055Category.setFailedCweList(failedIssues);
		iso5055Category.setPassedCweList(passedIssues);
		iso5055Category.setNoComputableCweList(noComputableIssues);
		iso5055Category.setTotalIssues(categorySonarQubeIssues.size());
		iso5055Category.setFormattedTotalIssues(FormatUtils.getNumber(userLocale).format(categorySonarQubeIssues.size()));
		
		iso5055Category.setTotalHotspots(categoryHotspotsKeyList.size());
		iso5055Category.setFormattedTotalHotspots(FormatUtils.getNumber(userLocale).format(categoryHotspotsKeyList.size()));

		iso5055Category.setRating(categoryRating);
		// Only rule keys from issues are added to the category rules. Hotspot rule keys stay on
		// the individual ISO5055Issue.
		iso5055Category.setRulesKeys(categoryRules);

		return iso5055Category;
	}

	private static String getCweName(Locale userLocale, String cweCode) {
		// The CWE name is a localized text under the key "security.title.cwe." followed by the
		// code.
		return ParamUtils.getMessageUtilsInstance(userLocale).getISO5055Text("security.title.cwe." + cweCode);
	}

	/**
	 * Gets total issues by ISO 5055 issue list.
	 *
	 * @param iso5055IssueList the ISO 5055 issue list (Failed CWE)
	 * @return the total issues by ISO 5055 issue list
	 */
	public static int getTotalIssuesByISO5055IssueList(List<ISO5055Issue> iso5055IssueList) {

		// Summing an empty list gives 0.
		int totalIssues = 0;

		for (ISO5055Issue iso5055Issue : iso5055IssueList) {
			totalIssues += iso5055Issue.getTotalIssues();
		}
		
		return totalIssues;
		
	}

	/**
	 * Gets total hotspots by ISO5055 issue list.
	 *
	 * @param iso5055IssueList the ISO 5055 issue list (Failed CWE)
	 * @return the total hotspots by ISO 5055 issue list
	 */
	public static int getTotalHotspotsByISO5055IssueList(List<ISO5055Issue> iso5055IssueList) {
		
		int totalHotspots = 0;

		for (ISO5055Issue iso5055Issue : iso5055IssueList) {
			totalHotspots += iso5055Issue.getTotalHotspots();
		}
		
		return totalHotspots;
		
	}

	/**
	 *  Gets ISO5055 issue by cwe code
	 * @param cwe             The cwe code
	 * @param sonarQubeIssues The SonarQube issues for the cwe
	 * @param rulesKeys       The rules keys for the cwe
	 * @param hotspotKeys     The hotspots keys for the cwe
	 * @param userLocale      The user locale for number formatter and labels
	 * @return the ISO 5055 issue
	 */
	public static ISO5055Issue getISO5055Issue(String cwe, List<Issue> sonarQubeIssues, List<String> rulesKeys, List<String> hotspotKeys, Locale userLocale) {

		ISO5055Issue iso5055Issue = new ISO5055Issue();

		iso5055Issue.setCweCode(cwe);
		iso5055Issue.setCweName(getCweName(userLocale, cwe));
		iso5055Issue.setRating(SecurityUtils.computeRatingBySonarQubeIssues(sonarQubeIssues));
		iso5055Issue.setTotalIssues(sonarQubeIssues.size());
		iso5055Issue.setFormattedTotalIssues(FormatUtils.getNumber(userLocale).format(sonarQubeIssues.size()));
		iso5055Issue.setTotalHotspots(hotspotKeys.size());
		iso5055Issue.setFormattedTotalHotspots(FormatUtils.getNumber(userLocale).format(hotspotKeys.size()));
		// Rule keys can repeat between issues and hotspot rules, so they are deduplicated before
		// joining. Hotspot keys are joined without deduplication.
		iso5055Issue.setRules(rulesKeys.stream().distinct().collect(Collectors.joining(",")));
		iso5055Issue.setSonarQubeIssuesList(sonarQubeIssues);
		iso5055Issue.setHotspotKeysList(hotspotKeys);

		iso5055Issue.setHotspotKeys(String.join(",", hotspotKeys));

		return iso5055Issue;
	}

	/**
	 * Gets aggregated failed cwe map for category (aggregation for aggregation)
	 *
	 * @param iso5055Category    The ISO 5055 category
	 * @param aggregatedFailedCwe The aggregated failed cwe processed
	 * @param userLocale               The user locale for date formatter and labels
	 * @return the aggregated failed cwe map
	 */
	public static Map<String, ISO5055Issue> getAggregatedFailedCweMap(ISO5055Category iso5055Category, Map<String, ISO5055Issue> aggregatedFailedCwe, Locale userLocale) {

		// Only CWEs failed in this category are returned. Entries in aggregatedFailedCwe that are
		// absent from this category are not copied over.
		Map<String, ISO5055Issue> result = new HashMap<>();
		iso5055Category.getFailedCweList().forEach(cweFailed -> {
			String cweCode = cweFailed.getCweCode();

			ISO5055Issue aggregatedISO5055Issue = getAggregatedISO5055Issue(aggregatedFailedCwe, cweFailed, cweCode, userLocale);

			result.put(cweCode, aggregatedISO5055Issue);

		});

		return result;
	}

	/**
	 * Gets aggregated passed cwe map for category (aggregation for aggregation)
	 *
	 * @param iso5055Category The ISO 5055 category
	 * @return the aggregated passed cwe map
	 */
	public static Map<String, ISO5055Issue> getAggregatedPassedCweMap(ISO5055Category iso5055Category) {

		Map<String, ISO5055Issue> aggregatedPassedCwe = new TreeMap<>();
		iso5055Category.getPassedCweList().forEach(cwePassed -> {
			// A CWE seen earlier in the same list keeps its first entry, so duplicates collapse to
			// the first passed issue.
			ISO5055Issue aggregatedISO5055Issue = aggregatedPassedCwe.getOrDefault(cwePassed.getCweCode(), cwePassed);

			aggregatedPassedCwe.put(cwePassed.getCweCode(), aggregatedISO5055Issue);

		});

		return aggregatedPassedCwe;
	}

	/**
	 * Gets total issues by category.
	 *
	 * @param iso5055Categories the ISO 5055 categories for calculate
	 * @return the total issues by categories
	 */
	public static int getTotalIssuesByCategory(ISO5055Category... iso5055Categories) {
		int totalIssues = 0;

		for (ISO5055Category iso5055Category : iso5055Categories) {
			totalIssues += iso5055Category.getTotalIssues();
		}

		return totalIssues;
	}
	
	/**
	 * Gets total hotspots by category.
	 *
	 * @param iso5055Categories the ISO 5055 categories for calculate
	 * @return the total hotspots by categories
	 */
	public static int getTotalHotspotsByCategory(ISO5055Category... iso5055Categories) {
		int totalHotspots = 0;

		for (ISO5055Category iso5055Category : iso5055Categories) {
			totalHotspots += iso5055Category.getTotalHotspots();
		}

		return totalHotspots;
	}

	/**
	 * Gets total Cwe Passed by categories.
	 *
	 * @param iso5055Categories The ISO 5055 categories for calculate
	 * @return the total Cwe Passed by categories
	 */
	public static int getTotalCwePassedByCategory(ISO5055Category... iso5055Categories) {
		int totalCwePassed = 0;

		for (ISO5055Category iso5055Category : iso5055Categories) {
			totalCwePassed += iso5055Category.getPassedCweList().size();
		}

		return totalCwePassed;
	}

	/**
	 * Gets total Cwe Failed by categories.
	 *
	 * @param iso5055Categories the ISO 5055 categories for calculate
	 * @return the total Cwe Failed by categories
	 */
	public static int getTotalCweFailedByCategory(ISO5055Category... iso5055Categories) {
		int totalCweFailed = 0;

		for (ISO5055Category iso5055Category : iso5055Categories) {
			totalCweFailed += iso5055Category.getFailedCweList().size();
		}

		return totalCweFailed;
	}

	/**
	 * Sort ISO 5055 issues list by Rating, total issues, total hotspots and cwecode.
	 *
	 * @param iso5055IssueList the ISO 5055 issues list to sort
	 * @return the ISO 5055 issues list sorted
	 */
	public static List<ISO5055Issue> sortISO5055Issue(List<ISO5055Issue> iso5055IssueList) {

		return iso5055IssueList.stream()
				.sorted(Comparator.comparing((ISO5055Issue iso5055Issue) -> Integer.parseInt(iso5055Issue.getCweCode()))).sorted(Comparator.comparing(ISO5055Issue::getTotalHotspots).reversed())
				.sorted(Comparator.comparing(ISO5055Issue::getTotalIssues).reversed())
				.sorted(Comparator.comparing((ISO5055Issue iso5055Issue) -> SecurityConstants.RATING_ORDER.indexOf(iso5055Issue.getRating()))).collect(Collectors.toList());

	}
	
	/**
	 * Gets Issues Density (Total ISO 5055 Issues/All issues of project)
	 *
	 * @param wsClient Client used to obtain data about project (Measures in SonarQube) 
	 * @param projectKey The project key for the project to know value 
	 * @param branch The project branch, can be null if doesn't have branch
	 * @param pullRequest The pull request id, can be null if doesn't have
	 * @param totalIssues  Total of issues obtained
	 * @param userLocale The user locale
	 * @return the issues density value (double)
	 */
	public static double getIssuesDensityValue(WsClient wsClient, String projectKey, String branch, String pullRequest, int totalIssues, Locale userLocale) {
		
		double density;
		try {
			SonarQubeMeasureManager sonarQubeMeasureManager = SonarQubeManagerFactory.createSonarQubeMeasureManager(wsClient, userLocale);
			
			Map<String, String> measureMap = sonarQubeMeasureManager.getMeasuresMapWithoutFormat(projectKey, branch, pullRequest, Collections.singletonList("violations"));
		
			// A missing "violations" measure is read as "0", and a project with no issues gives a
			// density of 0. Any parse or lookup failure is caught below and gives 0 as well.
			long allIssuesValue = Long.parseLong(measureMap.getOrDefault("violations", "0"));
			
			density = allIssuesValue == 0 ? 0 : (double) totalIssues / allIssuesValue;
			
		} catch (Exception e) {
			LOGGER.debug("Error trying to calculate issues density", e);
			LOGGER.error("Error trying to calculate issues density, Reason -> {}", e.getMessage());
			
			// 0 is returned on any failure, so a failed lookup looks the same as a project with no
			// matching issues.
			density = 0;
		}

		return density;
		
	}

}
