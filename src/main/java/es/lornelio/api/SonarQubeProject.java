package es.lornelio.api;

/**
 * A SonarQube project and the branch a report looks at.
 */
public class SonarQubeProject {

    private final String key;
    /**
     * This stays null until set. The project manager creates projects without a branch.
     */
    private String branchName;

    public SonarQubeProject(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }
}
