/*
 * Mutable holder for one OWASP Top 10 report: line count, counts of OWASP-mapped and total issues,
 * a risk factor kept both as display text and as a number, a summary, the Top 10 year, and
 * per-rule breakdowns of issues and hotspots. Nothing here computes values; callers fill each
 * field through its setter. The summary, the breakdown object and both lists start as empty
 * instances, so their getters return non-null until a setter stores null.
 */
package es.lornelio.security.model.owasp;

import java.util.ArrayList;
import java.util.List;

public class OwaspReport {

    private long ncloc;

    private long owaspIssues;
    private long totalIssues;

    /**
     * Starts as "0%" to match riskFactorValue 0.0, but the two are set separately and nothing here
     * keeps them in step.
     */
    private String riskFactor = "0%";

    private double riskFactorValue = 0.0;
    private OwaspSummary summary = new OwaspSummary();

    /**
     * No default, so getYear returns null until setYear is called.
     */
    private OwaspTop10Year year;
    private OwaspTopBreakdown owaspTopBreakdown = new OwaspTopBreakdown();
    /**
     * The getters return these same list objects, so a caller that adds to them changes the report
     * directly.
     */
    private List<OwaspRule> owaspIssuesBreakdown = new ArrayList<>();
    private List<OwaspRule> owaspHotspotsBreakdown = new ArrayList<>();

    public long getNcloc() {
        return ncloc;
    }

    public void setNcloc(long ncloc) {
        this.ncloc = ncloc;
    }

    public long getOwaspIssues() {
        return owaspIssues;
    }

    public void setOwaspIssues(long owaspIssues) {
        this.owaspIssues = owaspIssues;
    }

    public long getTotalIssues() {
        return totalIssues;
    }

    public void setTotalIssues(long totalIssues) {
        this.totalIssues = totalIssues;
    }

    public void setOwaspHotspotsBreakdown(List<OwaspRule> owaspHotspotsBreakdown) {
        this.owaspHotspotsBreakdown = owaspHotspotsBreakdown;
    }

    public OwaspSummary getSummary() {
        return summary;
    }

    public void setSummary(OwaspSummary summary) {
        this.summary = summary;
    }

    public OwaspTopBreakdown getOwaspTopBreakdown() {
        return owaspTopBreakdown;
    }

    public void setOwaspTopBreakdown(OwaspTopBreakdown owaspTopBreakdown) {
        this.owaspTopBreakdown = owaspTopBreakdown;
    }

    public List<OwaspRule> getOwaspIssuesBreakdown() {
        return owaspIssuesBreakdown;
    }

    public void setOwaspIssuesBreakdown(List<OwaspRule> owaspIssuesBreakdown) {
        this.owaspIssuesBreakdown = owaspIssuesBreakdown;
    }

    public List<OwaspRule> getOwaspHotspotsBreakdown() {
        return owaspHotspotsBreakdown;
    }

    public OwaspTop10Year getYear() {
        return year;
    }

    public void setYear(OwaspTop10Year year) {
        this.year = year;
    }

    public String getRiskFactor() {
        return riskFactor;
    }

    public void setRiskFactor(String riskFactor) {
        this.riskFactor = riskFactor;
    }

    public double getRiskFactorValue() {
        return riskFactorValue;
    }

    public void setRiskFactorValue(double riskFactorValue) {
        this.riskFactorValue = riskFactorValue;
    }
}
