/*
 * Extends a message-sending heartbeat service so that starting or stopping heartbeat monitoring
 * for a resource also starts or stops pitch status monitoring. That monitoring goes through the
 * shared PitchStatusManager singleton and is keyed by the resource's heartbeat connection string.
 * Both overrides are synchronized and run the superclass behaviour first.
 */
package com.ericsson.cms.devices.ngmp;

import com.ericsson.cms.devices.ngmp.dispatcher.NGMP_Constants;
import com.tandbergtv.workflow.resourcemanager.entities.Resource;
import com.tandbergtv.workflow.resourcemanager.mgmt.heartbeat.MessageSendingHBS;

import org.apache.log4j.Logger;

public class NGMP_HBS extends MessageSendingHBS implements NGMP_Constants{

	private static final Logger logger = Logger.getLogger(NGMP_HBS.class);

	/**
	 * Configuration key, used exactly as spelled to look up the polling frequency.
	 */
	private static final String PITCH_STATUS_POLLING_FREQUENCY = "_pitchStatusPollinqFrequency";
	private static final String PITCH_STARTED_NOTIFICATION = "_pitchStartedNotificationMessageUID";

	public NGMP_HBS()
	{
		super();
	}

	@Override
	public synchronized void startHeartBeatMonitor()
	{
		super.startHeartBeatMonitor();
		
		final Resource resource = getResource();
		
		final String connectionString =  resource.getHeartbeatConnectionString();
		
		final PitchStatusMonitor pitchStatusMonitor = PitchStatusManager.getInstance().getPitchStatusMonitor(connectionString);

		// A null result means no monitor is registered for this connection string, so a new one is
		// built from the resource name, connection type and configuration values.
		if(pitchStatusMonitor == null) { // It hasn't already been running
			
			final String deviceID = resource.getName();
			
			logger.info("Adding pitch status monitoring for:" + deviceID);
			
			final String connectionType = resource.getResourceType().getHeartbeatConnectionType().getDisplayName();
			// Both configuration values are cast to String, so these entries must hold strings.
			final String pollingFrequency = (String) this.getConfiguration().get(PITCH_STATUS_POLLING_FREQUENCY);
			final String pitchStartedNotificationMessageUID = (String) this.getConfiguration().get(PITCH_STARTED_NOTIFICATION); 			
			
			PitchStatusManager.getInstance().startPitchStatusMonitor(
					deviceID, connectionString, connectionType ,
					pitchStartedNotificationMessageUID, pollingFrequency);
		}
		else
		{
			// Restarts the monitor already registered for this connection, so no second one is
			// created for it.
			pitchStatusMonitor.startPitchStatusMonitor();
		}
	}

	@Override
	public synchronized void stopHeartBeatMonitor()
	{
		super.stopHeartBeatMonitor();
		
		final Resource resource = getResource();
				
		logger.info("Stopping pitch status monitoring for:" + resource.getName());
		
		final String connectionString =  resource.getHeartbeatConnectionString();
		
		// Stopping is looked up by connection string, not device name.
		PitchStatusManager.getInstance().stopPitchStatusMonitor(connectionString);			
	 
	}


}
