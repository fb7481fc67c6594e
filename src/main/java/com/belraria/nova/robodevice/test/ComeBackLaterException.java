/*
 * Checked exception with no message or state, used purely as a signal type.
 */
package com.belraria.nova.robodevice.test;

public class ComeBackLaterException extends Exception {}
