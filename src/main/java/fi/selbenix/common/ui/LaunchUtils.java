package fi.selbenix.common.ui;

import android.app.Activity;
import android.content.Intent;

public final class LaunchUtils {
    public static final LaunchUtils INSTANCE = new LaunchUtils();

    private LaunchUtils() { }

    /**
     * Returns true if the provided {@link Activity} is not the task root but was started
     * with a launcher MAIN intent.
     *
     * @param activity The activity to evaluate - Must be not null.
     * @return true if the provided {@link Activity} is not {@link Activity#isTaskRoot()} and its intent
     * has the launcher category and the main action.
     */
    public boolean isTryingToLaunchNewMainActivity(Activity activity) {
        // True only when all three hold: not the task root, launcher category, and MAIN action. A
        // null action gives false.
        return (!activity.isTaskRoot()
                && activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && activity.getIntent().getAction() != null
                && Intent.ACTION_MAIN.equals(activity.getIntent().getAction()));
    }
}
