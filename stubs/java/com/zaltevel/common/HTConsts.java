// Stand-in for the HT platform SDK (sign-in and billing), which no registry serves.
package com.zaltevel.common;

public class HTConsts {
	/** Debug mode: the channel charges 1 whatever the price. */
	public static boolean HTSDK_DEBUG = false;
}
