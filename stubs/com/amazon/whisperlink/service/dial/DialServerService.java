/*
 * Stand-in: a DIAL server (the app launcher of a TV or streaming device) is a device and is not
 * rebuilt, and the program holds no implementation of the DialClientService calls. This one
 * serves them as a WhisperLink service from a table of applications kept in memory: an
 * application becomes known when it is installed, runs when launched and stops when stopped.
 */
package com.amazon.whisperlink.service.dial;

import com.amazon.whisperlink.services.DefaultService;

import java.util.HashMap;
import java.util.Map;

import unnamed.TProcessor;

public class DialServerService extends DefaultService implements DialClientService.Iface {
    public static final String SID = "amzn.dial";
    private final Map<String, ApplicationStatus> applications = new HashMap<>();

    public DialServerService() {
        super(SID);
    }

    @Override
    public synchronized boolean installApplication(String applicationName) {
        if (!applications.containsKey(applicationName)) {
            applications.put(applicationName, ApplicationStatus.STOPPED);
        }
        return true;
    }

    @Override
    public synchronized boolean launchApplication(String applicationName, String applicationData) {
        if (!applications.containsKey(applicationName)) {
            return false;
        }
        applications.put(applicationName, ApplicationStatus.RUNNING);
        return true;
    }

    @Override
    public synchronized ApplicationStatus getApplicationStatus(String applicationName) {
        ApplicationStatus status = applications.get(applicationName);
        return status != null ? status : ApplicationStatus.NOT_INSTALLED;
    }

    @Override
    public synchronized boolean stopApplication(String applicationName) {
        if (applications.get(applicationName) != ApplicationStatus.RUNNING) {
            return false;
        }
        applications.put(applicationName, ApplicationStatus.STOPPED);
        return true;
    }

    @Override
    public synchronized DialApplicationInfo getApplicationInfo(String applicationName) throws DialException {
        ApplicationStatus status = applications.get(applicationName);
        if (status == null) {
            throw new DialException(DialError.INTERNAL, "Unknown application " + applicationName);
        }
        return new DialApplicationInfo(status, true);
    }

    @Override
    public TProcessor createProcessor() {
        return new DialClientService.Processor<DialServerService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }
}
