/*
 * Declares an empty class with no fields or methods.
 */
package de.miritra.duratec.entity;

public class FMGroup {
}
