/*
 * An empty value class with no fields or methods.
 */
package com.evradex.nikita.beef.vo;

public class DateData {
}
