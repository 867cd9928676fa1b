/*
 * Declares a final class with no members of its own.
 */
package com.cyrira.util;

public final class UtilityConstants {
}
