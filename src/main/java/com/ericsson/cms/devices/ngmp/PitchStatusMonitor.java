/*
 * Each monitor owns a one-thread daemon scheduler that runs poll repeatedly while started. Start,
 * stop and poll all lock the monitor, so a running poll makes stop wait until it ends, and a poll
 * queued before a stop finds polling null and does nothing. Every poll opens a fresh socket,
 * writes one request line and reads one reply line, and only a PITCH_STARTED reply triggers a host
 * notification. Failures are logged, and the next poll still runs.
 */
package com.ericsson.cms.devices.ngmp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import com.ericsson.cms.devices.ngmp.dispatcher.NGMP_Constants;
import com.tandbergtv.workflow.message.HostMessageSink;

/**
 * Polls one NGMP device's pitch status over its heartbeat connection ("host:port") every
 * pollingFrequency milliseconds while started, and sends the pitch-started notification to the
 * host each time the device reports that a pitch has started.
 */
public class PitchStatusMonitor implements NGMP_Constants {

	private static final Logger logger = Logger.getLogger(PitchStatusMonitor.class);

	/**
	 * Milliseconds, used as both the connect timeout and the read timeout, so one poll can hold
	 * the lock for up to about ten seconds.
	 */
	private static final int SOCKET_TIMEOUT = 5000;

	private final String deviceID;
	private final String connectionString;
	private final String connectionType;
	private final String pitchStartedNotificationMessageUID;
	private final long pollingFrequency;

	private final ScheduledExecutorService scheduler;
	private ScheduledFuture<?> polling;

	public PitchStatusMonitor(String deviceID, String connectionString, String connectionType,
			String pitchStartedNotificationMessageUID, String pollingFrequency) {
		this.deviceID = deviceID;
		this.connectionString = connectionString;
		this.connectionType = connectionType;
		this.pitchStartedNotificationMessageUID = pitchStartedNotificationMessageUID;
		// A value that is not a whole number makes this constructor throw NumberFormatException.
		this.pollingFrequency = Long.parseLong(pollingFrequency);
		this.scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
			final Thread thread = new Thread(runnable, "PitchStatusMonitor-" + connectionString);
			thread.setDaemon(true);
			return thread;
		});
	}

	public synchronized void startPitchStatusMonitor() {
		if (polling != null) { // already polling
			return;
		}
		logger.info("Starting pitch status polling of " + deviceID + " over " + connectionType + " " + connectionString
				+ " every " + pollingFrequency + " ms");
		// An initial delay of 0 polls at once; with a fixed delay the next poll starts
		// pollingFrequency ms after the previous one ends, so slow polls never overlap.
		polling = scheduler.scheduleWithFixedDelay(this::poll, 0, pollingFrequency, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stops polling; waits for a poll under way, so the device is not polled once this returns.
	 */
	public synchronized void stopPitchStatusMonitor() {
		if (polling == null) {
			return;
		}
		logger.info("Stopping pitch status polling of " + deviceID);
		polling.cancel(false);
		polling = null;
	}

	private synchronized void poll() {
		if (polling == null) { // stopped while this poll waited
			return;
		}
		// The split is at the final colon, so "devhost:7000" gives host "devhost" and port 7000;
		// with no colon the substring call throws, and the poll is only logged as failed.
		final int separator = connectionString.lastIndexOf(':');
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(connectionString.substring(0, separator),
					Integer.parseInt(connectionString.substring(separator + 1).trim())), SOCKET_TIMEOUT);
			socket.setSoTimeout(SOCKET_TIMEOUT);
			// Auto-flush makes println send the request at once, before readLine waits for the
			// reply.
			final PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out.println(GET_PITCH_STATUS);
			// A read timeout throws and is logged; a null from a connection closed without a reply
			// simply sends nothing.
			final String status = in.readLine();
			if (PITCH_STARTED.equals(status)) {
				logger.info("Pitch started on " + deviceID + ", sending notification " + pitchStartedNotificationMessageUID);
				HostMessageSink.send(pitchStartedNotificationMessageUID, deviceID);
			}
		} catch (Exception e) {
			logger.warn("Pitch status poll of " + deviceID + " at " + connectionString + " failed: " + e);
		}
	}
}
