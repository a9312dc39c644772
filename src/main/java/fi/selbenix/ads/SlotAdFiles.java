package fi.selbenix.ads;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Stand-in for the ad service's files of the ad selector (script, ETag, state). The slot ad
 * stand-in downloads no selector, so it keeps only where they go.
 */
final class SlotAdFiles {
    SlotAdFiles(Executor mainExecutor, Executor backgroundExecutor, File adSelectorFile,
                File etagFile, File stateFile) {
    }
}
