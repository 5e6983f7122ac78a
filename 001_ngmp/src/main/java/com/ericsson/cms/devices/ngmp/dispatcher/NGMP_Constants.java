package com.ericsson.cms.devices.ngmp.dispatcher;

/**
 * Constants of the NGMP device protocol.
 */
public interface NGMP_Constants {
}
