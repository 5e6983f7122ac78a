/*
 * Stand-in for the host's resource manager (not part of this program): a kind of device and how its
 * heartbeat connects.
 */
package com.tandbergtv.workflow.resourcemanager.entities;

public class ResourceType {

    private final HeartbeatConnectionType heartbeatConnectionType;

    public ResourceType(HeartbeatConnectionType heartbeatConnectionType) {
        this.heartbeatConnectionType = heartbeatConnectionType;
    }

    public HeartbeatConnectionType getHeartbeatConnectionType() {
        return heartbeatConnectionType;
    }
}
