/*
 * Shifts a list of rects vertically so that the smallest y becomes zero, leaving x untouched; for
 * y values 40 and 100 the results are 0 and 60.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.maggio.library.n3k.LayoutRect;

import java.util.ArrayList;
import java.util.List;


public final class News3000ListControllerKt {
    static final List<LayoutRect> normalizeYOrigin(List<LayoutRect> list) {
        double minimum = Double.MAX_VALUE;
        for (LayoutRect layoutRect : list) {
            minimum = Math.min(minimum, layoutRect.getY());
        }
        // An empty input leaves the minimum at MAX_VALUE, but nothing is moved and an empty list
        // is returned.
        ArrayList<LayoutRect> movedRects = new ArrayList<>(list.size());
        for (LayoutRect layoutRect : list) {
            movedRects.add(layoutRect.moving(0.0, -minimum));
        }
        return movedRects;
    }
}
