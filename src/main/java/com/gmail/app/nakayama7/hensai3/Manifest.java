/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.gmail.app.nakayama7.hensai3;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.gmail.app.nakayama7.hensai3.permission.C2D_MESSAGE";
	}
}
