package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

/**
 * A service declared by the application that the registrar starts on first use.
 */
public interface LazyStartableServiceDescription extends LazyStartable {
    Description getDescription();
}
