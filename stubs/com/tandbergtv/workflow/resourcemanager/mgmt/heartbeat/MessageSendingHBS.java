/*
 * Stand-in for the host's resource manager (not part of this program): the heartbeat service of a
 * resource, which the host configures, starts and stops.
 */
package com.tandbergtv.workflow.resourcemanager.mgmt.heartbeat;

import com.tandbergtv.workflow.resourcemanager.entities.Resource;

import java.util.HashMap;
import java.util.Map;

public class MessageSendingHBS {

    private Resource resource;
    private Map<String, Object> configuration = new HashMap<String, Object>();

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }

    public void setConfiguration(Map<String, Object> configuration) {
        this.configuration = configuration;
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }

    /** The host's own heartbeat messaging is not rebuilt here. */
    public synchronized void startHeartBeatMonitor() {
    }

    public synchronized void stopHeartBeatMonitor() {
    }
}
