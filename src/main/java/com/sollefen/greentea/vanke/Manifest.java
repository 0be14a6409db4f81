/*
 * Exposes the JPush message permission name as a compile-time string constant.
 */
package com.sollefen.greentea.vanke;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.sollefen.greentea.vanke.permission.JPUSH_MESSAGE";
	}
}
