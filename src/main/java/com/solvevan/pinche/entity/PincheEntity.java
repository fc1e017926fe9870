/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvevan.pinche.entity;

public class PincheEntity {
	
}
