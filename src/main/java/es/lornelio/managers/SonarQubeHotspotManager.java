/*
 * Collects a project's security hotspots of one review status from api/hotspots/search, page by
 * page, and groups their keys under their rule keys. The count methods reduce those lists to their
 * sizes. The shorter overloads pass null for pull request or branch, and either is sent only when
 * ParamsUtils.hasValue accepts it. Any runtime failure is logged and gives an empty map, so
 * callers see a failure as a project with no hotspots.
 */
package es.lornelio.managers;

import es.lornelio.model.SonarQubeHotspotStatus;
import es.lornelio.utils.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.Hotspots;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.hotspots.SearchRequest;

/**
 * Groups a project's security hotspots (api/hotspots/search, every page) by rule. A failed call is
 * logged and gives an empty map.
 */
public class SonarQubeHotspotManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonarQubeHotspotManager.class);
    /**
     * Hotspots requested per page; a project with 1,200 hotspots takes three requests.
     */
    private static final int PAGE_SIZE = 500;

    private final WsClient wsClient;

    public SonarQubeHotspotManager(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public Map<String, List<String>> getSecurityHotspotsIdsByRule(String projectKey, String branch, SonarQubeHotspotStatus status) {
        return getSecurityHotspotsIdsByRule(projectKey, branch, null, status);
    }

    /**
     * Hotspot keys of the project per rule key.
     */
    public Map<String, List<String>> getSecurityHotspotsIdsByRule(String projectKey, String branch, String pullRequest, SonarQubeHotspotStatus status) {
        // The enum constant's name is sent as the status, so constants must match the service's
        // status names. A null status throws NullPointerException here, outside the try, so it is
        // not turned into an empty map.
        SearchRequest request = new SearchRequest().setProjectKey(projectKey).setStatus(status.name()).setPs(String.valueOf(PAGE_SIZE));
        if (ParamsUtils.hasValue(branch)) {
            request.setBranch(branch);
        }
        if (ParamsUtils.hasValue(pullRequest)) {
            request.setPullRequest(pullRequest);
        }
        Map<String, List<String>> hotspotsIdsByRule = new HashMap<>();
        try {
            Hotspots.SearchWsResponse response;
            int page = 1;
            int read = 0;
            do {
                // page++ sends the current value before incrementing, so the first request asks
                // for page 1.
                response = wsClient.hotspots().search(request.setP(String.valueOf(page++)));
                response.getHotspotsList().forEach(hotspot ->
                        hotspotsIdsByRule.computeIfAbsent(hotspot.getRuleKey(), ruleKey -> new ArrayList<>()).add(hotspot.getKey()));
                // The loop ends on an empty page or once `read` reaches the paging total. For
                // example, a total of 1,200 gives pages of 500, 500 and 200, and read reaches
                // 1,200 after the third page.
                read += response.getHotspotsCount();
            } while (response.getHotspotsCount() > 0 && read < response.getPaging().getTotal());
        } catch (RuntimeException e) {
            LOGGER.error("Error getting hotspots for project ({}), reason -> {}", projectKey, e.getMessage());
            // A failure on any page drops the hotspots already grouped and returns a fresh empty
            // map.
            return new HashMap<>();
        }
        return hotspotsIdsByRule;
    }

    /**
     * Number of hotspots of the project per rule key.
     */
    public Map<String, Long> getSecurityHotspotsByRule(String projectKey, String branch, SonarQubeHotspotStatus status) {
        Map<String, Long> hotspotsByRule = new HashMap<>();
        // Each rule key keeps its entry, with the size of its key list cast to long.
        getSecurityHotspotsIdsByRule(projectKey, branch, status).forEach((ruleKey, hotspotsIds) -> hotspotsByRule.put(ruleKey, (long) hotspotsIds.size()));
        return hotspotsByRule;
    }

    public Map<String, Long> getSecurityHotspotsByRule(String projectKey, SonarQubeHotspotStatus status) {
        return getSecurityHotspotsByRule(projectKey, null, status);
    }
}
