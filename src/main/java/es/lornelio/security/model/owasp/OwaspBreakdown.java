package es.lornelio.security.model.owasp;

import es.lornelio.security.model.SecurityBreakdown;

/**
 * Severity breakdown of one OWASP Top 10 category ("A1".."A10").
 */
public class OwaspBreakdown extends SecurityBreakdown {

    /**
     * Kept as given: nothing here checks that it is one of "A1".."A10".
     */
    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
