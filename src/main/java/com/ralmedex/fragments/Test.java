/*
 * Declares an empty public class that has no fields or methods.
 */
package com.ralmedex.fragments;

public class Test{}
