package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.n3k.LayoutPoint

// Gradient points are in unit coordinates: x 0 is the left edge, y 0 the top edge.
fun LayoutPoint.isTop(): Boolean = x == 0.5 && y == 0.0
fun LayoutPoint.isBottom(): Boolean = x == 0.5 && y == 1.0
fun LayoutPoint.isLeft(): Boolean = x == 0.0 && y == 0.5
fun LayoutPoint.isRight(): Boolean = x == 1.0 && y == 0.5
fun LayoutPoint.isTopLeft(): Boolean = x == 0.0 && y == 0.0
fun LayoutPoint.isTopRight(): Boolean = x == 1.0 && y == 0.0
fun LayoutPoint.isBottomLeft(): Boolean = x == 0.0 && y == 1.0
fun LayoutPoint.isBottomRight(): Boolean = x == 1.0 && y == 1.0
