/*
 * Adds three lists of ISO5055Issue entries, for failed, passed and not-computable CWEs, and a list
 * of rule keys to the shared rating and totals. All three issue setters pass their input through
 * ISO5055Utils.sortISO5055Issue before storing it, but only getFailedCweList also runs that helper
 * on each read, while the other getters return the stored list.
 */
package es.lornelio.security.model.iso;

import es.lornelio.security.utils.ISO5055Utils;

import java.util.ArrayList;
import java.util.List;

public class ISO5055Category extends ISO5055CommonReportFields {

    private List<ISO5055Issue> failedCweList = new ArrayList<>();
    private List<ISO5055Issue> passedCweList = new ArrayList<>();
    private List<ISO5055Issue> noComputableCweList = new ArrayList<>();
    /**
     * Rule keys are stored as given, without the sorting step the issue lists get.
     */
    private List<String> rulesKeys = new ArrayList<>();

    public ISO5055Category() {}

    public List<ISO5055Issue> getFailedCweList() {
        return ISO5055Utils.sortISO5055Issue(failedCweList);
    }

    public void setFailedCweList(List<ISO5055Issue> failedCweList) {
        this.failedCweList = ISO5055Utils.sortISO5055Issue(failedCweList);
    }

    public List<ISO5055Issue> getPassedCweList() {
        return passedCweList;
    }

    public void setPassedCweList(List<ISO5055Issue> passedCweList) {
        this.passedCweList = ISO5055Utils.sortISO5055Issue(passedCweList);
    }

    public List<ISO5055Issue> getNoComputableCweList() {
        return noComputableCweList;
    }

    public void setNoComputableCweList(List<ISO5055Issue> noComputableCweList) {
        this.noComputableCweList = ISO5055Utils.sortISO5055Issue(noComputableCweList);
    }

    public List<String> getRulesKeys() {
        return rulesKeys;
    }

    public void setRulesKeys(List<String> rulesKeys) {
        this.rulesKeys = rulesKeys;
    }
}
