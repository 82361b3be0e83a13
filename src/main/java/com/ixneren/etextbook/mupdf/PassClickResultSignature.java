/*
 * Carries a signature field's state out of a click pass; acceptVisitor routes it to the visitor's
 * visitSignature.
 */
package com.ixneren.etextbook.mupdf;

/**
 * Click on a signature field: its state.
 */
class PassClickResultSignature extends PassClickResult {
	public final SignatureState state;

	public PassClickResultSignature(boolean changed, SignatureState state) {
		super(changed);
		this.state = state;
	}

	@Override
	public void acceptVisitor(PassClickResultVisitor visitor) {
		visitor.visitSignature(this);
	}
}
