/*
 * Plain frame layout for news items in a reuse pool, keyed "newsitem". It holds no state to reset
 * before reuse.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.widget.FrameLayout;

public final class NewsItemView extends FrameLayout implements ReusableObject {
    public NewsItemView(Context context) {
        super(context);
    }

    @Override
    public String getReuseIdentifier() {
        return "newsitem";
    }

    @Override
    public void prepareForReuse() {
    }
}
