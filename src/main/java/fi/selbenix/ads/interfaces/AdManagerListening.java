package fi.selbenix.ads.interfaces;

import fi.selbenix.ads.AdManager;

/**
 * Stand-in for the listener registration interface of the ad service: the calls that AdManager
 * answers.
 */
public interface AdManagerListening {
    void addPersistentListener(AdManager.PersistentListener listener);

    void removePersistentListener(AdManager.PersistentListener listener);

    void addSlotListener(AdManager.SlotListener listener);

    void removeSlotListener(AdManager.SlotListener listener);
}
