/*
 * Holds whether a click changed anything; acceptVisitor here calls no visitor method.
 */
package com.ixneren.etextbook.mupdf;

class PassClickResult {
    public final boolean changed;

    public PassClickResult(boolean _changed) {
        changed = _changed;
    }

    public void acceptVisitor(PassClickResultVisitor visitor) {}
}
