// Stand-in for the office library's helper class of the diagrams package (library not served): reads and writes the
// diagram attributes' values. Enum constants are named after the values ("nonNorm": NON_NORM); an unknown value reads as NONE.
package com.syterel.office.diagrams;

import java.util.Locale;

class AttributeValues {
	static boolean parseBoolean(String value) {
		return value.equals("1") || value.equals("true");
	}

	static HueDirection parseHueDirection(String value) {
		return read(HueDirection.class, value);
	}

	static ColorApplicationMethod parseColorApplicationMethod(String value) {
		return read(ColorApplicationMethod.class, value);
	}

	static ElementType parseElementType(String value) {
		return read(ElementType.class, value);
	}

	static ConstraintRelationship parseConstraintRelationship(String value) {
		return read(ConstraintRelationship.class, value);
	}

	static ConstraintType parseConstraintType(String value) {
		return read(ConstraintType.class, value);
	}

	static String format(HueDirection value) {
		return write(value);
	}

	static String format(ColorApplicationMethod value) {
		return write(value);
	}

	static String format(ConstraintType value) {
		return write(value);
	}

	static String format(ConstraintRelationship value) {
		return write(value);
	}

	static String format(ElementType value) {
		return write(value);
	}

	private static <T extends Enum<T>> T read(Class<T> type, String value) {
		for (T constant : type.getEnumConstants()) {
			if (write(constant).equals(value)) {
				return constant;
			}
		}
		return Enum.valueOf(type, "NONE");
	}

	private static String write(Enum<?> constant) {
		StringBuilder value = new StringBuilder();
		for (String word : constant.name().toLowerCase(Locale.ROOT).split("_")) {
			value.append(value.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
		}
		return value.toString();
	}
}
