/*
 * Stand-in for the host's resource manager (not part of this program): how a heartbeat connects to
 * a device, by its display name.
 */
package com.tandbergtv.workflow.resourcemanager.entities;

public class HeartbeatConnectionType {

    private final String displayName;

    public HeartbeatConnectionType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
