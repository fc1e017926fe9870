/*
 * Callback contract with one method for success and one for failure.
 */
package com.solvevan.pinche.activity.center;

public interface OnCompletion {

	public abstract void onCompletion();

	public abstract void onError();

}
