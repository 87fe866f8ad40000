package com.elvano.dmbj;

public class Config {

	/**
	 * Fixed at Elvano, so isJHTool always returns false.
	 */
	private static final SDK_Type sdk_type = SDK_Type.Elvano;

	public static boolean isJHTool() {
		return sdk_type == SDK_Type.JHTool;
	}
}
