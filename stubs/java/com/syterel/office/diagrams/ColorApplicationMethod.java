// Stand-in for the office library's com.syterel.office.diagrams.ColorApplicationMethod (library not served): ST_ClrAppMethod; a constant's name is its value, see AttributeValues.
package com.syterel.office.diagrams;

public enum ColorApplicationMethod {
	NONE, SPAN, CYCLE, REPEAT
}
