package es.lornelio.model;

/**
 * Review status of a security hotspot, as the hotspots web service names it.
 */
public enum SonarQubeHotspotStatus {
    /**
     * name() is sent as the status parameter, so constant names must match the server's values.
     */
    TO_REVIEW
}
