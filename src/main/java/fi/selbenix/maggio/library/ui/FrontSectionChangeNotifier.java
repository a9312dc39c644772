/*
 * Relays ViewPager page selections to listeners held through weak references, and remembers the
 * last selected page. addListener skips a listener it already holds. onPageSelected stores the
 * page and then calls every listener still reachable. removeListener drops the first entry holding
 * the given listener.
 */
package fi.selbenix.maggio.library.ui;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FrontSectionChangeNotifier extends ViewPager.SimpleOnPageChangeListener {
  private int currentPage;

  /**
   * Weak references let listeners be garbage collected without calling removeListener. Cleared
   * entries stay in the list and are skipped on dispatch.
   */
  private final List<WeakReference<FrontSectionChangeNotifierListener>> listeners =
      new ArrayList<>();

  public final void addListener(FrontSectionChangeNotifierListener listener) {
    Intrinsics.checkNotNullParameter(listener, "listener");
    for (WeakReference<FrontSectionChangeNotifierListener> weakListener : listeners) {
      // Listeners are compared by identity, so the same listener added twice is held once.
      if (weakListener.get() == listener) {
        return;
      }
    }
    this.listeners.add(new WeakReference(listener));
  }

  public final int getCurrentPage() {
    return this.currentPage;
  }

  public final List<WeakReference<FrontSectionChangeNotifierListener>> getListeners() {
    return this.listeners;
  }

  @Override
  public void onPageSelected(int currentPage) {
    // The page is stored before dispatch, so a listener that reads getCurrentPage sees the new
    // value.
    this.currentPage = currentPage;
    Iterator<WeakReference<FrontSectionChangeNotifierListener>> it = this.listeners.iterator();
    while (it.hasNext()) {
      FrontSectionChangeNotifierListener listener = it.next().get();
      if (listener != null) {
        listener.onPageSelected(currentPage);
      }
    }
  }

  public final void removeListener(FrontSectionChangeNotifierListener listener) {
    Intrinsics.checkNotNullParameter(listener, "listener");
    Iterator<WeakReference<FrontSectionChangeNotifierListener>> it = this.listeners.iterator();
    while (it.hasNext()) {
      WeakReference<FrontSectionChangeNotifierListener> weakReference = it.next();
      if (weakReference.get() == listener) {
        this.listeners.remove(weakReference);
        return;
      }
    }
  }

  public final void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }

  public interface FrontSectionChangeNotifierListener {
    void onPageSelected(int page);
  }
}
