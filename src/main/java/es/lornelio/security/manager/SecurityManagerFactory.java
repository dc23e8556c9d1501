package es.lornelio.security.manager;

import java.util.Locale;

import org.sonarqube.ws.client.WsClient;

/**
 * Factory to generate new managers, to compute the results.
 */
public class SecurityManagerFactory {

	/**
	 * The constructor is private so the class is never instantiated; all access goes through the
	 * static create methods.
	 */
	private SecurityManagerFactory() {
		// NOOP
	}
	/**
	 * Default Manager to access SonarQube using WS Client
	 * 
	 * @param wsClient WsClient WS Client already initiated
     * @param userLocale option to translate HTML reports
     */
    public static CweTop25Manager createCweManager(WsClient wsClient, Locale userLocale) {
        // The client is passed through as given, so its base URL and credentials decide which
        // server the manager queries.
        return new CweTop25Manager(wsClient, userLocale);
    }

    /**
     * Manager to access SonarQube using SonarQube api
     *
     * @param sonarQubeUrl SonarQube url
     * @param token        SQ token
     * @param userLocale option to translate HTML reports
     */
    public static CweTop25Manager createCweManager(String sonarQubeUrl, String token, Locale userLocale) {
        // Builds the manager from a URL and token instead of an existing client; this overload
        // takes no thread count.
        return new CweTop25Manager(sonarQubeUrl, token,userLocale);
    }

    /**
     * Default Manager to access SonarQube using WS Client
     *
     * @param wsClient WsClient WS Client already initiated
     * @param userLocale option to translate HTML reports
     */
    public static OwaspManager createOwaspManager(WsClient wsClient,
    		Locale userLocale) {
        return new OwaspManager(wsClient, userLocale);
    }    

    /**
     * Default Manager to access SonarQube using WS Client
     *
     * @param wsClient WsClient WS Client already initiated
     * @param userLocale option to translate HTML reports
     */
    public static OwaspManager createOwaspManager(WsClient wsClient,
    		 Locale userLocale, int downloadThreads) {
        // Same as the two-argument overload, but the manager gets the number of threads used for
        // downloading; the value is passed on without any range check.
        return new OwaspManager(wsClient, userLocale, downloadThreads);
    }
    
    /**
     * Manager to access SonarQube using SonarQube api
     *
     * @param sonarQubeUrl SonarQube url
     * @param token        SQ token
     * @param userLocale option to translate HTML reports
     */
    public static OwaspManager createOwaspManager(String sonarQubeUrl, String token,
    		Locale userLocale) {
        return new OwaspManager(sonarQubeUrl, token, userLocale);
    }
    
    /**
     * Manager to access SonarQube using SonarQube api
     *
     * @param sonarQubeUrl SonarQube url
     * @param token        SQ token
     * @param userLocale option to translate HTML reports
     */
    public static OwaspManager createOwaspManager(String sonarQubeUrl, String token,
    		Locale userLocale, int downloadThreads) {
        // URL-and-token variant that also takes the download thread count; it is forwarded
        // unchanged.
        return new OwaspManager(sonarQubeUrl, token, userLocale, downloadThreads);
    }    
    /**
     * Default Manager to access SonarQube using WS Client
     *
     * @param wsClient WsClient WS Client already initiated
     * @param userLocale option to translate HTML reports
     */
    public static OwaspASVSManager createOwaspASVSManager(WsClient wsClient,
    		Locale userLocale) {
        return new OwaspASVSManager(wsClient, userLocale);
    }	
	
    /**
     * Default Manager to access SonarQube using WS Client
     *
     * @param wsClient WsClient WS Client already initiated
     * @param userLocale option to translate HTML reports
     */
    public static OwaspASVSManager createOwaspASVSManager(WsClient wsClient,
    		Locale userLocale, int downloadThreads) {
        // Only OWASP, ASVS and ISO 5055 managers have a thread-count overload here; CWE managers
        // are always built without one.
        return new OwaspASVSManager(wsClient, userLocale, downloadThreads);
    }	
    
    /**
     * Manager to access SonarQube using SonarQube api
     *
     * @param sonarQubeUrl SonarQube url
     * @param token        SQ token
     * @param userLocale option to translate HTML reports
     */
    public static OwaspASVSManager createOwaspASVSManager(String sonarQubeUrl, String token,
    		Locale userLocale) {
        return new OwaspASVSManager(sonarQubeUrl, token, userLocale);
    }	

    /**
     * Manager to access SonarQube using SonarQube api
     *
     * @param sonarQubeUrl SonarQube url
     * @param token        SQ token
     * @param userLocale option to translate HTML reports
     */
    public static OwaspASVSManager createOwaspASVSManager(String sonarQubeUrl, String token,
    		Locale userLocale, int downloadThreads) {
        // URL-and-token variant with an explicit download thread count, forwarded unchanged to the
        // ASVS manager.
        return new OwaspASVSManager(sonarQubeUrl, token, userLocale, downloadThreads);
    }	
    /**
     * Default Manager to access SonarQube using WS Client
     *
     * @param wsClient WsClient WS Client already initiated
     * @param userLocale option to translate HTML reports
     */
    public static ISO5055Manager createISO5055Manager(WsClient wsClient,
    		Locale userLocale) {
        return new ISO5055Manager(wsClient, userLocale);
    }	
	
    /**
     * Default Manager to access SonarQube using WS Client
     *
     * @param wsClient WsClient WS Client already initiated
     * @param userLocale option to translate HTML reports
     */
    public static ISO5055Manager createISO5055Manager(WsClient wsClient,
    		Locale userLocale, int downloadThreads) {
        // Same shape as the OWASP and ASVS overloads: client, locale and thread count go straight
        // to the constructor.
        return new ISO5055Manager(wsClient, userLocale, downloadThreads);
    }	
    
    /**
     * Manager to access SonarQube using SonarQube api
     *
     * @param sonarQubeUrl SonarQube url
     * @param token        SQ token
     * @param userLocale option to translate HTML reports
     */
    public static ISO5055Manager createISO5055Manager(String sonarQubeUrl, String token,
    		Locale userLocale) {
        return new ISO5055Manager(sonarQubeUrl, token, userLocale);
    }	

    /**
     * Manager to access SonarQube using SonarQube api
     *
     * @param sonarQubeUrl SonarQube url
     * @param token        SQ token
     * @param userLocale option to translate HTML reports
     */
    public static ISO5055Manager createISO5055Manager(String sonarQubeUrl, String token,
    		Locale userLocale, int downloadThreads) {
        // Each standard has four overloads: client or URL-and-token, each with or without a thread
        // count.
        return new ISO5055Manager(sonarQubeUrl, token, userLocale, downloadThreads);
    }	
    
    
}
