/*
 * Reads the server's version string through the client, wrapping failures in SonarQubeException,
 * and splits a dotted version into its major and minor numbers.
 */
package es.lornelio.managers;

import es.lornelio.exceptions.SonarQubeException;

import org.sonarqube.ws.client.WsClient;

/**
 * Reads the server's version (api/server/version).
 */
public class SonarQubeServerManager {

    private final WsClient wsClient;

    public SonarQubeServerManager(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public String getSonarQubeVersion() throws SonarQubeException {
        try {
            return wsClient.server().version();
        } catch (RuntimeException e) {
            throw new SonarQubeException("Cannot get the SonarQube version: " + e.getMessage(), e);
        }
    }

    /**
     * "9.9.0.65466" gives 9.
     */
    public static int getMajorVersion(String version) {
        // A first part that is not an integer throws NumberFormatException.
        return Integer.parseInt(version.split("\\.")[0]);
    }

    /**
     * "9.9.0.65466" gives 9.
     */
    public static int getMinorVersion(String version) {
        // A version without a dot throws ArrayIndexOutOfBoundsException, and a non-integer second
        // part throws NumberFormatException.
        return Integer.parseInt(version.split("\\.")[1]);
    }
}
