package com.ericsson.cms.devices.ngmp;

/**
 * TODO
 */
public class PitchStatusMonitor {

	public void startPitchStatusMonitor() {
	}
}
