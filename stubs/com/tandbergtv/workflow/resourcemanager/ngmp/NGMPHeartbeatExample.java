/*
 * Example doing the host's part (not part of this program): the resource manager loads NGMP_HBS as
 * the heartbeat service of an NGMP device stand-in, starts it, stops it and starts it again, then
 * starts a second resource on the same connection; it prints what the device and the host see.
 * Run (after mvn package): java -cp 'target/classes:target/lib/*' com.tandbergtv.workflow.resourcemanager.ngmp.NGMPHeartbeatExample
 */
package com.tandbergtv.workflow.resourcemanager.ngmp;

import com.ericsson.cms.devices.ngmp.NGMP_HBS;
import com.ericsson.cms.devices.ngmp.PitchStatusManager;
import com.tandbergtv.workflow.message.HostMessageSink;
import com.tandbergtv.workflow.resourcemanager.entities.HeartbeatConnectionType;
import com.tandbergtv.workflow.resourcemanager.entities.Resource;
import com.tandbergtv.workflow.resourcemanager.entities.ResourceType;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;

public class NGMPHeartbeatExample {

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        try (NGMPDevice device = new NGMPDevice()) {
            String connection = device.getConnectionString();
            NGMP_HBS first = heartbeat("ngmp-1", connection);
            System.out.println("device at " + connection + "; starting heartbeat of ngmp-1");
            first.startHeartBeatMonitor();
            Object monitor = PitchStatusManager.getInstance().getPitchStatusMonitor(connection);
            device.startPitch();
            System.out.println("pitch started on the device; host received: " + HostMessageSink.take(5000));
            System.out.println("host received next (1 s): " + HostMessageSink.take(1000));

            first.stopHeartBeatMonitor();
            int polls = device.getPolls();
            Thread.sleep(1000);
            System.out.println("stopped; device polls at stop: " + polls + ", 1 s later: " + device.getPolls());

            first.startHeartBeatMonitor();
            System.out.println("started again; same monitor: "
                    + (monitor == PitchStatusManager.getInstance().getPitchStatusMonitor(connection)));
            Thread.sleep(500);
            System.out.println("device polls 0.5 s after restart: " + device.getPolls());
            device.startPitch();
            System.out.println("pitch started on the device; host received: " + HostMessageSink.take(5000));

            NGMP_HBS second = heartbeat("ngmp-2", connection);
            second.startHeartBeatMonitor();
            System.out.println("ngmp-2 started on the same connection; shares the monitor: "
                    + (monitor == PitchStatusManager.getInstance().getPitchStatusMonitor(connection)));
            device.startPitch();
            System.out.println("pitch started on the device; host received: " + HostMessageSink.take(5000));
            System.out.println("host received next (1 s): " + HostMessageSink.take(1000));
            second.stopHeartBeatMonitor();
            first.stopHeartBeatMonitor();
        }
    }

    private static NGMP_HBS heartbeat(String name, String connection) {
        Map<String, Object> configuration = new HashMap<String, Object>();
        configuration.put("_pitchStatusPollinqFrequency", "100");
        configuration.put("_pitchStartedNotificationMessageUID", "NGMP_PITCH_STARTED");
        NGMP_HBS hbs = new NGMP_HBS();
        hbs.setResource(new Resource(name, connection, new ResourceType(new HeartbeatConnectionType("TCP"))));
        hbs.setConfiguration(configuration);
        return hbs;
    }
}
