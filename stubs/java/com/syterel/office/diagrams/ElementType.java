// Stand-in for the office library's com.syterel.office.diagrams.ElementType (library not served): ST_ElementType; a constant's name is its value ("nonNorm": NON_NORM), see AttributeValues.
package com.syterel.office.diagrams;

public enum ElementType {
	NONE, ALL, DOC, NODE, NORM, NON_NORM, ASST, NON_ASST, PAR_TRANS, PRES, SIB_TRANS
}
