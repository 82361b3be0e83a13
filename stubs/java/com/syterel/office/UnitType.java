// Stand-in for the office library's com.syterel.office.UnitType (library not served); emu is the size of one unit in EMU (1/914400 inch).
package com.syterel.office;

public enum UnitType {
	PIXEL(9525), INCH(914400);

	final long emu;

	UnitType(long emu) {
		this.emu = emu;
	}
}
