package e3d.j3d.behaviors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickTool;

import e3d.bezier.Position;
import e3d.j3d.J3DCanvas;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.util.J3DEventAdapter;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.media.j3d.TransformGroup;

import org.junit.Assume;
import org.junit.Test;

/**
 * Drives the pick behaviors of a J3DCanvas shown in a frame (needs a display, such as Xvfb): a
 * right-button drag on a point moves it, and the release reports the move as finished once.
 */
public class J3DPickBehaviorsTest {
	@Test
	public void rightDragOnAPointMovesItAndFinishesOnRelease() throws Exception {
		Assume.assumeFalse( "needs a display", GraphicsEnvironment.isHeadless() );
		J3DCanvas canvas = new J3DCanvas();
		Frame frame = new Frame( "J3DPickBehaviorsTest" );
		try{
			canvas.setSize( 400, 400 );
			frame.add( canvas );
			frame.pack();
			frame.setVisible( true );

			// A sphere of radius 0.1 at the origin, in the middle of the canvas.
			J3DPoint.Parameters parameters = J3DPoint.getDefaultParameters();
			parameters.radius = 0.1f;
			J3DPoint point = new J3DPoint( new Position( 0.0, 0.0, 0.0 ), parameters );
			final AtomicInteger changes = new AtomicInteger();
			final AtomicInteger finishes = new AtomicInteger();
			final AtomicInteger finishedType = new AtomicInteger( -1 );
			final CountDownLatch finished = new CountDownLatch( 1 );
			point.addEventListener( new J3DEventAdapter() {
				public void transformed(J3DInstance object, TransformGroup anchor, int type) {
					changes.incrementAndGet();
				}

				public void transformationFinished(J3DInstance object, TransformGroup anchor, int type) {
					finishedType.set( type );
					finishes.incrementAndGet();
					finished.countDown();
				}
			} );
			canvas.getScene().addObject( point );

			int x = canvas.getWidth() / 2;
			int y = canvas.getHeight() / 2;
			waitUntilPickable( canvas, x, y );

			mouse( canvas, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3 );
			// The pick behavior wakes the drag on the press; give it a frame or two.
			Thread.sleep( 500 );
			for( int i = 1; i <= 10; i++ ){
				mouse( canvas, MouseEvent.MOUSE_DRAGGED, x + 4 * i, y + 3 * i, MouseEvent.NOBUTTON );
				Thread.sleep( 50 );
			}
			Thread.sleep( 500 );
			mouse( canvas, MouseEvent.MOUSE_RELEASED, x + 40, y + 30, MouseEvent.BUTTON3 );

			assertTrue( "no transformationFinished", finished.await( 10, TimeUnit.SECONDS ) );
			assertEquals( J3DPickingCallback.TRANSLATE, finishedType.get() );
			assertTrue( "no transformed before the finish", changes.get() > 0 );
			// Right and down on the screen: +x and -y in the scene.
			assertTrue( "x: " + point.getPosition().x, point.getPosition().x > 0.05 );
			assertTrue( "y: " + point.getPosition().y, point.getPosition().y < -0.05 );
			assertEquals( 0, point.getPosition().z, 1e-9 );
			Thread.sleep( 300 );
			assertEquals( "finished once", 1, finishes.get() );
		}finally{
			frame.dispose();
			canvas.dispose();
		}
	}

	/**
	 * Waits until the canvas has been drawn and picks at (x, y) hit something.
	 */
	private static void waitUntilPickable(J3DCanvas canvas, int x, int y) throws InterruptedException {
		PickCanvas pick = new PickCanvas( canvas, canvas.getScene() );
		pick.setMode( PickTool.GEOMETRY );
		pick.setShapeLocation( x, y );
		long end = System.currentTimeMillis() + 15000;
		while( pick.pickClosest() == null ){
			assertTrue( "nothing to pick at the centre of the canvas", System.currentTimeMillis() < end );
			Thread.sleep( 200 );
		}
	}

	private static void mouse(J3DCanvas canvas, int id, int x, int y, int button) {
		int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON3_DOWN_MASK;
		canvas.dispatchEvent( new MouseEvent( canvas, id, System.currentTimeMillis(), modifiers, x, y, 1,
				false, button ) );
	}
}
