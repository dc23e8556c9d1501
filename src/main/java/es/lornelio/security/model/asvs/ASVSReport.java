/*
 * Holds the full ASVS report state: an overall rating and version label, issue and hotspot totals
 * with their key texts, requirement and CWE counters, a breakdown object, four chapter-to-section
 * maps and three maps from string keys to rules or issues. Every field has a plain getter and
 * setter, and getters return the live objects, so callers may fill the maps and the breakdown in
 * place. The defaults describe an empty report: rating "A", version "0", zero counters, empty
 * strings and empty collections.
 */
package es.lornelio.security.model.asvs;

import es.lornelio.api.SonarRule;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.sonarqube.ws.Issues;

public class ASVSReport {
	/**
	 * Rating given to the total report
	 */
	private String rating = "A";
	/**
	 * A text label that reads "0" until set; it is held as a String, not as a number.
	 */
	private String asvsVersion = "0";

	/**
	 * The hotspot total sits beside its id and rule-key texts; the class does not count entries in
	 * those texts, so the caller must set the total and the texts together.
	 */
	private int totalHotspots = 0;
	private String totalHotspotsIds = "";
	private String totalHotspotsRuleKeys = "";
	/**
	 * The issue total, keys and rule keys follow the same rule as the hotspot fields: three
	 * independent setters and no cross-check.
	 */
	private int totalIssues = 0;
	private String totalIssuesKeys = "";
	private String totalIssuesRuleKeys = "";

	/**
	 * Two CWE counters kept side by side; nothing here compares them, so any ratio between them
	 * must be computed by the caller.
	 */
	private int totalCweASVSSupported = 0;
	private int totalCweSupported = 0;
	/**
	 * The requirement counters are independent ints; passed plus failed is not checked against
	 * either supported total.
	 */
	private int totalRequirementPassed = 0;
	private int totalRequirementFailed = 0;
	private int totalSonarQubeRequirementSupported = 0;
	private int totalASVSRequirementSupported = 0;
	private int totalRatingARequirements = 0;
	/**
	 * Has no initializer, so Java sets it to zero; unlike the int totals, it is a long.
	 */
	private long ncloc;

	/**
	 * Starts as a fresh ASVSBreakdown, so getAsvsBreakdown() returns null only after a setter is
	 * passed null.
	 */
	private ASVSBreakdown asvsBreakdown = new ASVSBreakdown();
	/**
	 * LinkedHashMap keeps keys in insertion order, so the chapter key put first is listed first
	 * when iterated; the passed, failed and not-computable maps below keep their order the same
	 * way.
	 */
	private Map<String, List<ASVSSection>> supportedSectionsByChapter = new LinkedHashMap<>();
	private Map<String, List<ASVSSection>> passedSectionsByChapter = new LinkedHashMap<>();
	private Map<String, List<ASVSSection>> failedSectionsByChapter = new LinkedHashMap<>();
	private Map<String, List<ASVSSection>> noComputableSectionsByChapter = new LinkedHashMap<>();

	/**
	 * A plain HashMap, so unlike the section maps above, key iteration order is unspecified; a
	 * caller that needs sorted keys must sort them itself.
	 */
	private Map<String, List<SonarRule>> issuesRuleByCweMap = new HashMap<>();
	private Map<String, List<SonarRule>> hotspotsRuleByCweMap = new HashMap<>();

	/**
	 * Maps string keys to SonarQube web service issue objects, while the two maps above hold rule
	 * objects.
	 */
	private Map<String, List<Issues.Issue>> issuesByCweMap = new HashMap<>();

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getAsvsVersion() {
		return asvsVersion;
	}

	public void setAsvsVersion(String asvsVersion) {
		this.asvsVersion = asvsVersion;
	}

	public int getTotalHotspots() {
		return totalHotspots;
	}

	public void setTotalHotspots(int totalHotspots) {
		this.totalHotspots = totalHotspots;
	}

	public String getTotalHotspotsIds() {
		return totalHotspotsIds;
	}

	public void setTotalHotspotsIds(String totalHotspotsIds) {
		this.totalHotspotsIds = totalHotspotsIds;
	}

	public String getTotalHotspotsRuleKeys() {
		return totalHotspotsRuleKeys;
	}

	public void setTotalHotspotsRuleKeys(String totalHotspotsRuleKeys) {
		this.totalHotspotsRuleKeys = totalHotspotsRuleKeys;
	}

	public int getTotalIssues() {
		return totalIssues;
	}

	public void setTotalIssues(int totalIssues) {
		this.totalIssues = totalIssues;
	}

	public String getTotalIssuesKeys() {
		return totalIssuesKeys;
	}

	public void setTotalIssuesKeys(String totalIssuesKeys) {
		this.totalIssuesKeys = totalIssuesKeys;
	}

	public String getTotalIssuesRuleKeys() {
		return totalIssuesRuleKeys;
	}

	public void setTotalIssuesRuleKeys(String totalIssuesRuleKeys) {
		this.totalIssuesRuleKeys = totalIssuesRuleKeys;
	}

	public int getTotalCweASVSSupported() {
		return totalCweASVSSupported;
	}

	public void setTotalCweASVSSupported(int totalCweASVSSupported) {
		this.totalCweASVSSupported = totalCweASVSSupported;
	}

	public int getTotalCweSupported() {
		return totalCweSupported;
	}

	public void setTotalCweSupported(int totalCweSupported) {
		this.totalCweSupported = totalCweSupported;
	}

	public int getTotalRequirementPassed() {
		return totalRequirementPassed;
	}

	public void setTotalRequirementPassed(int totalRequirementPassed) {
		this.totalRequirementPassed = totalRequirementPassed;
	}

	public int getTotalRequirementFailed() {
		return totalRequirementFailed;
	}

	public void setTotalRequirementFailed(int totalRequirementFailed) {
		this.totalRequirementFailed = totalRequirementFailed;
	}

	public int getTotalSonarQubeRequirementSupported() {
		return totalSonarQubeRequirementSupported;
	}

	public void setTotalSonarQubeRequirementSupported(int totalSonarQubeRequirementSupported) {
		this.totalSonarQubeRequirementSupported = totalSonarQubeRequirementSupported;
	}

	public int getTotalASVSRequirementSupported() {
		return totalASVSRequirementSupported;
	}

	public void setTotalASVSRequirementSupported(int totalASVSRequirementSupported) {
		this.totalASVSRequirementSupported = totalASVSRequirementSupported;
	}

	public int getTotalRatingARequirements() {
		return totalRatingARequirements;
	}

	public void setTotalRatingARequirements(int totalRatingARequirements) {
		this.totalRatingARequirements = totalRatingARequirements;
	}

	public ASVSBreakdown getAsvsBreakdown() {
		return asvsBreakdown;
	}

	public void setAsvsBreakdown(ASVSBreakdown asvsBreakdown) {
		this.asvsBreakdown = asvsBreakdown;
	}

	public Map<String, List<ASVSSection>> getSupportedSectionsByChapter() {
		return supportedSectionsByChapter;
	}

	public void setSupportedSectionsByChapter(Map<String, List<ASVSSection>> supportedSectionsByChapter) {
		this.supportedSectionsByChapter = supportedSectionsByChapter;
	}

	public Map<String, List<ASVSSection>> getPassedSectionsByChapter() {
		return passedSectionsByChapter;
	}

	public void setPassedSectionsByChapter(Map<String, List<ASVSSection>> passedSectionsByChapter) {
		this.passedSectionsByChapter = passedSectionsByChapter;
	}

	public Map<String, List<ASVSSection>> getFailedSectionsByChapter() {
		return failedSectionsByChapter;
	}

	public void setFailedSectionsByChapter(Map<String, List<ASVSSection>> failedSectionsByChapter) {
		this.failedSectionsByChapter = failedSectionsByChapter;
	}

	public Map<String, List<ASVSSection>> getNoComputableSectionsByChapter() {
		return noComputableSectionsByChapter;
	}

	public void setNoComputableSectionsByChapter(Map<String, List<ASVSSection>> noComputableSectionsByChapter) {
		this.noComputableSectionsByChapter = noComputableSectionsByChapter;
	}

	public Map<String, List<SonarRule>> getIssuesRuleByCweMap() {
		return issuesRuleByCweMap;
	}

	public void setIssuesRuleByCweMap(Map<String, List<SonarRule>> issuesRuleByCweMap) {
		this.issuesRuleByCweMap = issuesRuleByCweMap;
	}

	public Map<String, List<SonarRule>> getHotspotsRuleByCweMap() {
		return hotspotsRuleByCweMap;
	}

	public void setHotspotsRuleByCweMap(Map<String, List<SonarRule>> hotspotsRuleByCweMap) {
		this.hotspotsRuleByCweMap = hotspotsRuleByCweMap;
	}

	public Map<String, List<Issues.Issue>> getIssuesByCweMap() {
		return issuesByCweMap;
	}

	public void setIssuesByCweMap(Map<String, List<Issues.Issue>> issuesByCweMap) {
		this.issuesByCweMap = issuesByCweMap;
	}

	public long getNcloc() {
		return ncloc;
	}

	public void setNcloc(long ncloc) {
		this.ncloc = ncloc;
	}

}
