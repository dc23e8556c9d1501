/*
 * Holds the data for one ASVS requirement as a mutable bean: its identifier, description, CWE
 * code, three level flags, issue and hotspot counts, a severity and rating, and the matched
 * SecurityIssue objects, with their keys also kept as strings. Fields start at non-null defaults,
 * so a new instance reads as empty strings, zero counts and empty lists, with "-" for the CWE code
 * and rating. Each setter stores the argument as given and each getter returns the stored
 * reference, so the two lists are shared with callers, and nothing here keeps the counts in step
 * with the list sizes.
 */
package es.lornelio.security.model.asvs;

import es.lornelio.security.model.SecurityIssue;

import java.util.ArrayList;
import java.util.List;

public class ASVSRequirement {

    private String requirementId = "";

    private String description = "";

    /**
     * A dash rather than an empty string marks a requirement with no CWE code, so a caller that
     * compares against "" will not match the default.
     */
    private String cweCode = "-";

    /**
     * The three level flags are independent booleans, and nothing here makes a higher level imply
     * a lower one.
     */
    private boolean isLevel1;

    private boolean isLevel2;

    private boolean isLevel3;

    /**
     * Counts are set separately from securityIssuesList and securityHotspotsList, so a caller that
     * adds to a list must update the matching count itself.
     */
    private int issuesCount = 0;

    private int hotspotsCount = 0;

    private String severity = "";

    private String rating = "-";

    /**
     * Keys are held as one string, not as a list, and whoever sets it decides how entries are
     * separated.
     */
    private String hotspotKeys = "";

    private String hotspotRuleKeys = "";

    private List<SecurityIssue> securityIssuesList = new ArrayList<>();

    private List<SecurityIssue> securityHotspotsList = new ArrayList<>();

    private String issuesKeys = "";

    private String issuesRuleKeys = "";

    public String getRequirementId() {
        return requirementId;
    }

    public void setRequirementId(String requirementId) {
        this.requirementId = requirementId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCweCode() {
        return cweCode;
    }

    public void setCweCode(String cweCode) {
        this.cweCode = cweCode;
    }

    public boolean isLevel1() {
        return isLevel1;
    }

    public void setLevel1(boolean level1) {
        isLevel1 = level1;
    }

    public boolean isLevel2() {
        return isLevel2;
    }

    public void setLevel2(boolean level2) {
        isLevel2 = level2;
    }

    public boolean isLevel3() {
        return isLevel3;
    }

    public void setLevel3(boolean level3) {
        isLevel3 = level3;
    }

    public int getIssuesCount() {
        return issuesCount;
    }

    public void setIssuesCount(int issuesCount) {
        this.issuesCount = issuesCount;
    }

    public int getHotspotsCount() {
        return hotspotsCount;
    }

    public void setHotspotsCount(int hotspotsCount) {
        this.hotspotsCount = hotspotsCount;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getHotspotKeys() {
        return hotspotKeys;
    }

    public void setHotspotKeys(String hotspotKeys) {
        this.hotspotKeys = hotspotKeys;
    }

    public String getHotspotRuleKeys() {
        return hotspotRuleKeys;
    }

    public void setHotspotRuleKeys(String hotspotRuleKeys) {
        this.hotspotRuleKeys = hotspotRuleKeys;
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

    public String getIssuesKeys() {
        return issuesKeys;
    }

    public void setIssuesKeys(String issuesKeys) {
        this.issuesKeys = issuesKeys;
    }

    public String getIssuesRuleKeys() {
        return issuesRuleKeys;
    }

    public void setIssuesRuleKeys(String issuesRuleKeys) {
        this.issuesRuleKeys = issuesRuleKeys;
    }
}
