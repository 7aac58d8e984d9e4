/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.tencent.tmgp.gumimjsg;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.tencent.tmgp.gumimjsg.permission.C2D_MESSAGE";
	}
}
