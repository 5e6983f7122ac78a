/*
 * Stand-in for the host's resource manager (not part of this program): a managed device, its name,
 * type and heartbeat connection string.
 */
package com.tandbergtv.workflow.resourcemanager.entities;

public class Resource {

    private final String name;
    private final String heartbeatConnectionString;
    private final ResourceType resourceType;

    public Resource(String name, String heartbeatConnectionString, ResourceType resourceType) {
        this.name = name;
        this.heartbeatConnectionString = heartbeatConnectionString;
        this.resourceType = resourceType;
    }

    public String getName() {
        return name;
    }

    public String getHeartbeatConnectionString() {
        return heartbeatConnectionString;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }
}
