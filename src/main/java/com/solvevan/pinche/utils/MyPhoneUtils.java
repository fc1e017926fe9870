/*
 * Declares an empty class with no fields or methods.
 */
package com.solvevan.pinche.utils;

public class MyPhoneUtils {
}
