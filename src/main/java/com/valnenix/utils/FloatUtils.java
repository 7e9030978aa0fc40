/*
 * Computes through BigDecimal to avoid binary double noise.
 */
package com.valnenix.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Exact decimal arithmetic. */
public class FloatUtils {
	public static double divide(double a, double b) {
		// Rounds to two places half-up, so 2/3 gives 0.67; a b of 0 throws ArithmeticException.
		return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 2, RoundingMode.HALF_UP).doubleValue();
	}

	public static double multiply(double a, double b) {
		// valueOf uses the double's shortest text, so 0.1 × 3 gives 0.3; the product is not
		// rounded.
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
	}
}
