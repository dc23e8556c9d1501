/*
 * Fetches a project's measures for the given metric keys from api/measures/component and keeps
 * only those with a value, keyed by metric key. getMeasuresMap builds on the raw map and rewrites
 * each value that parses as a double into the locale's number format through FormatUtils. Values
 * that do not parse are kept unchanged. Branch and pull request are sent only when
 * ParamsUtils.hasValue accepts them, and any runtime failure becomes a SonarQubeException.
 */
package es.lornelio.managers;

import es.lornelio.exceptions.SonarQubeException;
import es.lornelio.utils.FormatUtils;
import es.lornelio.utils.ParamsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.sonarqube.ws.Measures;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.measures.ComponentRequest;

/**
 * Reads a project's measures (api/measures/component) by metric key.
 */
public class SonarQubeMeasureManager {

    private final WsClient wsClient;
    private final Locale userLocale;

    public SonarQubeMeasureManager(WsClient wsClient, Locale userLocale) {
        this.wsClient = wsClient;
        this.userLocale = userLocale;
    }

    /**
     * Measures with their numbers formatted for the manager's locale ("1,234" in English).
     */
    public Map<String, String> getMeasuresMap(String projectKey, String branch, String pullRequest, List<String> metricKeys) throws SonarQubeException {
        Map<String, String> measures = getMeasuresMapWithoutFormat(projectKey, branch, pullRequest, metricKeys);
        // The raw map is rewritten in place with replaceAll, so metric keys and their count stay
        // the same and only the values change.
        measures.replaceAll((metric, value) -> {
            try {
                return FormatUtils.getNumber(userLocale).format(Double.parseDouble(value));
            } catch (NumberFormatException e) {
                // A value that Double.parseDouble rejects, such as "abc", is returned as the
                // server gave it.
                return value;
            }
        });
        return measures;
    }

    /**
     * Measures as the server gives them.
     */
    public Map<String, String> getMeasuresMapWithoutFormat(String projectKey, String branch, String pullRequest, List<String> metricKeys)
            throws SonarQubeException {
        ComponentRequest request = new ComponentRequest().setComponent(projectKey).setMetricKeys(metricKeys);
        if (ParamsUtils.hasValue(branch)) {
            request.setBranch(branch);
        }
        if (ParamsUtils.hasValue(pullRequest)) {
            request.setPullRequest(pullRequest);
        }
        Map<String, String> measures = new HashMap<>();
        try {
            for (Measures.Measure measure : wsClient.measures().component(request).getComponent().getMeasuresList()) {
                // Measures whose value ParamsUtils.hasValue rejects are left out, so a requested
                // metric can be missing from the map and callers must allow for an absent key.
                if (ParamsUtils.hasValue(measure.getValue())) {
                    measures.put(measure.getMetric(), measure.getValue());
                }
            }
        } catch (RuntimeException e) {
            // The cause is kept so callers can inspect the underlying client exception.
            throw new SonarQubeException("Cannot get measures of " + projectKey + ": " + e.getMessage(), e);
        }
        return measures;
    }
}
