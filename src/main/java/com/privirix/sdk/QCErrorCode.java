/*
 * Three result codes, whose ordinals 0, 1 and 2 travel to the game.
 */
package com.privirix.sdk;

/**
 * Result codes handed to the game. The game gets each constant's ordinal, so SUCCESS stays first
 * and new codes go at the end.
 */
public enum QCErrorCode {
	SUCCESS,
	SYSTEM_ERROR,
	CanelOperation
}
