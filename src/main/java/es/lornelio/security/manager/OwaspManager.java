/*
 * Builds OWASP Top 10 reports for SonarQube projects from issues, hotspots and measures read
 * through a WsClient. The public report overloads all lead to the five-argument method. That
 * method loads the security parameters once and builds one report per project in
 * getOwaspReportList. It returns a single report unchanged, or merges several into one aggregated
 * report. The projects are split over a thread pool created for each call when the connector is an
 * HttpConnector, and handled on the calling thread otherwise. computeOWASPTOP10TopRating is a
 * separate path: it reduces every project's per-category ratings to one worst rating, using the
 * client and locale passed to it rather than the instance fields.
 */
package es.lornelio.security.manager;

import com.google.common.collect.Lists;

import es.lornelio.api.SonarRule;
import es.lornelio.managers.SonarQubeManagerFactory;
import es.lornelio.security.SecurityConstants;
import es.lornelio.security.cache.SonarQubeSecurityCacheProperties;
import es.lornelio.security.model.SecurityIssue;
import es.lornelio.security.model.SecurityStandardType;
import es.lornelio.security.model.SonarQubeSecurityParams;
import es.lornelio.security.model.owasp.OwaspBreakdown;
import es.lornelio.security.model.owasp.OwaspReport;
import es.lornelio.security.model.owasp.OwaspRule;
import es.lornelio.security.model.owasp.OwaspSummary;
import es.lornelio.security.model.owasp.OwaspTop10Year;
import es.lornelio.security.model.owasp.OwaspTopBreakdown;
import es.lornelio.security.utils.ConcurrencyUtils;
import es.lornelio.security.utils.OwaspUtils;
import es.lornelio.security.utils.ParamUtils;
import es.lornelio.security.utils.SecurityUtils;
import es.lornelio.utils.FormatUtils;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.Issues;
import org.sonarqube.ws.client.HttpConnector;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.WsClientFactories;

/**
 * All three fields are final and are set only by the constructors, so the work of each call lives
 * in local variables and in the executor created for that call.
 */
public class OwaspManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(OwaspManager.class);

	private final WsClient wsClient;
	private final Locale userLocale;
	/**
	 * Used both as the pool size and as the divisor when partitioning projects. The pool is
	 * created before the try block, so a value below 1 makes newFixedThreadPool throw
	 * IllegalArgumentException straight to the caller.
	 */
	private final int threads;

	public OwaspManager(WsClient wsClient, Locale userLocale) {
		this.wsClient = wsClient;
		this.userLocale = userLocale;
		this.threads = 1;
	}

	public OwaspManager(WsClient wsClient, Locale userLocale, int threads) {
		this.wsClient = wsClient;
		this.userLocale = userLocale;
		this.threads = threads;
	}

	/**
	 * The client built here always wraps an HttpConnector, so managers made with this constructor
	 * or the next one take the partitioned, pooled path when building reports.
	 */
	public OwaspManager(String baseUrl, String token, Locale userLocale) {
		this.wsClient = WsClientFactories.getDefault()
				.newClient(HttpConnector.newBuilder().url(baseUrl).token(token).build());
		this.userLocale = userLocale;
		this.threads = 1;
	}

	public OwaspManager(String baseUrl, String token, Locale userLocale, int threads) {
		this.wsClient = WsClientFactories.getDefault()
				.newClient(HttpConnector.newBuilder().url(baseUrl).token(token).build());
		this.userLocale = userLocale;
		this.threads = threads;
	}







	/**
	 * Static convenience entry points that obtain a manager from SecurityManagerFactory and
	 * delegate to the instance methods below; the project-list variants pass null as the branch.
	 */
	protected static OwaspReport getOwaspTop10Report(String baseUrl, String token, Locale userLocale, String projectKey,
			String branch, OwaspTop10Year owaspYear) {
		return SecurityManagerFactory.createOwaspManager(baseUrl, token, userLocale)
				.getOwaspTop10Report(projectKey, branch, owaspYear);
	}

	protected static OwaspReport getOwaspTop10Report(String baseUrl, String token, Locale userLocale,
			List<String> projectKeyList, OwaspTop10Year owaspYear) {
		return SecurityManagerFactory.createOwaspManager(baseUrl, token, userLocale)
				.getOwaspTop10Report(projectKeyList, null, owaspYear);
	}

	protected static OwaspReport getOwaspTop10Report(WsClient wsClient, Locale userLocale, String projectKey,
			String branch, OwaspTop10Year owaspYear) {
		return SecurityManagerFactory.createOwaspManager(wsClient, userLocale)
				.getOwaspTop10Report(projectKey, branch, owaspYear);
	}


	protected static OwaspReport getOwaspTop10Report(WsClient wsClient, Locale userLocale, List<String> projectKeyList,
			OwaspTop10Year owaspYear) {
		return SecurityManagerFactory.createOwaspManager(wsClient, userLocale)
				.getOwaspTop10Report(projectKeyList, null, owaspYear);
	}



	/**
	 * A null or empty key returns an empty OwaspReport without contacting the server; otherwise
	 * the key is wrapped in a one-element list so single-project requests share the list path.
	 */
	public OwaspReport getOwaspTop10Report(String projectKey, String branch, OwaspTop10Year owaspYear) {
		if (!ParamUtils.hasValue(projectKey)) {
			LOGGER.warn("Cannot get owasp top 10 report because project key has not value");
			return new OwaspReport();
		}
		return getOwaspTop10Report(Collections.singletonList(projectKey), branch, owaspYear);
	}

	public OwaspReport getOwaspTop10Report(List<String> projectKeyList, String branch, OwaspTop10Year owaspYear) {
		return getOwaspTop10Report(projectKeyList, branch, null, owaspYear);
	}

	public OwaspReport getOwaspTop10Report(List<String> projectKeyList, String branch, String pullRequest, OwaspTop10Year owaspYear) {
		return getOwaspTop10Report(projectKeyList, branch, pullRequest, owaspYear, null);
	}

	/**
	 * The executor is created for this call and shut down in the finally block on every path,
	 * including the early single-report return.
	 */
	public OwaspReport getOwaspTop10Report(List<String> projectsKeyList, String branch, String pullRequest, OwaspTop10Year owaspYear, String cacheKey) {

		final ExecutorService executorService = Executors.newFixedThreadPool(threads);

		try {
			// cacheKey is null when this method is reached through the shorter overloads; it is
			// passed through to the cache lookup unchanged.
			SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties = SecurityUtils.getSonarqubeSecurityCacheProperties("OWASP Top 10", cacheKey);
			final Instant start = Instant.now();
			LOGGER.debug("Getting Security Params...");
			// Fetched once per call and shared by every worker task, which only read its rule
			// list. A failure here lands in the catch below and yields an empty report.
			final SonarQubeSecurityParams securityParams = SecurityUtils.getSonarQubeSecurityParams(sonarQubeSecurityCacheProperties, this.wsClient, SecurityStandardType.OWASP);
			Instant end = Instant.now();
			// Integer division of milliseconds, so any step shorter than one second logs 0 s.
			long timeElapsed = Duration.between(start, end).toMillis() / 1000;
			LOGGER.debug("Security Params obtained. Elapsed time: {} s", timeElapsed);

			List<OwaspReport> reportList = new ArrayList<>();

			// Only HTTP-backed clients are split across threads; any other connector runs every
			// project sequentially on the calling thread.
			boolean isHttpConnector = this.wsClient.wsConnector() instanceof HttpConnector;

			if (isHttpConnector) {
				// Partition size is the ceiling of projects over threads, e.g. 10 projects and 4
				// threads give ceil(2.5) = 3, so partitions of 3, 3, 3 and 1 and four tasks. An
				// empty project list gives size 0, which Guava's Lists.partition rejects with
				// IllegalArgumentException, so the catch below returns an empty report.
				int splitSize = (int) Math.ceil((double) projectsKeyList.size() / this.threads);
				List<List<String>> splitProjectKeys = Lists.partition(projectsKeyList, splitSize);

				// Each task runs getOwaspReportList on its own sublist with the shared client and
				// parameters, and the futures keep partition order.
				List<Future<List<OwaspReport>>> futures = splitProjectKeys.stream()
						.map(subList -> executorService.submit(() -> getOwaspReportList(branch, pullRequest, owaspYear, subList, securityParams))).collect(Collectors.toList());

				// Blocks until every partition finishes and concatenates their reports in
				// partition order. Projects whose report failed are simply absent.
				reportList.addAll(getReportListByFutures(futures));

			} else {

				reportList.addAll(getOwaspReportList(branch, pullRequest, owaspYear, projectsKeyList, securityParams));

			}

			// A single surviving report is returned unmerged. An empty list does not stop here: it
			// falls through to aggregation with every sum at zero.
			if (reportList.size() == 1) {
				return reportList.get(0);
			}

			OwaspReport aggregatedResultReport = new OwaspReport();
			OwaspSummary aggregatedSummary = new OwaspSummary();
			List<OwaspRule> aggregatedOwaspIssueBreakdown = new ArrayList<>();
			List<OwaspRule> aggregatedOwaspHotspotsBreakdown = new ArrayList<>();
			OwaspTopBreakdown aggregatedOwaspTopBreakdown = new OwaspTopBreakdown();
			// AtomicLong is used so the forEach lambdas can accumulate into captured locals; both
			// loops run sequentially on this thread.
			AtomicLong aggregatedTechDebt = new AtomicLong();
			AtomicLong aggregatedNcloc = new AtomicLong();
			AtomicLong aggregatedOwaspIssues = new AtomicLong();
			AtomicLong aggregatedTotalIssues = new AtomicLong();



			aggregatedResultReport.setYear(owaspYear);

			// First pass sums the raw counts that the report-level fields and the density
			// calculation need after the second loop.
			reportList.forEach(owaspReport -> {
				aggregatedNcloc.addAndGet(owaspReport.getNcloc());
				aggregatedOwaspIssues.addAndGet(owaspReport.getOwaspIssues());
				aggregatedTotalIssues.addAndGet(owaspReport.getTotalIssues());
			});

			reportList.forEach(owaspReport -> {

				OwaspSummary owaspSummary = owaspReport.getSummary();

				LOGGER.debug("Process aggregated total summary issues. Accumulate value ({}), increment value ({})", aggregatedSummary.getTotalIssuesValue(), owaspSummary.getTotalIssuesValue());
				// Both the numeric total and its locale-formatted string are rewritten on each
				// report, so only the value from the last iteration survives, and it covers every
				// report.
				long aggregatedSummaryIssues = aggregatedSummary.getTotalIssuesValue() + owaspSummary.getTotalIssuesValue();
				aggregatedSummary.setTotalIssues(FormatUtils.getNumber(this.userLocale).format(aggregatedSummaryIssues));
				aggregatedSummary.setTotalIssuesValue(aggregatedSummaryIssues);
				LOGGER.debug("Process aggregated total summary hotspots. Accumulate value ({}), increment value ({})", aggregatedSummary.getTotalHotspotsValue(), owaspSummary.getTotalHotspotsValue());
				long aggregatedSummaryHotspots = aggregatedSummary.getTotalHotspotsValue() + owaspSummary.getTotalHotspotsValue();
				aggregatedSummary.setTotalHotspots(FormatUtils.getNumber(this.userLocale).format(aggregatedSummaryHotspots));
				aggregatedSummary.setTotalHotspotsValue(aggregatedSummaryHotspots);
				// Decoded to minutes with the same argument 8 that re-encodes the sum below, so
				// decoding and encoding use one convention.
				es.lornelio.security.utils.Duration summaryTechnicalDebt = es.lornelio.security.utils.Duration.decode(owaspSummary.getTechDebt(), 8);
				aggregatedTechDebt.addAndGet(summaryTechnicalDebt.toMinutes());

				OwaspTopBreakdown owaspTopBreakdown = owaspReport.getOwaspTopBreakdown();

				// Merges this report's category breakdowns into what the aggregate holds so far.
				// If the merge returns an empty list, this report's own category list is taken as
				// is.
				List<OwaspBreakdown> aggregatedOwaspBreakdownList =
						OwaspUtils.getAggregatedOwaspBreakdownList(aggregatedOwaspTopBreakdown, owaspTopBreakdown);

				if (aggregatedOwaspBreakdownList.isEmpty()) {
					aggregatedOwaspBreakdownList.addAll(owaspTopBreakdown.getOwaspBreakdownList());
				}

				// Keeps the worst rating seen so far; on the first report this compares against
				// the initial rating of a fresh OwaspSummary.
				aggregatedSummary.setRating(SecurityUtils.getWorstRating(aggregatedSummary.getRating(), owaspSummary.getRating()));

				// The severity totals add this report's own breakdowns once; the merged list holds
				// the earlier reports' counts too.
				owaspTopBreakdown.getOwaspBreakdownList().forEach(owaspBreakdown -> {
					aggregatedOwaspTopBreakdown.setTotalBlocker(aggregatedOwaspTopBreakdown.getTotalBlocker() + owaspBreakdown.getBlockerIssues());
					aggregatedOwaspTopBreakdown.setTotalCritical(aggregatedOwaspTopBreakdown.getTotalCritical() + owaspBreakdown.getCriticalIssues());
					aggregatedOwaspTopBreakdown.setTotalMajor(aggregatedOwaspTopBreakdown.getTotalMajor() + owaspBreakdown.getMajorIssues());
					aggregatedOwaspTopBreakdown.setTotalMinor(aggregatedOwaspTopBreakdown.getTotalMinor() + owaspBreakdown.getMinorIssues());
					aggregatedOwaspTopBreakdown.setTotalInfo(aggregatedOwaspTopBreakdown.getTotalInfo() + owaspBreakdown.getInfoIssues());
					aggregatedOwaspTopBreakdown.setTotalHotspots(aggregatedOwaspTopBreakdown.getTotalHotspots() + owaspBreakdown.getHotspots());
				});


				// Replaced on each report, so after the loop the aggregate holds the merged list
				// produced for the last report.
				aggregatedOwaspTopBreakdown.setOwaspBreakdownList(aggregatedOwaspBreakdownList);

				// Rule breakdowns are concatenated here; the same rule reported by several
				// projects is collapsed after the loop by getAggregatedOwaspRuleList.
				aggregatedOwaspIssueBreakdown.addAll(owaspReport.getOwaspIssuesBreakdown());
				aggregatedOwaspHotspotsBreakdown.addAll(owaspReport.getOwaspHotspotsBreakdown());
				// Risk factors are summed, not averaged: reports at 1.5 and 2.0 give an aggregate
				// of 3.5.
				aggregatedResultReport.setRiskFactorValue(aggregatedResultReport.getRiskFactorValue() + owaspReport.getRiskFactorValue());

			});

			aggregatedResultReport.setOwaspTopBreakdown(aggregatedOwaspTopBreakdown);

			double aggregatedFactorRisk = aggregatedResultReport.getRiskFactorValue();

			// The stored value keeps the undivided figure; only the displayed string is divided by
			// SecurityConstants.PERCENT before percentage formatting. The severity is derived from
			// the summed value.
			aggregatedSummary.setRiskFactor(FormatUtils.getPercentage(this.userLocale).format(aggregatedFactorRisk / SecurityConstants.PERCENT));
			aggregatedSummary.setRiskFactorValue(aggregatedFactorRisk);
			aggregatedSummary.setRiskFactorSeverity(SecurityUtils.getRiskFactorSeverity(aggregatedFactorRisk));


			aggregatedResultReport.setRiskFactor(FormatUtils.getPercentage(this.userLocale).format(aggregatedFactorRisk / SecurityConstants.PERCENT));
			// The summed minutes are re-encoded with the same argument 8 used for decoding above.
			aggregatedSummary.setTechDebt(es.lornelio.security.utils.Duration.create(aggregatedTechDebt.longValue()).encode(8));

			// Density is computed once from the summed counts rather than by averaging per-project
			// densities, e.g. 5 of 100 and 15 of 100 give inputs 20 and 200.
			Double aggregatedDensity = OwaspUtils.getOwaspDensity(aggregatedOwaspIssues.longValue(), aggregatedTotalIssues.longValue());
			aggregatedSummary.setTotalDensity(FormatUtils.getPercentage(this.userLocale).format(aggregatedDensity));

			aggregatedResultReport.setSummary(aggregatedSummary);

			List<OwaspRule> aggregatedOwaspIssuesWithoutDuplicates = OwaspUtils.getAggregatedOwaspRuleList(aggregatedOwaspIssueBreakdown);
			List<OwaspRule> aggregatedOwaspHotspotsWithoutDuplicates = OwaspUtils.getAggregatedOwaspRuleList(aggregatedOwaspHotspotsBreakdown);

			aggregatedResultReport.setOwaspIssuesBreakdown(aggregatedOwaspIssuesWithoutDuplicates);
			aggregatedResultReport.setOwaspHotspotsBreakdown(aggregatedOwaspHotspotsWithoutDuplicates);

			// These three totals come from the first pass and do not depend on the breakdown
			// merge.
			aggregatedResultReport.setNcloc(aggregatedNcloc.get());
			aggregatedResultReport.setTotalIssues(aggregatedTotalIssues.get());
			aggregatedResultReport.setOwaspIssues(aggregatedOwaspIssues.get());

			return aggregatedResultReport;

		} catch (Exception e) {
			LOGGER.error("An error occurred getting OWASP Top 10 report, reason -> {}", e.getMessage());
			LOGGER.debug("An error occurred getting OWASP Top 10 report", e);

			return new OwaspReport();
		} finally {
			ConcurrencyUtils.shutdownExecutorService(executorService);
		}
	}

	/**
	 * Builds one report per key, sequentially. Pool tasks call it concurrently on disjoint
	 * sublists and share wsClient and securityParams. A project that throws is logged and skipped,
	 * so the result can be shorter than the input.
	 */
	protected List<OwaspReport> getOwaspReportList(String branch, String pullRequest, OwaspTop10Year owaspYear, List<String> projectKeyList, SonarQubeSecurityParams securityParams) {
		List<OwaspReport> reportList = new ArrayList<>();

		for (String projectKey : projectKeyList) {
			LOGGER.debug("Generating OWASP {} Top 10 Report for ({}) and branch ({})... ", owaspYear, projectKey, branch);
			try {
				LOGGER.debug("Processing project ({})", projectKey);
				OwaspReport owaspReport = new OwaspReport();
				owaspReport.setYear(owaspYear);
				Instant start = Instant.now();
				LOGGER.debug("Getting project measures map...");
				Map<String, String> projectMeasures = SecurityUtils.getProjectMeasuresMap(projectKey, branch, pullRequest, this.wsClient, this.userLocale);
				Instant end = Instant.now();
				long timeElapsed = Duration.between(start, end).toMillis() / 1000;
				LOGGER.debug("Project measures map obtained.  ( Elapsed time: {} s )", timeElapsed);

				start = Instant.now();
				LOGGER.debug("Getting Owasp rules by Category...");
				// Derived from the shared rule list alone, so it is the same for every project in
				// the call.
				Map<String, List<SonarRule>> rulesByCategoryMap =
						OwaspUtils.getOwaspRulesByCategory(securityParams.getRuleList(), owaspYear);
				end = Instant.now();
				timeElapsed = Duration.between(start, end).toMillis() / 1000;
				LOGGER.debug("Owasp rules by Category obtained. Elapsed time: {} s", timeElapsed);

				List<SonarRule> rulesList = new ArrayList<>();
				Set<String> ruleKeySet = new HashSet<>();

				// A rule listed under several categories is added to rulesList more than once,
				// while ruleKeySet keeps each key once.
				for (Map.Entry<String, List<SonarRule>> entry : rulesByCategoryMap.entrySet()) {
					rulesList.addAll(entry.getValue());
					entry.getValue().forEach(rule -> ruleKeySet.add(rule.getKey()));
				}

				LOGGER.debug("Getting total issues by rule...");
				start = Instant.now();
				// Only issues raised by the OWASP-mapped rules are fetched; getIssuesByRuleMap
				// then counts them per rule key.
				List<Issues.Issue> totalIssueList = SecurityUtils.searchSonarQubeIssuesByRule(projectKey, branch, pullRequest,
						this.wsClient, rulesList);
				end = Instant.now();
				timeElapsed = Duration.between(start, end).toMillis() / 1000;
				LOGGER.debug("Total issues by rule obtained. Elapsed {} s", timeElapsed);

				LOGGER.debug("Getting issues by rule map...");
				start = Instant.now();
				Map<String, Long> totalIssuesByRule = getIssuesByRuleMap(totalIssueList);
				end = Instant.now();
				timeElapsed = Duration.between(start, end).toMillis() / 1000;
				LOGGER.debug("Issues by rule map obtained. Elapsed {} s", timeElapsed);
				LOGGER.debug("Total issues by rule obtained, total rules obtained ({})", totalIssuesByRule.size());

				// Group issues by severity
				LOGGER.debug("Getting total issues by severity...");
				start = Instant.now();
				// A separate query, not derived from totalIssueList; the severity counts logged
				// below are the sizes of its inner maps.
				Map<String, Map<String, Long>> issuesBySeverityMap = SecurityUtils.getIssuesBySeverityMap(projectKey, branch, pullRequest, this.wsClient, this.userLocale);
				end = Instant.now();
				timeElapsed = Duration.between(start, end).toMillis() / 1000;
				LOGGER.debug("Total issues by severity obtained. Elapsed {} s", timeElapsed);
				LOGGER.debug("      Total blocker issues ({})", issuesBySeverityMap.getOrDefault("BLOCKER", new HashMap<>()).size());
				LOGGER.debug("      Total critical issues ({})", issuesBySeverityMap.getOrDefault("CRITICAL", new HashMap<>()).size());
				LOGGER.debug("      Total major issues ({})", issuesBySeverityMap.getOrDefault("MAJOR", new HashMap<>()).size());
				LOGGER.debug("      Total minor issues ({})", issuesBySeverityMap.getOrDefault("MINOR", new HashMap<>()).size());
				LOGGER.debug("      Total info issues ({})", issuesBySeverityMap.getOrDefault("INFO", new HashMap<>()).size());

				LOGGER.debug("Getting total hotspots by rule...");
				start = Instant.now();
				Map<String, List<String>> totalHotspotsByRule = SecurityUtils.getTotalHotspotsByRule(projectKey, branch, pullRequest, this.wsClient);
				end = Instant.now();
				timeElapsed = Duration.between(start, end).toMillis() / 1000;
				LOGGER.debug("Total hotspots by Rule obtained, total rules obtained ({}). Elapsed {} s", totalHotspotsByRule.size(), timeElapsed);

				LOGGER.debug("Processing all rules keys (issues and hotspots)...");
				List<String> ruleKeys = new ArrayList<>();
				ruleKeys.addAll(ruleKeySet);
				ruleKeys.addAll(totalHotspotsByRule.keySet());
				LOGGER.debug("Total rules processed ({})", ruleKeys.size());

				LOGGER.debug("Checking if has duplicates keys...");
				ruleKeys = ruleKeys.stream().distinct().collect(Collectors.toList());
				LOGGER.debug("Check duplicates rule keys finish, rules after check ({})", ruleKeys.size());

				LOGGER.debug("Getting rules map...");
				start = Instant.now();

				Map<String, SonarRule> ruleMap = new HashMap<>();

				// Keyed by rule key over the whole security rule list; if a key repeats, the later
				// rule replaces the earlier one.
				securityParams.getRuleList().forEach(sonarRule -> ruleMap.put(sonarRule.getKey(), sonarRule));

				end = Instant.now();
				timeElapsed = Duration.between(start, end).toMillis() / 1000;
				LOGGER.debug("Rules map obtained. Elapsed {} s", timeElapsed);

				AtomicLong totalDebt = new AtomicLong();

				LOGGER.debug("Getting issues list...");
				start = Instant.now();
				List<SecurityIssue> issueList = OwaspUtils.generateOwaspSecurityListForIssues(totalIssuesByRule, owaspYear, ruleMap);
				// The issue breakdown must be stored before getOwaspRuleKeys runs further down,
				// because the debt query reads its rule keys from the report.
				List<OwaspRule> owaspIssueList = OwaspUtils.securityIssueListToOwaspRuleList(issueList);
				owaspReport.setOwaspIssuesBreakdown(owaspIssueList);
				end = Instant.now();
				timeElapsed = Duration.between(start, end).toMillis() / 1000;
				LOGGER.debug("Issues list obtained, total ({}). Elapsed {} s", owaspIssueList.size(), timeElapsed);

				LOGGER.debug("Getting hotspots list...");
				start = Instant.now();
				List<SecurityIssue> hotspotsList =
						OwaspUtils.generateOwaspSecurityListForHotspots(totalHotspotsByRule, owaspYear, ruleMap);
				List<OwaspRule> owaspHotspotsList = OwaspUtils.securityIssueListToOwaspRuleList(hotspotsList);
				owaspReport.setOwaspHotspotsBreakdown(owaspHotspotsList);
				end = Instant.now();
				timeElapsed = Duration.between(start, end).toMillis() / 1000;
				LOGGER.debug("Hotspots list obtained, total ({}). Elapsed {} s", owaspHotspotsList.size(), timeElapsed);

				// Builds one breakdown per category, folding the hotspot rules into the category
				// counts.
				List<OwaspBreakdown> owaspBreakdownList = getOwaspBreakdownList(owaspYear, totalIssuesByRule, issuesBySeverityMap, ruleMap, owaspHotspotsList);

				LOGGER.debug("Processing OWASP top breakdown...");
				OwaspTopBreakdown owaspTopBreakdown = OwaspUtils.createOwaspTopBreakdown(owaspBreakdownList);
				owaspReport.setOwaspTopBreakdown(owaspTopBreakdown);
				LOGGER.debug("OWASP top breakdown processed...");

				LOGGER.debug("Processing OWASP Summary...");
				OwaspSummary owaspSummary = OwaspUtils.createSummary(totalDebt, owaspTopBreakdown, this.userLocale);

				LOGGER.debug("Processing OWASP factor risk...");
				// Measures come back as locale-formatted strings, so they are parsed with the same
				// locale that produced them.
				long ncloc = SecurityUtils.getLongValueFromString(this.userLocale, projectMeasures.get("ncloc"));
				owaspReport.setNcloc(ncloc);

				// The risk factor combines the category breakdown with the line count of this
				// project only.
				double factorRisk = OwaspUtils.getAggregatedOwaspRiskFactor(owaspTopBreakdown, ncloc);
				String formattedFactorRisk = FormatUtils.getPercentage(this.userLocale).format(factorRisk / SecurityConstants.PERCENT);

				owaspReport.setRiskFactor(formattedFactorRisk);
				owaspReport.setRiskFactorValue(factorRisk);

				owaspSummary.setRiskFactor(formattedFactorRisk);
				owaspSummary.setRiskFactorValue(factorRisk);
				owaspSummary.setRiskFactorSeverity(SecurityUtils.getRiskFactorSeverity(factorRisk));
				LOGGER.debug("OWASP factor risk processed with value ({})", owaspSummary.getRiskFactor());

				// Counts every severity, including info, but no hotspots; this is the numerator of
				// the density below.
				long owaspIssues = owaspTopBreakdown.getTotalBlocker() + owaspTopBreakdown.getTotalCritical() + owaspTopBreakdown.getTotalMajor() + owaspTopBreakdown.getTotalMinor() + owaspTopBreakdown.getTotalInfo();
				owaspReport.setOwaspIssues(owaspIssues);
				LOGGER.debug("Total OWASP issues ({})", owaspIssues);

				// The project-wide "violations" measure serves as the denominator for the OWASP
				// density.
				long totalIssues = SecurityUtils.getLongValueFromString(this.userLocale, projectMeasures.get("violations"));
				owaspReport.setTotalIssues(totalIssues);
				LOGGER.debug("Total project issues ({})", totalIssues);

				LOGGER.debug("Getting OWASP density...");
				Double owaspDensity = OwaspUtils.getOwaspDensity(owaspIssues, totalIssues);
				owaspSummary.setTotalDensity(FormatUtils.getPercentage(this.userLocale).format(owaspDensity));
				LOGGER.debug("OWASP density obtained with value ({})", owaspDensity);

				// Only rules with issues are used; hotspot-only rules do not contribute to the
				// technical debt query.
				List<String> owaspRuleKeys = getOwaspRuleKeys(owaspReport);
				LOGGER.debug("Getting technical debt for OWASP Top 10 rules... {}", owaspRuleKeys);
				owaspSummary.setTechDebt(SecurityUtils.getTotalDebtForRules(this.wsClient, projectKey, branch, pullRequest, owaspRuleKeys));
				LOGGER.debug("Technical debt obtained with value ({})", owaspSummary.getTechDebt());

				owaspReport.setSummary(owaspSummary);
				LOGGER.debug("OWASP Summary processed...");
				LOGGER.debug("OWASP {} Report for {} and branch {} generated.", owaspYear, projectKey, branch);
				// Added only after every step succeeded, so a partial report is never returned.
				reportList.add(owaspReport);
			}  catch (Exception e) {
				LOGGER.error("Error processing OWASP report for {}, reason -> {}", projectKey, e.getMessage());
				LOGGER.debug("Error processing OWASP report for {}", projectKey, e);
			}
		}

		return reportList;
	}

	/**
	 * For each category in OWASP_TOP_10, starts from the issue-based breakdown and adds every
	 * hotspot rule whose category list contains that category. A rule mapped to two categories is
	 * counted in both.
	 */
	private static List<OwaspBreakdown> getOwaspBreakdownList(OwaspTop10Year owaspYear, Map<String, Long> totalIssuesByRule, Map<String, Map<String, Long>> issuesBySeverityMap, Map<String, SonarRule> ruleMap, List<OwaspRule> owaspHotspotsList) {
		List<OwaspBreakdown> owaspBreakdownList = new ArrayList<>();

		// Process OWASP Breakdown
		for (String owaspCategory : SecurityConstants.OWASP_TOP_10) {
			LOGGER.debug("Getting OWASP breakdown for category ({})", owaspCategory);
			OwaspBreakdown owaspBreakdown = OwaspUtils.getOwaspBreakdown(owaspYear, totalIssuesByRule,
					issuesBySeverityMap, ruleMap, owaspCategory);

			owaspHotspotsList.forEach(owaspRule -> {
				if (owaspRule.getCategoryList().contains(owaspCategory)) {
					owaspBreakdown.setHotspots(owaspBreakdown.getHotspots() + owaspRule.getHotspots());
					// Each matching rule's ids are appended after a comma to the ids already held,
					// so the field accumulates across rules.
					owaspBreakdown.setHotspotsIds(owaspBreakdown.getHotspotsIds().concat(",").concat(owaspRule.getHotspotsIds()));
				}
			});
			LOGGER.debug("OWASP breakdown for category ({}) obtained...", owaspCategory);

			LOGGER.debug("Processing OWASP breakdown rating for category ({})...", owaspCategory);
			// The rating uses blocker, critical, major and minor counts only; info issues and
			// hotspots do not affect it.
			owaspBreakdown.setRating(SecurityUtils.getRating(owaspBreakdown.getBlockerIssues(),
					owaspBreakdown.getCriticalIssues(), owaspBreakdown.getMajorIssues(),
					owaspBreakdown.getMinorIssues()));
			LOGGER.debug("OWASP breakdown rating for category ({}) processed, rating is ({})", owaspCategory, owaspBreakdown.getRating());
			owaspBreakdownList.add(owaspBreakdown);
		}

		return owaspBreakdownList;
	}

	/**
	 * Waits on the futures in submission order, sleeping before each get to space out the calls.
	 */
	private List<OwaspReport> getReportListByFutures(List<Future<List<OwaspReport>>> futures) {
		List<OwaspReport> reportList = new ArrayList<>();

		for (Future<List<OwaspReport>> future : futures) {
			try {
				Thread.sleep(SecurityConstants.DELAY_BETWEEN_REQUESTS_MS);
				List<OwaspReport> subReportList = future.get();
				reportList.addAll(subReportList);
			} catch (InterruptedException e) {
				LOGGER.error("Error retrieving OWASP reports", e);
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				// Only the failed partition's reports are lost; the loop continues with the
				// remaining futures.
				LOGGER.error("Error retrieving OWASP reports", e);
			}
		}

		return reportList;
	}

	/**
	 * Keys come from the issue breakdown only, in its order; a rule that appears twice in the
	 * breakdown is listed twice.
	 */
	public List<String> getOwaspRuleKeys(OwaspReport owaspReport) {
		List<String> owaspRuleKeys = new ArrayList<>();
		for (OwaspRule owaspRule : owaspReport.getOwaspIssuesBreakdown()) {
			owaspRuleKeys.add(owaspRule.getRuleKey());
		}
		return owaspRuleKeys;
	}

	/**
	 * Counts issues per rule key, e.g. issues with rules A, B, A give {A=2, B=1}; an empty list
	 * gives an empty map.
	 */
	public Map<String, Long> getIssuesByRuleMap(List<Issues.Issue> totalIssueList) {
		Map<String, Long> totalIssuesByRule = new HashMap<>();

		for (Issues.Issue issue : totalIssueList) {
			totalIssuesByRule.put(issue.getRule(), totalIssuesByRule.getOrDefault(issue.getRule(), 0L) + 1);
		}

		return totalIssuesByRule;
	}

	/**
	 * Uses the wsClient and userLocale arguments instead of the instance fields and runs
	 * sequentially without catching exceptions, so any failure reaches the caller. pullRequest is
	 * not involved on this path.
	 */
	public String computeOWASPTOP10TopRating(List<String> projectKeyList, String branch, OwaspTop10Year owaspYear,
			WsClient wsClient, Locale userLocale) {

		List<OwaspBreakdown> owaspBreakdownList = new ArrayList<>();

		for (String projectKey : projectKeyList) {
			LOGGER.debug("Generating OWASP {} Top 10 Rating for ({}) and branch ({})... ", owaspYear, projectKey, branch);
			LOGGER.debug("Processing project ({})", projectKey);
			LOGGER.debug("Getting total issues by rule...");
			// Unlike the report path, counts come from the issue manager rather than from a search
			// limited to OWASP rules, and the rules map is fetched per project from those keys.
			Map<String, Long> totalIssuesByRule = SonarQubeManagerFactory.createSonarQubeIssueManager(wsClient, userLocale).getIssuesByRule(projectKey, branch);
			LOGGER.debug("Total issues by rule obtained, total rules obtained ({})", totalIssuesByRule.size());

			// Group issues by severity
			Map<String, Map<String, Long>> issuesBySeverityMap = SecurityUtils.getIssuesBySeverityMap(projectKey, branch, wsClient, userLocale);
			LOGGER.debug("Total issues by severity obtained");

			List<String> ruleKeys = new ArrayList<>(totalIssuesByRule.keySet());

			ruleKeys = ruleKeys.stream().distinct().collect(Collectors.toList());

			LOGGER.debug("Getting rules map...");
			Map<String, SonarRule> ruleMap = SecurityUtils.getRulesMap(ruleKeys, wsClient);
			LOGGER.debug("Rules map obtained...");

			LOGGER.debug("Getting issues list...");

			// Process OWASP Breakdown
			for (String owaspCategory : SecurityConstants.OWASP_TOP_10) {
				OwaspBreakdown owaspBreakdown = OwaspUtils.getOwaspBreakdown(owaspYear, totalIssuesByRule,
						issuesBySeverityMap, ruleMap, owaspCategory);
				LOGGER.debug("Processing OWASP breakdown rating for category ({})...", owaspCategory);
				owaspBreakdown.setRating(SecurityUtils.getRating(owaspBreakdown.getBlockerIssues(),
						owaspBreakdown.getCriticalIssues(), owaspBreakdown.getMajorIssues(),
						owaspBreakdown.getMinorIssues()));
				LOGGER.debug("OWASP breakdown rating for category ({}) processed, rating is ({})", owaspCategory, owaspBreakdown.getRating());
				owaspBreakdownList.add(owaspBreakdown);
			}
		}

		List<String> ratingList = new ArrayList<>();

		for (OwaspBreakdown owaspBreakdown : owaspBreakdownList) {
			ratingList.add(owaspBreakdown.getRating());
		}

		// The worst of all collected ratings; an empty project list passes an empty rating list.
		return SecurityUtils.getWorstRatingFromRatingList(ratingList);
	}

}
