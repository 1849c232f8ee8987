/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvifen.formulas.util;

public class OptionExpandList {
}
