/*
 * Static factory that hands the same WsClient to each manager it creates. It holds no state, and
 * every call builds a new manager, so two calls never share an instance.
 */
package es.lornelio.managers;

import java.util.Locale;

import org.sonarqube.ws.client.WsClient;

/**
 * Creates the managers that query a SonarQube server through the given client.
 */
public class SonarQubeManagerFactory {

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private SonarQubeManagerFactory() {
    }

    public static SonarQubeHotspotManager createSonarQubeHotspotManager(WsClient wsClient) {
        return new SonarQubeHotspotManager(wsClient);
    }

    public static SonarQubeProjectManager createSonarQubeProjectManager(WsClient wsClient, Locale userLocale) {
        return new SonarQubeProjectManager(wsClient);
    }

    public static SonarQubeIssueManager createSonarQubeIssueManager(WsClient wsClient, Locale userLocale) {
        return new SonarQubeIssueManager(wsClient);
    }

    public static SonarQubeMeasureManager createSonarQubeMeasureManager(WsClient wsClient, Locale userLocale) {
        // The measure manager keeps the locale and uses it to format numeric measure values.
        return new SonarQubeMeasureManager(wsClient, userLocale);
    }

    public static SonarQubeRuleManager createSonarQubeRuleManager(WsClient wsClient) {
        return new SonarQubeRuleManager(wsClient);
    }

    public static SonarQubeCustomRequestManager createSonarQubeCustomRequestManager(WsClient wsClient) {
        return new SonarQubeCustomRequestManager(wsClient);
    }

    public static SonarQubeServerManager createSonarQubeServerManager(WsClient wsClient) {
        return new SonarQubeServerManager(wsClient);
    }
}
