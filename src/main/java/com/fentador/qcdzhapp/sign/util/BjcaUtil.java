/*
 * Declares an empty class with no fields or methods.
 */
package com.fentador.qcdzhapp.sign.util;

public class BjcaUtil {
}
