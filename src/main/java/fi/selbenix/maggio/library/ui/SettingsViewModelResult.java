/*
 * Result of producing a settings view model: New carries a fresh model, and Updated carries a
 * model along with the indexes of the items that changed. Both reject a null model, and Updated
 * also rejects a null index list.
 */
package fi.selbenix.maggio.library.ui;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public interface SettingsViewModelResult {
    SettingsViewModel getViewModel();

    public static final class New implements SettingsViewModelResult {
        private final SettingsViewModel viewModel;

        public New(SettingsViewModel viewModel) {
            Intrinsics.checkNotNullParameter(viewModel, "viewModel");
            this.viewModel = viewModel;
        }

        public SettingsViewModel getViewModel() {
            return this.viewModel;
        }
    }

    public static final class Updated implements SettingsViewModelResult {
        /**
         * Stored as passed in, without a copy, so later changes made by the caller to that list
         * show through getUpdatedIndexes.
         */
        private final List<Integer> updatedIndexes;
        private final SettingsViewModel viewModel;

        public Updated(SettingsViewModel viewModel, List<Integer> updatedIndexes) {
            Intrinsics.checkNotNullParameter(viewModel, "viewModel");
            Intrinsics.checkNotNullParameter(updatedIndexes, "updatedIndexes");
            this.viewModel = viewModel;
            this.updatedIndexes = updatedIndexes;
        }

        public final List<Integer> getUpdatedIndexes() {
            return this.updatedIndexes;
        }

        public SettingsViewModel getViewModel() {
            return this.viewModel;
        }
    }
}
