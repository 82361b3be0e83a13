// Stand-in for the office library's com.syterel.office.diagrams.BooleanOperator (library not served): ST_BoolOperator, read and written by Constraint.
package com.syterel.office.diagrams;

public enum BooleanOperator {
	NONE, EQUAL, GREATER_THAN_OR_EQUAL_TO, LESS_THAN_OR_EQUAL_TO
}
