package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.internal.RegistrarService;

/**
 * A plugin factory of system services; returns the server that hosts them, or null.
 */
public interface SystemServiceFactory {
    DefaultSystemServiceServer createServices(RegistrarService registrar);
}
