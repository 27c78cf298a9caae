package com.a.a.b;

/**
 * Stand-in for an ad component of the maker's, kept under the name the code calls; a() gives the
 * one instance, b() and c() release nothing.
 */
public class d_2 {

	private static final d_2 INSTANCE = new d_2();

	public static d_2 a() {
		return INSTANCE;
	}

	public void b() {
	}

	public void c() {
	}
}
