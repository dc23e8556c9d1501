/*
 * Searches api/issues/search for one or more projects, reading every page into one list, and turns
 * that list into issue counts per rule key. searchIssues builds the request shared by all public
 * methods and wraps runtime failures in SonarQubeException. countByRule groups the issues while
 * keeping the order in which each rule is first met, which lets getIssueBreakdown order rules by
 * sorting the issues first. getIssuesByRule logs failures and returns an empty map; every other
 * public method passes the exception on.
 */
package es.lornelio.managers;

import es.lornelio.api.SonarQubeIssuesBreakdown;
import es.lornelio.api.SonarQubeIssuesPerRule;
import es.lornelio.exceptions.SonarQubeException;
import es.lornelio.model.SonarQubeIssueType;
import es.lornelio.utils.ParamsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.Issues;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.issues.SearchRequest;

/**
 * Counts issues (api/issues/search, every page) per rule.
 */
public class SonarQubeIssueManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonarQubeIssueManager.class);
    private static final int PAGE_SIZE = 500;

    private final WsClient wsClient;

    public SonarQubeIssueManager(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    /**
     * Unresolved issues of the project per rule key; a failed call gives an empty map.
     */
    public Map<String, Long> getIssuesByRule(String projectKey, String branch) {
        try {
            // An empty rule list and a null severity add no rule or severity filter, and the null
            // pull request adds none either.
            return countByRule(searchIssues(Collections.singletonList(projectKey), branch, null, Collections.emptyList(), null, true, SonarQubeIssueType.ALL));
        } catch (SonarQubeException e) {
            LOGGER.error("Error getting issues by rule for project ({}), reason -> {}", projectKey, e.getMessage());
            return new HashMap<>();
        }
    }

    /**
     * Unresolved issues of one severity per rule key, only of the given rules unless that list is
     * empty.
     */
    public Map<String, Long> getIssuesForSeverity(List<String> projectKeys, List<String> ruleKeys, String severity, String branch, String pullRequest)
            throws SonarQubeException {
        // An empty ruleKeys list sends no rule filter. The severity filter is added only when
        // ParamsUtils.hasValue accepts the value.
        return countByRule(searchIssues(projectKeys, branch, pullRequest, ruleKeys, severity, true, SonarQubeIssueType.ALL));
    }

    public SonarQubeIssuesBreakdown getIssueBreakdown(String projectKey, String branch, boolean onlyUnresolved, SonarQubeIssueType type)
            throws SonarQubeException {
        return getIssueBreakdown(Collections.singletonList(projectKey), branch, onlyUnresolved, type);
    }

    public SonarQubeIssuesBreakdown getIssueBreakdown(List<String> projectKeys, boolean onlyUnresolved, SonarQubeIssueType type) throws SonarQubeException {
        return getIssueBreakdown(projectKeys, null, onlyUnresolved, type);
    }

    /**
     * Issues per rule, the rules of the most severe issues first.
     */
    private SonarQubeIssuesBreakdown getIssueBreakdown(List<String> projectKeys, String branch, boolean onlyUnresolved, SonarQubeIssueType type)
            throws SonarQubeException {
        List<Issues.Issue> issues = searchIssues(projectKeys, branch, null, Collections.emptyList(), null, onlyUnresolved, type);
        // Sorting before counting sets the order of the result, because countByRule places each
        // rule where its first issue appears. The sort runs in place on the mutable list that
        // searchIssues returns. With issues [A minor, B critical, A blocker] sorted to [A blocker,
        // B critical, A minor], A comes first with count 2 and B second with count 1.
        issues.sort(Comparator.comparing(Issues.Issue::getSeverity).reversed());
        List<SonarQubeIssuesPerRule> issuesPerRule = new ArrayList<>();
        countByRule(issues).forEach((ruleKey, count) -> issuesPerRule.add(new SonarQubeIssuesPerRule(ruleKey, count)));
        return new SonarQubeIssuesBreakdown(issuesPerRule);
    }

    private static Map<String, Long> countByRule(List<Issues.Issue> issues) {
        // LinkedHashMap keeps insertion order; a plain HashMap would lose the order set by the
        // severity sort. Collectors.counting() yields Long values.
        return issues.stream().collect(Collectors.groupingBy(Issues.Issue::getRule, LinkedHashMap::new, Collectors.counting()));
    }

    private List<Issues.Issue> searchIssues(List<String> projectKeys, String branch, String pullRequest, List<String> ruleKeys, String severity,
            boolean onlyUnresolved, SonarQubeIssueType type) throws SonarQubeException {
        // All issue types named by the enum are requested, with 500 issues per page.
        SearchRequest request = new SearchRequest().setComponentKeys(projectKeys).setTypes(type.getTypes()).setPs(String.valueOf(PAGE_SIZE));
        if (onlyUnresolved) {
            // When onlyUnresolved is false no resolved parameter is sent, so resolved and
            // unresolved issues both come back.
            request.setResolved("false");
        }
        if (ParamsUtils.hasValue(branch)) {
            request.setBranch(branch);
        }
        if (ParamsUtils.hasValue(pullRequest)) {
            request.setPullRequest(pullRequest);
        }
        if (!ruleKeys.isEmpty()) {
            request.setRules(ruleKeys);
        }
        if (ParamsUtils.hasValue(severity)) {
            request.setSeverities(Collections.singletonList(severity));
        }
        List<Issues.Issue> issues = new ArrayList<>();
        try {
            Issues.SearchWsResponse response;
            int page = 1;
            do {
                response = wsClient.issues().search(request.setP(String.valueOf(page++)));
                // The loop ends on an empty page or once the collected list reaches the paging
                // total, the same stop rule the hotspot and component-tree loops use.
                issues.addAll(response.getIssuesList());
            } while (response.getIssuesCount() > 0 && issues.size() < response.getPaging().getTotal());
        } catch (RuntimeException e) {
            // Any runtime failure, on any page, discards the pages already read and surfaces as a
            // checked SonarQubeException that keeps the original cause.
            throw new SonarQubeException("Cannot search issues of " + projectKeys + ": " + e.getMessage(), e);
        }
        return issues;
    }
}
