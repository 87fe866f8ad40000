/*
 * An enum of the two SDK targets, Elvano and JHTool, with no extra data.
 */
package com.elvano.dmbj;

/**
 * The SDK a build is made for; Config names the one in use.
 */
public enum SDK_Type {
	Elvano,
	JHTool
}
