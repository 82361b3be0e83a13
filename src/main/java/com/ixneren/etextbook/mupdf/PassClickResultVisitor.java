/*
 * Visitor with one callback for each click result kind: text, choice and signature.
 */
package com.ixneren.etextbook.mupdf;

abstract class PassClickResultVisitor {
    public abstract void visitText(PassClickResultText result);
    public abstract void visitChoice(PassClickResultChoice result);
    public abstract void visitSignature(PassClickResultSignature result);
}
