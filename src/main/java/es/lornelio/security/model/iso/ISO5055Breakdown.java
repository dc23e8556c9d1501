/*
 * Splits an ISO 5055 result into four ISO5055Category slots, named reliability, performance,
 * security and maintainability, each created empty at construction so that none starts null.
 * Setters swap in a whole category object, and getters return the held instance, so callers can
 * fill a category in place.
 */
package es.lornelio.security.model.iso;

public class ISO5055Breakdown {

    /**
     * Each slot gets its own instance, so a change to one category shows up in another only if a
     * setter puts the same object into both slots.
     */
    private ISO5055Category reliabilityCategory = new ISO5055Category();

    private ISO5055Category performanceCategory = new ISO5055Category();

    private ISO5055Category securityCategory = new ISO5055Category();

    private ISO5055Category maintainabilityCategory = new ISO5055Category();

    public ISO5055Category getReliabilityCategory() {
        return reliabilityCategory;
    }

    public void setReliabilityCategory(ISO5055Category reliabilityCategory) {
        this.reliabilityCategory = reliabilityCategory;
    }

    public ISO5055Category getPerformanceCategory() {
        return performanceCategory;
    }

    public void setPerformanceCategory(ISO5055Category performanceCategory) {
        this.performanceCategory = performanceCategory;
    }

    public ISO5055Category getSecurityCategory() {
        return securityCategory;
    }

    public void setSecurityCategory(ISO5055Category securityCategory) {
        this.securityCategory = securityCategory;
    }

    public ISO5055Category getMaintainabilityCategory() {
        return maintainabilityCategory;
    }

    public void setMaintainabilityCategory(ISO5055Category maintainabilityCategory) {
        this.maintainabilityCategory = maintainabilityCategory;
    }
}
