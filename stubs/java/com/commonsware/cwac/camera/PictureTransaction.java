// Stand-in for the camera library's PictureTransaction, which no registry serves: it only
// carries which camera a picture was asked from.
package com.commonsware.cwac.camera;

public class PictureTransaction {
	private final boolean frontFacing;

	public PictureTransaction(boolean frontFacing) {
		this.frontFacing = frontFacing;
	}

	public boolean isFrontFacing() {
		return frontFacing;
	}
}
