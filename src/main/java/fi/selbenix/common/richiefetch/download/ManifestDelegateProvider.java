package fi.selbenix.common.richiefetch.download;

/** A manifest provider that hands both calls on to its delegate. */
public class ManifestDelegateProvider implements ManifestProvider {
    private final Delegate mDelegate;

    public ManifestDelegateProvider(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void start(Completion completion) {
        mDelegate.start(completion);
    }

    @Override
    public void cancel() {
        mDelegate.cancel();
    }

    public interface Delegate {
        void start(Completion completion);

        void cancel();
    }
}
