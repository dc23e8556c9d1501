/*
 * Holds one rating plus a count and a companion text field for each severity level and for
 * hotspots, all set through plain setters with no checks. A fresh instance reads as rating "A"
 * with every count zero and every text field empty, so a consumer that never calls a setter still
 * gets printable values. Each count and its text field are independent: setting blockerIssues does
 * not touch blockerRules, so callers must keep every pair consistent themselves.
 */
package es.lornelio.security.model;

public class SecurityBreakdown {
	/**
	 * Starts at "A" rather than null, so an untouched breakdown reports the top rating.
	 */
	private String rating = "A";
	private long blockerIssues = 0;
	/**
	 * Empty rather than null, so the text can be concatenated or printed without a null check; the
	 * same holds for each of the other rules fields and for hotspotsIds.
	 */
	private String blockerRules = "";
	private long criticalIssues = 0;
	private String criticalRules = "";
	private long majorIssues = 0;
	private String majorRules = "";
	private long minorIssues = 0;
	private String minorRules = "";
	private long infoIssues = 0;
	private String infoRules = "";
	private long hotspots = 0;
	private String hotspotsIds = "";
	
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public long getBlockerIssues() {
		return blockerIssues;
	}
	
	public String getBlockerRules() {
		return blockerRules;
	}
	public void setBlockerRules(String blockerRules) {
		this.blockerRules = blockerRules;
	}
	public void setBlockerIssues(long blockerIssues) {
		this.blockerIssues = blockerIssues;
	}
	public long getCriticalIssues() {
		return criticalIssues;
	}
	
	public String getCriticalRules() {
		return criticalRules;
	}
	public void setCriticalRules(String criticalRules) {
		this.criticalRules = criticalRules;
	}
	public void setCriticalIssues(long criticalIssues) {
		this.criticalIssues = criticalIssues;
	}
	public long getMajorIssues() {
		return majorIssues;
	}
	public void setMajorIssues(long majorIssues) {
		this.majorIssues = majorIssues;
	}
	
	public String getMajorRules() {
		return majorRules;
	}
	public void setMajorRules(String majorRules) {
		this.majorRules = majorRules;
	}
	public long getMinorIssues() {
		return minorIssues;
	}
	public void setMinorIssues(long minorIssues) {
		this.minorIssues = minorIssues;
	}
	
	public String getMinorRules() {
		return minorRules;
	}
	public void setMinorRules(String minorRules) {
		this.minorRules = minorRules;
	}
	public long getInfoIssues() {
		return infoIssues;
	}
	public void setInfoIssues(long infoIssues) {
		this.infoIssues = infoIssues;
	}
	
	public String getInfoRules() {
		return infoRules;
	}
	public void setInfoRules(String infoRules) {
		this.infoRules = infoRules;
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
