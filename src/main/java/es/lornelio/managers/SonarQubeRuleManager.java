/*
 * Fetches a rule's description from api/rules/search, reading the JSON into SearchRulesResponse
 * with Gson. Separately, it totals the remediation effort of a project's unresolved issues for a
 * set of rules, using the effortTotal that api/issues/search returns. getSonarRule throws
 * SonarQubeException when the call fails or no rule comes back. getTotalDebtForRules logs failures
 * and reports zero effort, so a failure looks like no debt.
 */
package es.lornelio.managers;

import com.google.gson.Gson;

import es.lornelio.api.SearchRulesResponse;
import es.lornelio.api.SonarRule;
import es.lornelio.exceptions.SonarQubeException;
import es.lornelio.security.utils.Duration;
import es.lornelio.utils.ParamsUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.client.GetRequest;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.issues.SearchRequest;

/**
 * Reads rules (api/rules/search) and the remediation effort of their issues (api/issues/search).
 */
public class SonarQubeRuleManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonarQubeRuleManager.class);
    private static final Gson GSON = new Gson();

    private final WsClient wsClient;

    public SonarQubeRuleManager(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public SonarRule getSonarRule(String ruleKey) throws SonarQubeException {
        List<SonarRule> rules;
        try {
            GetRequest request = new GetRequest("api/rules/search");
            request.setParam("rule_key", ruleKey);
            // failIfNotSuccessful turns an unsuccessful HTTP answer into a runtime exception,
            // which the catch below wraps together with any Gson parse error.
            rules = GSON.fromJson(wsClient.wsConnector().call(request).failIfNotSuccessful().content(), SearchRulesResponse.class).getRules();
        } catch (RuntimeException e) {
            throw new SonarQubeException("Cannot get rule " + ruleKey + ": " + e.getMessage(), e);
        }
        if (rules.isEmpty()) {
            throw new SonarQubeException("Rule " + ruleKey + " not found");
        }
        // When the search returns several rules, only the first is used.
        return rules.get(0);
    }

    /**
     * The remediation effort of the unresolved issues of these rules, encoded with 8-hour days
     * ("1d 2h 10min"). No rules, or a failed call, give no effort.
     */
    public String getTotalDebtForRules(String projectKey, String branch, String pullRequest, List<String> ruleKeys) {
        long minutes = 0;
        if (!ruleKeys.isEmpty()) {
            // The page size is 1 because only the query's effortTotal is read, never the issues
            // themselves.
            SearchRequest request = new SearchRequest().setComponentKeys(List.of(projectKey)).setRules(ruleKeys).setResolved("false").setPs("1");
            if (ParamsUtils.hasValue(branch)) {
                request.setBranch(branch);
            }
            if (ParamsUtils.hasValue(pullRequest)) {
                request.setPullRequest(pullRequest);
            }
            try {
                minutes = wsClient.issues().search(request).getEffortTotal();
            } catch (RuntimeException e) {
                LOGGER.error("Error getting the debt of rules {} for project {}, reason -> {}", ruleKeys, projectKey, e.getMessage());
            }
        }
        // Minutes are encoded with 8-hour days. Zero minutes, from no rules or a failed call, go
        // through the same encoding.
        return Duration.create(minutes).encode(8);
    }
}
