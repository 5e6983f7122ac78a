/*
 * Runs NGMP_HBS heartbeats against an NGMPDevice on the test side and watches the device's poll
 * count and the HostMessageSink queue. The tests cover a notification after a pitch starts, no
 * polls after stop, reuse of one monitor across a stop and restart, and one shared monitor for two
 * resources on the same connection.
 */
package com.ericsson.cms.devices.ngmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.tandbergtv.workflow.message.HostMessageSink;
import com.tandbergtv.workflow.resourcemanager.entities.HeartbeatConnectionType;
import com.tandbergtv.workflow.resourcemanager.entities.Resource;
import com.tandbergtv.workflow.resourcemanager.entities.ResourceType;
import com.tandbergtv.workflow.resourcemanager.ngmp.NGMPDevice;

public class NGMP_HBSTest {

	/**
	 * Polls every 10 ms over a TCP heartbeat connection and names the resource, so each message
	 * reads as the UID, then " from ", then the resource name.
	 */
	private static NGMP_HBS heartbeat(String name, NGMPDevice device, String uid) {
		Map<String, Object> configuration = new HashMap<String, Object>();
		configuration.put("_pitchStatusPollinqFrequency", "10");
		configuration.put("_pitchStartedNotificationMessageUID", uid);
		NGMP_HBS hbs = new NGMP_HBS();
		hbs.setResource(new Resource(name, device.getConnectionString(), new ResourceType(new HeartbeatConnectionType("TCP"))));
		hbs.setConfiguration(configuration);
		return hbs;
	}

	private static void awaitPolls(NGMPDevice device, int polls) throws InterruptedException {
		// Waits at most 500 × 10 ms, about five seconds, before the assertion reports the
		// shortfall.
		for (int i = 0; i < 500 && device.getPolls() < polls; i++) {
			Thread.sleep(10);
		}
		assertTrue("device polled " + device.getPolls() + " < " + polls + " times", device.getPolls() >= polls);
	}

	@Test
	public void pitchStartedIsNotifiedWhileHeartbeatRunsAndPollingEndsAtStop() throws Exception {
		try (NGMPDevice device = new NGMPDevice()) {
			NGMP_HBS hbs = heartbeat("dev-a", device, "UID-A");
			hbs.startHeartBeatMonitor();
			awaitPolls(device, 1);
			assertNull(HostMessageSink.take(0));
			device.startPitch();
			assertEquals("UID-A from dev-a", HostMessageSink.take(5000));
			awaitPolls(device, device.getPolls() + 2);
			hbs.stopHeartBeatMonitor();
			int polls = device.getPolls();
			// 100 ms spans ten polling periods, so an unchanged count shows polling had ended by
			// the time stop returned.
			Thread.sleep(100);
			assertEquals(polls, device.getPolls());
			// Several polls after the pitch still produced only one notification.
			assertNull(HostMessageSink.take(0));
		}
	}

	@Test
	public void restartResumesTheSameMonitor() throws Exception {
		try (NGMPDevice device = new NGMPDevice()) {
			NGMP_HBS hbs = heartbeat("dev-b", device, "UID-B");
			hbs.startHeartBeatMonitor();
			PitchStatusMonitor monitor = PitchStatusManager.getInstance().getPitchStatusMonitor(device.getConnectionString());
			assertNotNull(monitor);
			hbs.stopHeartBeatMonitor();
			hbs.startHeartBeatMonitor();
			assertSame(monitor, PitchStatusManager.getInstance().getPitchStatusMonitor(device.getConnectionString()));
			// Polls resume on the reused monitor before the pitch is started.
			awaitPolls(device, device.getPolls() + 2);
			device.startPitch();
			assertEquals("UID-B from dev-b", HostMessageSink.take(5000));
			hbs.stopHeartBeatMonitor();
			assertNull(HostMessageSink.take(0));
		}
	}

	@Test
	public void resourcesSharingAConnectionShareOneMonitor() throws Exception {
		try (NGMPDevice device = new NGMPDevice()) {
			NGMP_HBS first = heartbeat("dev-c1", device, "UID-C");
			NGMP_HBS second = heartbeat("dev-c2", device, "UID-C2");
			first.startHeartBeatMonitor();
			PitchStatusMonitor monitor = PitchStatusManager.getInstance().getPitchStatusMonitor(device.getConnectionString());
			second.startHeartBeatMonitor();
			assertSame(monitor, PitchStatusManager.getInstance().getPitchStatusMonitor(device.getConnectionString()));
			device.startPitch();
			// The message carries the first resource's UID and name because the second start
			// reused the monitor that the first one built.
			assertEquals("UID-C from dev-c1", HostMessageSink.take(5000));
			second.stopHeartBeatMonitor();
			first.stopHeartBeatMonitor();
			assertNull(HostMessageSink.take(0));
		}
	}
}
