/*
 * Enumerates three outcomes a hit test can report: Nothing, Widget, Annotation.
 */
package com.ixneren.etextbook.mupdf;

enum Hit { Nothing, Widget, Annotation };
