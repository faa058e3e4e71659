package e3d.j3d.behaviors;

import e3d.j3d.objects.util.J3DAnchor;

import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Transform3D;

/**
 * Reads the frames the mouse behaviors turn screen drags into. An anchor that is not live (such
 * as the pick behaviors' default anchor) cannot tell its frame; it is then taken as the virtual
 * world itself.
 */
final class J3DAnchorFrame {
	private J3DAnchorFrame() {}

	static void getRotation(J3DAnchor anchor, Transform3D t) {
		try{
			anchor.getLocalToVworldRotation(t);
		}catch( RestrictedAccessException e ){
			// Also a CapabilityNotSetException, or a compiled anchor that is not live.
			t.setIdentity();
		}
	}

	static void getTranslation(J3DAnchor anchor, Transform3D t) {
		try{
			anchor.getLocalToVworldTranslation(t);
		}catch( RestrictedAccessException e ){
			t.setIdentity();
		}
	}
}
