/*
 * Hands out one PitchStatusMonitor per heartbeat connection string from a single shared instance,
 * whose ConcurrentHashMap serves concurrent start, stop and lookup calls. A start creates the
 * monitor on first use and then starts it. A stop only finds and stops it and never removes the
 * entry. getPitchStatusMonitor returns null for a connection that was never started.
 */
package com.ericsson.cms.devices.ngmp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Keeps one pitch status monitor per heartbeat connection string. A stopped monitor is kept, so
 * a later start resumes it.
 */
public class PitchStatusManager {

	private static final Logger logger = Logger.getLogger(PitchStatusManager.class);

	private static final PitchStatusManager instance = new PitchStatusManager();

	private final Map<String, PitchStatusMonitor> monitors = new ConcurrentHashMap<String, PitchStatusMonitor>();

	public static PitchStatusManager getInstance() {
		return instance;
	}

	public PitchStatusMonitor getPitchStatusMonitor(String connectionString) {
		return monitors.get(connectionString);
	}

	public void startPitchStatusMonitor(final String deviceID, final String connectionString, final String connectionType,
			final String pitchStartedNotificationMessageUID, final String pollingFrequency) {
		// computeIfAbsent builds the monitor at most once per connection string, so a later start
		// with another device ID, UID or frequency reuses the first caller's settings.
		final PitchStatusMonitor monitor = monitors.computeIfAbsent(connectionString, key -> new PitchStatusMonitor(
				deviceID, connectionString, connectionType, pitchStartedNotificationMessageUID, pollingFrequency));
		monitor.startPitchStatusMonitor();
	}

	public void stopPitchStatusMonitor(String connectionString) {
		final PitchStatusMonitor monitor = monitors.get(connectionString);
		if (monitor == null) {
			logger.warn("No pitch status monitor for connection:" + connectionString);
			return;
		}
		monitor.stopPitchStatusMonitor();
	}
}
