package es.lornelio.managers;

/**
 * Tells SonarCloud from a SonarQube server by its URL.
 */
public class SonarQubeURLManager {

    private SonarQubeURLManager() {
    }

    public static boolean isSonarCloud(String baseUrl) {
        // This matches "sonarcloud.io" anywhere in the URL. A null URL gives false.
        return baseUrl != null && baseUrl.contains("sonarcloud.io");
    }
}
