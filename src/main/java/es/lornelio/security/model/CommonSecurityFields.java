/*
 * Mutable holder of a rule's key, name, language, type and severity, with one plain getter and
 * setter per field and no checks. Every field starts null until a setter runs. SecurityIssue
 * extends this class, so each security issue carries these rule fields alongside its own counts.
 */
package es.lornelio.security.model;

/**
 * Rule fields shared by security issues and security rules.
 */
public class CommonSecurityFields {

    private String ruleKey;
    private String ruleName;
    private String ruleLanguage;
    private String ruleType;
    private String severity;

    public String getRuleKey() {
        return ruleKey;
    }

    public void setRuleKey(String ruleKey) {
        this.ruleKey = ruleKey;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleLanguage() {
        return ruleLanguage;
    }

    public void setRuleLanguage(String ruleLanguage) {
        this.ruleLanguage = ruleLanguage;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }
}
