/*
 * Declares an empty class with no fields or methods.
 */
package com.evradex.nikita.beef;

public class Special {
}
