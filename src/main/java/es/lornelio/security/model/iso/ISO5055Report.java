/*
 * Collects the full ISO 5055 result for a project: the inherited rating and issue totals, counts
 * of passed, failed and not-computable CWEs with their string forms, code size, technical debt,
 * issue density, lookup maps of rules, issues and hotspots, every SonarQube issue fetched, and a
 * four-way ISO5055Breakdown. Every field starts at a zero-like default, an empty collection or a
 * fresh breakdown. Setters replace references and getters return them unchanged, so a caller that
 * fills a map or list through its getter writes straight into the report's state.
 */
package es.lornelio.security.model.iso;

import es.lornelio.api.SonarRule;
import es.lornelio.security.utils.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sonarqube.ws.Issues;

public class ISO5055Report extends ISO5055CommonReportFields {

    /**
     * The passed, failed and not-computable counters are set separately from the lists in the
     * breakdown's categories, so they match those lists only if the caller keeps them in line.
     */
    private int totalCwePassed = 0;

    private String formattedTotalCwePassed = "0";

    private int totalCweFailed = 0;

    private String formattedTotalCweFailed = "0";

    private int totalCweNoComputables = 0;

    private String formattedTotalCweNoComputables = "0";

    /**
     * Code size is kept as display text and as a long; the defaults "0" and 0 match, but each
     * setter changes only its own field.
     */
    private String ncloc = "0";

    private long nclocValue = 0l;

    /**
     * Starts as whatever Duration.create returns for zero, so the field is already assigned before
     * any caller sets the debt.
     */
    private Duration techDebt = Duration.create(0l);

    /**
     * Same split as ncloc: issuesDensity holds the text and issueDensityValue the double, and each
     * is set on its own.
     */
    private String issuesDensity = "0";

    private double issueDensityValue = 0.0d;

    /**
     * These maps are filled from outside, and Map.get on a key that is missing returns null, so
     * callers should check for the key first or look it up with a default.
     */
    private Map<String, List<String>> hotspotsByRule = new HashMap<>();

    private Map<String, List<SonarRule>> hotspotsRuleByCweMap = new HashMap<>();

    private Map<String, List<SonarRule>> issuesRuleByCweMap = new HashMap<>();

    private Map<String, List<Issues.Issue>> issuesByCweMap = new HashMap<>();

    private List<Issues.Issue> allSonarQubeIssues = new ArrayList<>();

    /**
     * Created eagerly, so calls such as getIso5055Breakdown().getSecurityCategory() can read or
     * fill a category straight away.
     */
    private ISO5055Breakdown iso5055Breakdown = new ISO5055Breakdown();

    public ISO5055Report() {
    }

    public int getTotalCwePassed() {
        return totalCwePassed;
    }

    public void setTotalCwePassed(int totalCwePassed) {
        this.totalCwePassed = totalCwePassed;
    }

    public String getFormattedTotalCwePassed() {
        return formattedTotalCwePassed;
    }

    public void setFormattedTotalCwePassed(String formattedTotalCwePassed) {
        this.formattedTotalCwePassed = formattedTotalCwePassed;
    }

    public int getTotalCweFailed() {
        return totalCweFailed;
    }

    public void setTotalCweFailed(int totalCweFailed) {
        this.totalCweFailed = totalCweFailed;
    }

    public String getFormattedTotalCweFailed() {
        return formattedTotalCweFailed;
    }

    public void setFormattedTotalCweFailed(String formattedTotalCweFailed) {
        this.formattedTotalCweFailed = formattedTotalCweFailed;
    }

    public int getTotalCweNoComputables() {
        return totalCweNoComputables;
    }

    public void setTotalCweNoComputables(int totalCweNoComputables) {
        this.totalCweNoComputables = totalCweNoComputables;
    }

    public String getFormattedTotalCweNoComputables() {
        return formattedTotalCweNoComputables;
    }

    public void setFormattedTotalCweNoComputables(String formattedTotalCweNoComputables) {
        this.formattedTotalCweNoComputables = formattedTotalCweNoComputables;
    }

    public Map<String, List<String>> getHotspotsByRule() {
        return hotspotsByRule;
    }

    public void setHotspotsByRule(Map<String, List<String>> hotspotsByRule) {
        this.hotspotsByRule = hotspotsByRule;
    }

    public Map<String, List<SonarRule>> getHotspotsRuleByCweMap() {
        return hotspotsRuleByCweMap;
    }

    public void setHotspotsRuleByCweMap(Map<String, List<SonarRule>> hotspotsRuleByCweMap) {
        this.hotspotsRuleByCweMap = hotspotsRuleByCweMap;
    }

    public Map<String, List<SonarRule>> getIssuesRuleByCweMap() {
        return issuesRuleByCweMap;
    }

    public void setIssuesRuleByCweMap(Map<String, List<SonarRule>> issuesRuleByCweMap) {
        this.issuesRuleByCweMap = issuesRuleByCweMap;
    }

    public Map<String, List<Issues.Issue>> getIssuesByCweMap() {
        return issuesByCweMap;
    }

    public void setIssuesByCweMap(Map<String, List<Issues.Issue>> issuesByCweMap) {
        this.issuesByCweMap = issuesByCweMap;
    }

    public List<Issues.Issue> getAllSonarQubeIssues() {
        return allSonarQubeIssues;
    }

    public void setAllSonarQubeIssues(List<Issues.Issue> allSonarQubeIssues) {
        this.allSonarQubeIssues = allSonarQubeIssues;
    }

    public ISO5055Breakdown getIso5055Breakdown() {
        return iso5055Breakdown;
    }

    public void setIso5055Breakdown(ISO5055Breakdown iso5055Breakdown) {
        this.iso5055Breakdown = iso5055Breakdown;
    }

    public String getNcloc() {
        return ncloc;
    }

    public void setNcloc(String ncloc) {
        this.ncloc = ncloc;
    }

    public long getNclocValue() {
        return nclocValue;
    }

    public void setNclocValue(long nclocValue) {
        this.nclocValue = nclocValue;
    }

    public Duration getTechDebt() {
        return techDebt;
    }

    public void setTechDebt(Duration techDebt) {
        this.techDebt = techDebt;
    }

    public String getIssuesDensity() {
        return issuesDensity;
    }

    public void setIssuesDensity(String issuesDensity) {
        this.issuesDensity = issuesDensity;
    }

    public double getIssueDensityValue() {
        return issueDensityValue;
    }

    public void setIssueDensityValue(double issueDensityValue) {
        this.issueDensityValue = issueDensityValue;
    }
}
