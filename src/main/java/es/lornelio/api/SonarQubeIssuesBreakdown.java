package es.lornelio.api;

import java.util.List;

/**
 * Issues counted per rule, the rules with the most severe issues first.
 */
public class SonarQubeIssuesBreakdown {

    /**
     * The list is kept exactly as given. The issue manager orders its rules by their most severe
     * issue, descending.
     */
    private final List<SonarQubeIssuesPerRule> sonarQubeIssuesPerRuleBySeverity;

    public SonarQubeIssuesBreakdown(List<SonarQubeIssuesPerRule> sonarQubeIssuesPerRuleBySeverity) {
        this.sonarQubeIssuesPerRuleBySeverity = sonarQubeIssuesPerRuleBySeverity;
    }

    public List<SonarQubeIssuesPerRule> getSonarQubeIssuesPerRuleBySeverity() {
        return sonarQubeIssuesPerRuleBySeverity;
    }
}
