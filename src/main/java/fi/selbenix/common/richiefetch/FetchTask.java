package fi.selbenix.common.richiefetch;

// Action 0 deletes the temporary download folders, any other action schedules that deletion.
public final class FetchTask implements Runnable {
    private final int mAction;
    private final Fetch mFetch;

    public FetchTask(Fetch fetch, int action) {
        this.mAction = action;
        this.mFetch = fetch;
    }

    @Override
    public final void run() {
        switch (mAction) {
            case 0:
                mFetch.deleteDownloadFolders();
                return;
            default:
                // Action 1 comes from the delayed cleanup. It hands the deletion on to the
                // file-system executor.
                mFetch.scheduleFolderDeletion();
                return;
        }
    }
}
