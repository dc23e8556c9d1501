/*
 * Adds per-rule issue and hotspot counts, both starting at zero, and a hotspot id text to the
 * inherited common fields.
 */
package es.lornelio.security.model;

public class SecurityRule extends CommonSecurityFields{

    private long issues = 0;
    private long hotspots = 0;

    /**
     * Unlike the two counts, this has no initializer and stays null until set.
     */
    private String hotspotsIds;
    public long getIssues() {
        return issues;
    }
    public void setIssues(long issues) {
        this.issues = issues;
    }
    public long getHotspots() {
        return hotspots;
    }
    public void setHotspots(long hotspots) {
        this.hotspots = hotspots;
    }
    
    public String getHotspotsIds() {
        return hotspotsIds;
    }
    public void setHotspotsIds(String hotspotsIds) {
        this.hotspotsIds = hotspotsIds;
    }
    
}
