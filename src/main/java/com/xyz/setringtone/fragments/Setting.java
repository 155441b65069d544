/*
 * Declares an empty class with no fields or methods.
 */
package com.xyz.setringtone.fragments;

public class Setting {
}
