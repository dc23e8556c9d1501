/*
 * Holds report-wide totals for each severity level and for hotspots, all longs starting at zero,
 * with setters that overwrite rather than add. A caller summing several breakdowns must read the
 * current total, add to it and set it back, e.g. setTotalMajor(getTotalMajor() + 3) turns 2 into
 * 5.
 */
package es.lornelio.security.model;

public class SecurityTopBreakdown {
    private long totalBlocker = 0;
    private long totalCritical = 0;
    private long totalMajor = 0;
    private long totalMinor = 0;
    private long totalInfo = 0;
    /**
     * Kept apart from the five severity totals; nothing here adds them together.
     */
    private long totalHotspots = 0;
    public long getTotalBlocker() {
        return totalBlocker;
    }
    public void setTotalBlocker(long totalBlocker) {
        this.totalBlocker = totalBlocker;
    }
    public long getTotalCritical() {
        return totalCritical;
    }
    public void setTotalCritical(long totalCritical) {
        this.totalCritical = totalCritical;
    }
    public long getTotalMajor() {
        return totalMajor;
    }
    public void setTotalMajor(long totalMajor) {
        this.totalMajor = totalMajor;
    }
    public long getTotalMinor() {
        return totalMinor;
    }
    public void setTotalMinor(long totalMinor) {
        this.totalMinor = totalMinor;
    }
    public long getTotalInfo() {
        return totalInfo;
    }
    public void setTotalInfo(long totalInfo) {
        this.totalInfo = totalInfo;
    }
    public long getTotalHotspots() {
        return totalHotspots;
    }
    public void setTotalHotspots(long totalHotspots) {
        this.totalHotspots = totalHotspots;
    }
    

}
