package com.ericsson.cms.devices.ngmp;

/**
 * TODO
 */
public class PitchStatusManager {

	private static final PitchStatusManager instance = new PitchStatusManager();

	public static PitchStatusManager getInstance() {
		return instance;
	}

	public PitchStatusMonitor getPitchStatusMonitor(String connectionString) {
		return null;
	}

	public void startPitchStatusMonitor(String deviceID, String connectionString, String connectionType,
			String pitchStartedNotificationMessageUID, String pollingFrequency) {
	}

	public void stopPitchStatusMonitor(String connectionString) {
	}
}
