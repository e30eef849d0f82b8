package com.telvitor.bodyguards.stack;

/**
 * A read position that StackReader moves past each value it reads.
 */
public class StackInteger {

	public int value;

	public StackInteger(int value) {
		this.value = value;
	}
}
