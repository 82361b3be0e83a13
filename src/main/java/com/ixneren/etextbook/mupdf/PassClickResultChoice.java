package com.ixneren.etextbook.mupdf;

/**
 * Click on a list or combo box: its options and the selected ones.
 */
class PassClickResultChoice extends PassClickResult {
	public final String[] options;
	public final String[] selected;

	public PassClickResultChoice(boolean changed, String[] options, String[] selected) {
		super(changed);
		this.options = options;
		this.selected = selected;
	}

	@Override
	public void acceptVisitor(PassClickResultVisitor visitor) {
		visitor.visitChoice(this);
	}
}
