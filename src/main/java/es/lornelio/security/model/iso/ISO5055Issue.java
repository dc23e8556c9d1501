/*
 * Describes one CWE in an ISO 5055 result: its code and name, a rating, a rules string, issue and
 * hotspot counts with their string forms, the raw SonarQube Issues.Issue objects, hotspot keys
 * both as a list and as a single string, and the SecurityIssue lists. Three constructors let
 * callers set nothing, just the code, or the code and rating, leaving every other field at its
 * default. The class copies nothing: setters keep the passed reference and getters return it.
 */
package es.lornelio.security.model.iso;

import es.lornelio.security.model.SecurityIssue;

import java.util.ArrayList;
import java.util.List;

import org.sonarqube.ws.Issues;

public class ISO5055Issue {

    /**
     * Defaults to "0", unlike ASVSRequirement, which defaults its CWE code to a dash.
     */
    private String cweCode = "0";

    private String cweName = "";

    private String rating = "-";

    private int totalIssues = 0;

    private String formattedTotalIssues = "0";

    private String rules = "";

    /**
     * Raw issues from the SonarQube web-service client, kept next to securityIssuesList; the two
     * lists and totalIssues are filled independently, so their sizes need not match.
     */
    private List<Issues.Issue> sonarQubeIssuesList = new ArrayList<>();

    private int totalHotspots = 0;

    private String formattedTotalHotspots = "0";

    /**
     * Hotspot keys are kept twice, as a list here and as one string in hotspotKeys, and updating
     * one leaves the other as it was.
     */
    private List<String> hotspotKeysList = new ArrayList<>();

    private String hotspotKeys = "";

    private List<SecurityIssue> securityIssuesList = new ArrayList<>();

    private List<SecurityIssue> securityHotspotsList = new ArrayList<>();

    public ISO5055Issue() {
    }

    public ISO5055Issue (String cweCode) {
        this.cweCode = cweCode;
    }

    /**
     * Used when the rating is known at creation; the one-argument form leaves the rating at its
     * dash default.
     */
    public ISO5055Issue (String cweCode, String rating) {
        this.cweCode = cweCode;
        this.rating = rating;
    }

    public String getCweCode() {
        return cweCode;
    }

    public void setCweCode(String cweCode) {
        this.cweCode = cweCode;
    }

    public String getCweName() {
        return cweName;
    }

    public void setCweName(String cweName) {
        this.cweName = cweName;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public int getTotalIssues() {
        return totalIssues;
    }

    public void setTotalIssues(int totalIssues) {
        this.totalIssues = totalIssues;
    }

    public String getFormattedTotalIssues() {
        return formattedTotalIssues;
    }

    public void setFormattedTotalIssues(String formattedTotalIssues) {
        this.formattedTotalIssues = formattedTotalIssues;
    }

    public List<Issues.Issue> getSonarQubeIssuesList() {
        return sonarQubeIssuesList;
    }

    public void setSonarQubeIssuesList(List<Issues.Issue> sonarQubeIssuesList) {
        this.sonarQubeIssuesList = sonarQubeIssuesList;
    }

    public int getTotalHotspots() {
        return totalHotspots;
    }

    public void setTotalHotspots(int totalHotspots) {
        this.totalHotspots = totalHotspots;
    }

    public String getFormattedTotalHotspots() {
        return formattedTotalHotspots;
    }

    public void setFormattedTotalHotspots(String formattedTotalHotspots) {
        this.formattedTotalHotspots = formattedTotalHotspots;
    }

    public List<String> getHotspotKeysList() {
        return hotspotKeysList;
    }

    public void setHotspotKeysList(List<String> hotspotKeysList) {
        this.hotspotKeysList = hotspotKeysList;
    }

    public String getHotspotKeys() {
        return hotspotKeys;
    }

    public void setHotspotKeys(String hotspotKeys) {
        this.hotspotKeys = hotspotKeys;
    }

    public List<SecurityIssue> getSecurityIssuesList() {
        return securityIssuesList;
    }

    public void setSecurityIssuesList(List<SecurityIssue> securityIssuesList) {
        this.securityIssuesList = securityIssuesList;
    }

    public List<SecurityIssue> getSecurityHotspotsList() {
        return securityHotspotsList;
    }

    public void setSecurityHotspotsList(List<SecurityIssue> securityHotspotsList) {
        this.securityHotspotsList = securityHotspotsList;
    }
}
