package es.lornelio.managers;

import com.google.gson.Gson;

import es.lornelio.api.SonarQubeCustomRequestParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.client.GetRequest;
import org.sonarqube.ws.client.WsClient;

/**
 * Calls any GET method of the web API and reads its JSON answer.
 */
public class SonarQubeCustomRequestManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonarQubeCustomRequestManager.class);
    private static final Gson GSON = new Gson();

    private final WsClient wsClient;

    public SonarQubeCustomRequestManager(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    /**
     * GET api/{service}/{method} with the params, the JSON answer read into the type. A failed
     * call is logged and gives an empty object of the type.
     */
    public Object callCustomGetMethodWithSpecificResponseType(String service, String method, List<SonarQubeCustomRequestParam> params,
            Class<?> type) {
        // Service and method are joined as they are: "rules" and "search" give api/rules/search.
        GetRequest request = new GetRequest("api/" + service + "/" + method);
        params.forEach(param -> request.setParam(param.getParamKey(), param.getParamValue()));
        try {
            // failIfNotSuccessful turns an error answer into an exception, so it is handled like a
            // failed connection.
            return GSON.fromJson(wsClient.wsConnector().call(request).failIfNotSuccessful().content(), type);
        } catch (RuntimeException e) {
            LOGGER.error("Error calling api/{}/{}, reason -> {}", service, method, e.getMessage());
            // Reading "{}" gives an instance holding only default field values, for example a
            // SearchRulesResponse with no rules.
            return GSON.fromJson("{}", type);
        }
    }
}
