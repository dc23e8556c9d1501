/*
 * Carries the results of a CWE Top 25 check: matched issues and hotspots as flat lists and grouped
 * by a string key in maps, totals, code size as text and as a number, per-category ratings and
 * counts, an overall rating and a debt figure. Collections and Long totals start empty or at zero,
 * while ncloc, the two arrays and the booleans start unset (null or false). Setters store what
 * they are given and getters return the stored reference, so callers share, and may change, the
 * same maps, lists and arrays.
 */
package es.lornelio.security.model.cwe;

import es.lornelio.security.model.SecurityIssue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CweReport {

    /**
     * The two maps and the two lists hold overlapping data, but filling one view does not fill
     * another, so each view has to be set on its own.
     */
    private Map<String, List<SecurityIssue>> top25CweIssueListMap = new HashMap<>();
    private Map<String, List<SecurityIssue>> top25CweHotspotsListMap = new HashMap<>();
    private List<SecurityIssue> top25CweHotspotsList = new ArrayList<>();
    private List<SecurityIssue> cweTop25IssueList = new ArrayList<>();
    /**
     * Boxed Long with a 0 default; a setter can still store null here, and a caller that unboxes
     * that null gets a NullPointerException.
     */
    private Long cweTop25Total = 0l;
    private Long cweTop25TotalHotspots = 0l;
    /**
     * Text form of the code size, null until set, and independent of nclocValue, which holds the
     * numeric form.
     */
    private String ncloc;
    private long nclocValue;
    private boolean latest;
    private List<String> cweTop25List = new ArrayList<>();
    /**
     * Unlike the list fields, these arrays stay null until a setter is called, so readers must
     * handle null.
     */
    private String[] cweCategoryRatings;
    private List<Map<String,Long>> issuesPerCweCategory = new ArrayList<>();
    private String[] hotspotsIdsPerCweCategory;
    private String cweRating = "";
    private Long debt = 0l;

    /**
     * The no-argument constructor leaves every field at its declared default.
     */
    public CweReport() {
    }

    public List<SecurityIssue> getTop25CweHotspotsList() {
        return top25CweHotspotsList;
    }

    public void setTop25CweHotspotsList(List<SecurityIssue> top25CweHotspotsList) {
        this.top25CweHotspotsList = top25CweHotspotsList;
    }

    public List<SecurityIssue> getCweTop25IssueList() {
        return cweTop25IssueList;
    }

    public void setCweTop25IssueList(List<SecurityIssue> cweTop25IssueList) {
        this.cweTop25IssueList = cweTop25IssueList;
    }

    public boolean isLatest() {
        return latest;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public Map<String, List<SecurityIssue>> getTop25CweIssueListMap() {
        return top25CweIssueListMap;
    }

    public void setTop25CweIssueListMap(Map<String, List<SecurityIssue>> top25CweIssueListMap) {
        this.top25CweIssueListMap = top25CweIssueListMap;
    }

    public Map<String, List<SecurityIssue>> getTop25CweHotspotsListMap() {
        return top25CweHotspotsListMap;
    }

    public void setTop25CweHotspotsListMap(Map<String, List<SecurityIssue>> top25CweHotspotsListMap) {
        this.top25CweHotspotsListMap = top25CweHotspotsListMap;
    }

    public Long getCweTop25Total() {
        return cweTop25Total;
    }

    public void setCweTop25Total(Long cweTop25Total) {
        this.cweTop25Total = cweTop25Total;
    }

    public Long getCweTop25TotalHotspots() {
        return cweTop25TotalHotspots;
    }

    public void setCweTop25TotalHotspots(Long cweTop25TotalHotspots) {
        this.cweTop25TotalHotspots = cweTop25TotalHotspots;
    }

    public List<String> getCweTop25List() {
        return cweTop25List;
    }

    public void setCweTop25List(List<String> cweTop25List) {
        this.cweTop25List = cweTop25List;
    }

    public String[] getCweCategoryRatings() {
        return cweCategoryRatings;
    }

    public void setCweCategoryRatings(String[] cweCategoryRatings) {
        this.cweCategoryRatings = cweCategoryRatings;
    }

    public List<Map<String, Long>> getIssuesPerCweCategory() {
        return issuesPerCweCategory;
    }

    public void setIssuesPerCweCategory(List<Map<String, Long>> issuesPerCweCategory) {
        this.issuesPerCweCategory = issuesPerCweCategory;
    }

    public String[] getHotspotsIdsPerCweCategory() {
        return hotspotsIdsPerCweCategory;
    }

    public void setHotspotsIdsPerCweCategory(String[] hotspotsIdsPerCweCategory) {
        this.hotspotsIdsPerCweCategory = hotspotsIdsPerCweCategory;
    }

    public String getCweRating() {
        return cweRating;
    }

    public void setCweRating(String cweRating) {
        this.cweRating = cweRating;
    }

    public Long getDebt() {
        return debt;
    }

    public void setDebt(Long debt) {
        this.debt = debt;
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
}
