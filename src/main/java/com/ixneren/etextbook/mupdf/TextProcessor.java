/*
 * Three callbacks: onStarts, onChars with rectangles and text, and onEnds.
 */
package com.ixneren.etextbook.mupdf;

import android.graphics.RectF;

import java.util.ArrayList;

interface TextProcessor {
    void onStarts();
    void onChars(ArrayList<RectF> rects, String text);
    void onEnds();
}
