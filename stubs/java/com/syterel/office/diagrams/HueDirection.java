// Stand-in for the office library's com.syterel.office.diagrams.HueDirection (library not served): ST_HueDir; a constant's name is its value ("ccw": CCW), see AttributeValues.
package com.syterel.office.diagrams;

public enum HueDirection {
	NONE, CW, CCW
}
