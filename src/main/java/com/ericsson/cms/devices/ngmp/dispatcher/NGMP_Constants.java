package com.ericsson.cms.devices.ngmp.dispatcher;

/**
 * Constants of the NGMP device protocol: one request line, one reply line.
 */
public interface NGMP_Constants {

	/** Asks the device for its pitch status. */
	String GET_PITCH_STATUS = "GET_PITCH_STATUS";

	/** The device's reply when a pitch has started since it was last asked. */
	String PITCH_STARTED = "PITCH_STARTED";
}
