package fi.selbenix.ads;

import java.io.File;

/**
 * Stand-in for an ad package of the ad service. No ad is served, so nothing makes one.
 */
public interface Ad {
    String getIdentifier();

    File getContainerDir();

    State getState();

    File getLocalIndex();

    enum State {
        EXISTS
    }
}
