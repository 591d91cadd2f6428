package com.welvera.android.domovea.connector;

/**
 * Receives the user profile events of a connector (the settings service). No event is defined
 * yet: the connector reports profile changes through ConnectionListener.fireProfileChanged.
 */
public interface ProfileListener {
}
