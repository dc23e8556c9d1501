/*
 * Extends SecurityTopBreakdown with a list of OwaspBreakdown entries that starts empty and can be
 * replaced whole.
 */
package es.lornelio.security.model.owasp;

import es.lornelio.security.model.SecurityTopBreakdown;

import java.util.ArrayList;
import java.util.List;

public class OwaspTopBreakdown extends SecurityTopBreakdown {

    /**
     * The getter returns this same list, so additions made by callers persist in the object.
     */
    private List<OwaspBreakdown> owaspBreakdownList = new ArrayList<>();

    public List<OwaspBreakdown> getOwaspBreakdownList() {
        return owaspBreakdownList;
    }

    public void setOwaspBreakdownList(List<OwaspBreakdown> owaspBreakdowns) {
        this.owaspBreakdownList = owaspBreakdowns;
    }
}
