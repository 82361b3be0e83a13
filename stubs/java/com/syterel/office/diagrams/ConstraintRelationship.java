// Stand-in for the office library's com.syterel.office.diagrams.ConstraintRelationship (library not served): ST_ConstraintRelationship; a constant's name is its value, see AttributeValues.
package com.syterel.office.diagrams;

public enum ConstraintRelationship {
	NONE, SELF, CH, DES
}
