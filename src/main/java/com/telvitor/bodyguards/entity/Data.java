/*
 * Plain mutable holder for four integer readings (state, speed, energy and temperature), each with
 * a getter and a setter; nothing is validated, and unset fields read as Java's default of zero.
 */
package com.telvitor.bodyguards.entity;

public class Data {
	
	private int mState;
	private int mSpeed;
	private int mEnergy;
	private int mTemperature;

	public int getmTemperature() {
		return mTemperature;
	}

	public void setmTemperature(int mTemperature) {
		this.mTemperature = mTemperature;
	}

	public int getmEnergy() {
		return mEnergy;
	}

	public void setmEnergy(int mEnergy) {
		this.mEnergy = mEnergy;
	}

	public int getmSpeed() {
		return mSpeed;
	}

	public void setmSpeed(int mSpeed) {
		this.mSpeed = mSpeed;
	}

	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}

}
