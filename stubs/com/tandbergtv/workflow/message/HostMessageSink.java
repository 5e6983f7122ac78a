/*
 * Stand-in for the host's workflow messaging (not part of this program): the host-side sink that
 * device services send messages to, each named by its message UID and sender; the host takes them
 * in the order they came.
 */
package com.tandbergtv.workflow.message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class HostMessageSink {

    private static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<String>();

    private HostMessageSink() {
    }

    public static void send(String messageUID, String sender) {
        RECEIVED.add(messageUID + " from " + sender);
    }

    /** The next message received, waiting up to the given milliseconds; null if none came. */
    public static String take(long millis) throws InterruptedException {
        return RECEIVED.poll(millis, TimeUnit.MILLISECONDS);
    }
}
