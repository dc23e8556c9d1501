package es.lornelio.security.model.owasp;

import es.lornelio.security.model.SecurityRule;

import java.util.List;

/**
 * A rule with the OWASP Top 10 categories it belongs to.
 */
public class OwaspRule extends SecurityRule {

    private List<String> categoryList;

    public List<String> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<String> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * The same categories as getCategoryList.
     */
    public List<String> getCategories() {
        // Returns the same list object as getCategoryList, so a change made through either getter
        // shows in both.
        return categoryList;
    }
}
