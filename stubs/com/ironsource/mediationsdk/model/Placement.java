package com.ironsource.mediationsdk.model;

/**
 * Stand-in for IronSource's placement: a named place where a video is shown.
 */
public class Placement {
	private final String mName;

	public Placement(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
