/*
 * Adds to the rule fields of CommonSecurityFields the findings of one rule, and plain setters fill
 * it. key starts empty and count starts at zero, so an issue that was never filled reads as zero
 * findings. hotspotsIds and categories stay null until they are set. hotspotsIds holds all hotspot
 * keys as one String rather than a list.
 */
package es.lornelio.security.model;

import java.util.List;

/**
 * Issues or hotspots of one rule: how many, their keys, the categories they fall in and their
 * remediation effort in minutes.
 */
public class SecurityIssue extends CommonSecurityFields {

    private String key = "";
    private Long count = 0L;
    private String hotspotsIds;
    private List<String> categories;
    private long effortTotal;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public String getHotspotsIds() {
        return hotspotsIds;
    }

    public void setHotspotsIds(String hotspotsIds) {
        this.hotspotsIds = hotspotsIds;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public long getEffortTotal() {
        return effortTotal;
    }

    public void setEffortTotal(long effortTotal) {
        this.effortTotal = effortTotal;
    }
}
