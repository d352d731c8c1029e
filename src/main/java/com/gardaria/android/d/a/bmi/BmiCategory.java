package com.gardaria.android.d.a.bmi;

/**
 * The categories are in ascending order, and each constructor index equals the ordinal.
 */
public enum BmiCategory

{

	/**
	 * No value
	 */
	UNDEFINED("LXBMIClassUndefined", 0),

	/**
	 * Under weight
	 */
	UNDER("LXBMIClassUnder", 1),

	/**
	 * Normal weight
	 */
	NORMAL("LXBMIClassNormal", 2),

	/**
	 * Over weight
	 */
	OVER("LXBMIClassOver", 3),

	/**
	 * Obesity
	 */
	OBESITY("LXBMIClassObesity", 4),

	/**
	 * Massive obesity
	 */
	MASSIVEOBESITY("LXBMIClassMassiveObesity", 5);

	private String label;

	BmiCategory(String label, int index) {
		this.label = label;
	}

	/**
	 * Returns the label key, not the constant name.
	 */
	public String toString() {
		return label;
	}
}
