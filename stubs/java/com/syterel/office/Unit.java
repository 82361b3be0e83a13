// Stand-in for the office library's com.syterel.office.Unit (library not served): a length, given in EMU to the OOXML it is written into.
package com.syterel.office;

public class Unit {
	private final double value;
	private final UnitType type;

	public Unit(double value, UnitType type) {
		this.value = value;
		this.type = type;
	}

	public long toEmu() {
		return Math.round(value * type.emu);
	}
}
