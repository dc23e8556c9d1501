/*
 * Resolves component keys through api/components/show and, for applications and portfolios, lists
 * the projects inside them through api/components/tree, page by page. showComponent wraps every
 * runtime failure in SonarQubeException with the original as cause.
 * getResourcesIdForAppsOrPortfolios checks that cause to tell a 404 from other failures.
 * getBasicProjectInformation lets the exception pass to its caller, so one bad key stops the whole
 * list.
 */
package es.lornelio.managers;

import es.lornelio.api.SonarQubeProject;
import es.lornelio.exceptions.SonarQubeException;
import es.lornelio.utils.ParamsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.Components;
import org.sonarqube.ws.client.HttpException;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.components.ShowRequest;
import org.sonarqube.ws.client.components.TreeRequest;

/**
 * Reads projects, applications and portfolios (api/components/show and api/components/tree).
 */
public class SonarQubeProjectManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonarQubeProjectManager.class);
    /**
     * Qualifiers treated as containers of projects; a component with any other qualifier counts as
     * a single project.
     */
    private static final List<String> APPS_AND_PORTFOLIOS = Arrays.asList("APP", "VW", "SVW");
    private static final String NOT_FOUND = "NOT_FOUND";
    private static final int PAGE_SIZE = 500;

    private final WsClient wsClient;

    public SonarQubeProjectManager(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    /**
     * One project per key, in the same order; an unknown key fails.
     */
    public List<SonarQubeProject> getBasicProjectInformation(List<String> projectKeys) throws SonarQubeException {
        List<SonarQubeProject> projects = new ArrayList<>();
        for (String projectKey : projectKeys) {
            // Each project is built from the key the server returns, and its branch is left unset.
            projects.add(new SonarQubeProject(showComponent(projectKey).getKey()));
        }
        return projects;
    }

    /**
     * The keys of the projects behind an application or portfolio, the key itself for a project,
     * "NOT_FOUND" for an unknown key. A failed call gives an empty list.
     */
    public List<String> getResourcesIdForAppsOrPortfolios(String key) {
        try {
            Components.Component component = showComponent(key);
            // A project, or any qualifier outside the list, returns a one-element list holding the
            // key that was passed in.
            if (!APPS_AND_PORTFOLIOS.contains(component.getQualifier())) {
                return Collections.singletonList(key);
            }
            List<String> projectKeys = new ArrayList<>();
            // Only components with qualifier TRK are requested from the tree, 500 per page.
            TreeRequest request = new TreeRequest().setComponent(key).setQualifiers(Collections.singletonList("TRK")).setPs(String.valueOf(PAGE_SIZE));
            Components.TreeWsResponse response;
            int page = 1;
            do {
                // The loop ends on an empty page or once the collected keys reach the paging
                // total.
                response = wsClient.components().tree(request.setP(String.valueOf(page++)));
                // A tree entry's refKey is preferred over its own key when ParamsUtils.hasValue
                // accepts it.
                response.getComponentsList().forEach(project -> projectKeys.add(ParamsUtils.hasValue(project.getRefKey()) ? project.getRefKey() : project.getKey()));
            } while (response.getComponentsCount() > 0 && projectKeys.size() < response.getPaging().getTotal());
            return projectKeys;
        } catch (SonarQubeException e) {
            // Only a 404 from showComponent becomes the NOT_FOUND marker, and callers must check
            // for that string. A tree call that fails is not wrapped, so it goes to the
            // RuntimeException branch even on a 404.
            if (e.getCause() instanceof HttpException && ((HttpException) e.getCause()).code() == 404) {
                return Collections.singletonList(NOT_FOUND);
            }
            LOGGER.error("Error getting the projects of ({}), reason -> {}", key, e.getMessage());
        } catch (RuntimeException e) {
            LOGGER.error("Error getting the projects of ({}), reason -> {}", key, e.getMessage());
        }
        // Every other failure ends here with an empty list, and any keys already collected from
        // the tree are dropped.
        return new ArrayList<>();
    }

    private Components.Component showComponent(String key) throws SonarQubeException {
        try {
            return wsClient.components().show(new ShowRequest().setComponent(key)).getComponent();
        } catch (RuntimeException e) {
            throw new SonarQubeException("Cannot get component " + key + ": " + e.getMessage(), e);
        }
    }
}
