/*
 * Immutable pair of a rule key and its issue count. SonarQubeIssueManager builds these, and they
 * sit in a SonarQubeIssuesBreakdown in its order.
 */
package es.lornelio.api;

/**
 * Number of issues raised by one rule.
 */
public class SonarQubeIssuesPerRule {

    private final String ruleKey;
    private final Long issueCount;

    public SonarQubeIssuesPerRule(String ruleKey, Long issueCount) {
        this.ruleKey = ruleKey;
        this.issueCount = issueCount;
    }

    public String getRuleKey() {
        return ruleKey;
    }

    public Long getIssueCount() {
        return issueCount;
    }
}
