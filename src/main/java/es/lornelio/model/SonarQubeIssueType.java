package es.lornelio.model;

import java.util.Arrays;
import java.util.List;

/**
 * Issue types to search; ALL means bugs, vulnerabilities and code smells (hotspots are not issues).
 */
public enum SonarQubeIssueType {
    ALL("BUG", "VULNERABILITY", "CODE_SMELL");

    private final List<String> types;

    SonarQubeIssueType(String... types) {
        // Arrays.asList gives a fixed-size list that every request built from this constant
        // shares.
        this.types = Arrays.asList(types);
    }

    public List<String> getTypes() {
        return types;
    }
}
