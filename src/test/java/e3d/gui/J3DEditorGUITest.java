/*
 * Exercises the scene editor through one J3DEditorGUI shared by all tests: open starts it through
 * GuiTestSupport, close shuts it, and every test begins with gui.clear(). Editor state is mostly
 * read and changed on the SWT display thread through call. Events for the Java 3D canvas go to its
 * listeners on the AWT thread through awt. The helpers build needle and point meshes through the
 * editor's create methods, each ending one history step. They also fill in templates by their text
 * fields and click until the selection reaches a count.
 */
package e3d.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import e3d.bezier.LayerMesh;
import e3d.bezier.Needle;
import e3d.bezier.Position;
import e3d.euclidean.E3DTransform;
import e3d.euclidean.E3DVector;
import e3d.j3d.J3DCanvas;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMasterObject.Transformation;
import e3d.j3d.objects.J3DLayerMesh;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DNeedleMesh;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DPointMesh;
import e3d.j3d.objects.J3DVolume;
import e3d.texture.E3DTextureFile;
import e3d.utils.ArrayFactory;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scene editor, started once behind the licence; each test begins with a cleared scene.
 */
public class J3DEditorGUITest
{
	/**
	 * Set once in open and used by every test and helper.
	 */
	private static Display display;
	private static J3DEditorGUI gui;

	@BeforeClass
	public static void open() throws Exception
	{
		// The J3DEditorGUI constructor can throw IOException, which a Runnable cannot pass on, so
		// it is rethrown unchecked.
		display = GuiTestSupport.start(() -> {
			try
			{
				new J3DEditorGUI()
				{
					@Override
					public boolean hasLoadItem()
					{
						GuiTestSupport.gui = this;
						return true;
					}
				};
			}
			catch(IOException e)
			{
				throw new UncheckedIOException(e);
			}
		});
		// Stored by hasLoadItem during construction; start returns only once it is set and the
		// window is visible.
		gui = (J3DEditorGUI) GuiTestSupport.gui;
	}

	@AfterClass
	public static void close() throws Exception
	{
		GuiTestSupport.close(display);
	}

	/**
	 * Runs job on the shared display thread and rethrows its exception wrapped in a
	 * RuntimeException.
	 */
	private static <T> T call(Callable<T> job)
	{
		return GuiTestSupport.call(display, job);
	}

	/** The first control below root that is a group with this title or has this tool tip */
	private static Control find(Control root, String text)
	{
		// Searches depth first, so the first match in child order wins; returns null when nothing
		// matches.
		if(text.equals(root.getToolTipText()) || root instanceof Group && text.equals(((Group) root).getText()))
			return root;
		Control found = null;
		// Once found is set, the remaining children are passed over without searching.
		if(root instanceof Composite)
			for(Control child : ((Composite) root).getChildren())
				if(found == null)
					found = find(child, text);
		return found;
	}

	/** Fills in the template's text fields in order and presses its create button, as a user does */
	private static void create(String template, String... values)
	{
		// Must run on the display thread. Values go to Text children in child order, so they must
		// follow the template's fields; more fields than values throws
		// ArrayIndexOutOfBoundsException.
		Control group = find(gui.shell, template);
		int i = 0;
		for(Control text : ((Composite) group).getChildren())
			if(text instanceof Text)
				((Text) text).setText(values[i++]);
		// The button is looked up by its tool tip inside the group, and MouseDown is notified
		// directly on it.
		find(group, "Create").notifyListeners(SWT.MouseDown, new Event());
	}

	private static <T> long count(Collection<J3DInstance> objects, Class<T> type)
	{
		// isInstance also counts subclasses of type.
		return objects.stream().filter(type::isInstance).count();
	}

	/** A selected needle mesh over the grid x0..x0+w-1, 0..h-1 in the plane z=0 */
	private static J3DNeedleMesh needles(int x0, int w, int h)
	{
		// Needle (x, y) stands at (x0 + x, y, 0) pointing along +z, so needles(1, 2, 2) covers x =
		// 1..2 and y = 0..1.
		Matrix2D<J3DNeedle> grid = new Matrix2D<>(w, h, ArrayFactory.J3DNEEDLE, null);
		for(int y = 0; y < h; y++)
			for(int x = 0; x < w; x++)
				grid.set(x, y, gui.createNeedle(new Needle(new Position(x0 + x, y, 0), new E3DVector(0, 0, 1)), null, true));
		J3DNeedleMesh mesh = gui.createNeedleMesh(grid, new Color3f(1, 1, 1), null, null, 1, null, true);
		// Ends the creation as a step of its own, so a single undo takes the whole mesh back, as
		// the history test shows.
		gui.getHistory().next();
		return mesh;
	}

	/** A selected point mesh over the grid 0..w-1, 0..h-1 in the plane z=0 */
	private static J3DPointMesh points(int w, int h)
	{
		Matrix2D<J3DPoint> grid = new Matrix2D<>(w, h, ArrayFactory.J3DPOINT, null);
		for(int y = 0; y < h; y++)
			for(int x = 0; x < w; x++)
				grid.set(x, y, gui.createPoint(new Position(x, y, 0), null, true));
		J3DPointMesh mesh = gui.createPointMesh(grid, new Color3f(1, 1, 1), null, null, 1, null, true);
		gui.getHistory().next();
		return mesh;
	}

	private static void selectOnly(J3DInstance... objects)
	{
		// Clears first, so only the given objects are selected before an insert or remove.
		gui.clearSelection();
		for(J3DInstance object : objects)
			gui.select(object);
	}

	/** Hands an AWT event to the canvas's own listeners on the AWT thread, as AWT does */
	private static void awt(java.awt.AWTEvent event) throws Exception
	{
		// invokeAndWait returns once the listeners have run and wraps their exceptions in
		// InvocationTargetException, which clickUntil tolerates. Mouse events go to mouseClicked;
		// key events to keyPressed for KEY_PRESSED and to keyReleased otherwise.
		EventQueue.invokeAndWait(() -> {
			if(event instanceof MouseEvent)
				for(MouseListener listener : gui.getCanvas().getMouseListeners())
					listener.mouseClicked((MouseEvent) event);
			else
				for(KeyListener listener : gui.getCanvas().getKeyListeners())
					if(event.getID() == KeyEvent.KEY_PRESSED)
						listener.keyPressed((KeyEvent) event);
					else
						listener.keyReleased((KeyEvent) event);
		});
	}

	/**
	 * Clicks until that many points are selected: Java 3D takes in new objects for picking, and
	 * renders the view that places the click, a moment later
	 */
	private static void clickUntil(Callable<MouseEvent> click, long selected) throws Exception
	{
		// Up to 50 tries 100 ms apart. Each click is built on the display thread from the current
		// view, then handed to the canvas; the assertion below reports the count if it never
		// matched.
		for(int i = 0; i < 50 && call(() -> count(gui.getSelected(), J3DPoint.class)) != selected; i++)
		{
			try
			{
				awt(call(click));
			}
			catch(InvocationTargetException e)
			{
				// a pick that met the scene while Java 3D was still taking it in
			}
			Thread.sleep(100);
		}
		assertEquals(selected, (long) call(() -> count(gui.getSelected(), J3DPoint.class)));
	}

	@Test
	public void createsATemplateSavesLoadsAndUndoes() throws Exception
	{
		File dir = Files.createTempDirectory("editor").toFile();
		File scene = new File(dir, "sphere.xml");
		call(() -> {
			gui.clear();
			// centre (0, 0, 0.5), radius 1, a full turn, 8 longitudes and 5 altitudes
			create("Sphere", "0", "0", "0.5", "1", "360", "8", "5");
			gui.sceneFile = scene;
			return null;
		});
		// the mesh and its 3 x 8 + 2 points arrive selected, the poles about the centre
		assertEquals(1, (long) call(() -> count(gui.getSelected(), J3DPointMesh.class)));
		assertEquals(26, (long) call(() -> count(gui.getSelected(), J3DPoint.class)));
		// The lower pole lies one radius below the centre (0, 0, 0.5), at z = -0.5.
		assertTrue(call(() -> gui.getSelected().stream().anyMatch(o -> o instanceof J3DPoint
				&& ((J3DPoint) o).getPosition().dist(new Position(0, 0, -0.5)) < 1e-9)));

		// save's dialog proposes sceneFile; Return confirms it until the file exists.
		GuiTestSupport.confirmDialog(display, gui::save, scene::exists);
		File obj = new File(dir, "sphere.obj");
		call(() -> {
			gui.saveFile(obj);
			gui.clear();
			return null;
		});
		// The .obj must hold at least one face line, "f " at the start of a line.
		assertTrue(new String(Files.readAllBytes(obj.toPath())).contains("\nf "));

		// merge-loaded objects arrive selected, and undo takes the load back
		GuiTestSupport.confirmDialog(display, () -> gui.load(true), () -> !gui.getSelected().isEmpty());
		assertEquals(26, (long) call(() -> count(gui.getSelected(), J3DPoint.class)));
		// The upper pole at z = 0.5 + 1 = 1.5 shows the saved positions came back.
		assertTrue(call(() -> gui.getSelected().stream().anyMatch(o -> o instanceof J3DPoint
				&& ((J3DPoint) o).getPosition().dist(new Position(0, 0, 1.5)) < 1e-9)));
		call(() -> {
			gui.undo();
			return null;
		});
		// Neither selected nor normal objects hold a point, so undo removed all 26 loaded points.
		assertEquals(0, (long) call(() -> count(gui.getSelected(), J3DPoint.class) + count(gui.getNormal(), J3DPoint.class)));
	}

	@Test
	public void aVolumeFromItsTemplateIsHiddenAndShownAgain()
	{
		J3DVolume volume = call(() -> {
			gui.clear();
			// centre (0, 0, 0), 1 x 1 x 1, 4 slices
			create("Volume", "0", "0", "0", "1", "1", "1", "4");
			J3DVolume created = (J3DVolume) gui.getNormal().stream().filter(o -> o instanceof J3DVolume).findFirst().get();
			// Hidden inside the same call that created it, on the display thread.
			gui.hide(created);
			return created;
		});
		// Hiding moves the volume from the normal set to the hidden one; clearHidden puts it back
		// into normal.
		assertTrue(call(() -> gui.getHidden().contains(volume) && !gui.getNormal().contains(volume)));
		assertTrue(call(() -> {
			gui.clearHidden();
			return gui.getNormal().contains(volume);
		}));
		call(() -> {
			gui.getCanvas().getScene().removeObject(volume);
			return null;
		});
	}

	@Test
	public void undoGivesALayerMeshBackItsMaterialAndTexture() throws Exception
	{
		File offsets = Files.createTempFile("offsets", ".png").toFile();
		// A black 4 x 4 PNG serves both as the layer's offset file and as its texture.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", offsets);
		call(() -> {
			gui.clear();
			// a layer mesh as its template adds it, here with a texture file
			E3DTextureFile texture = new E3DTextureFile(offsets.getPath());
			J3DLayerMesh mesh = new J3DLayerMesh(new LayerMesh(Arrays.asList(offsets), new E3DVector(1, 1, 0.1), 0xFF, 1,
					new E3DTransform(), new E3DColor(255, 255, 255), new E3DMaterial(), texture), gui.layerMeshParameters);
			gui.getCanvas().getScene().addObject(mesh);
			// The addition and the selection are each ended as a step. Each toolbar action below
			// adds one more step, so the undos run in reverse: material first, then texture.
			gui.getHistory().add(mesh);
			gui.getHistory().next();
			gui.select(mesh);
			gui.getHistory().next();
			// Both toolbar items are found by tool tip and triggered with MouseUp.
			find(gui.shell, "Remove textures from all selected shapes").notifyListeners(SWT.MouseUp, new Event());
			find(gui.shell, "Set material for all selected shapes").notifyListeners(SWT.MouseUp, new Event());
			assertNull(mesh.getIndividualTexture());
			assertNotNull(mesh.getMaterial());
			// The first undo takes the material away again. The second restores the very same
			// texture object, which assertSame checks.
			gui.undo();
			assertNull(mesh.getMaterial());
			gui.undo();
			assertSame(texture, mesh.getIndividualTexture());
			return null;
		});
	}

	@Test
	public void insertsAndRemovesRowsAndColumnsBetweenSelectedMasters()
	{
		call(() -> {
			gui.clear();
			J3DNeedleMesh mesh = needles(0, 3, 3);
			Matrix2D<J3DNeedle> m = mesh.getMasters();
			// a column between two neighbours in a row, a row between two in a column, each new
			// master halfway between them
			selectOnly(m.get(0, 0), m.get(1, 0));
			gui.insertColRowBetweenSelectedMasters();
			assertEquals(4, mesh.getMasters().width());
			// The new column 1 lies halfway between x = 0 and 1, at x = 0.5; its row 2 is the one
			// checked.
			assertEquals(0.5, mesh.getMasters().get(1, 2).getTangent().point.x, 1e-6);
			selectOnly(mesh.getMasters().get(0, 0), mesh.getMasters().get(0, 1));
			gui.insertColRowBetweenSelectedMasters();
			assertEquals(4, mesh.getMasters().height());
			// The new row 1 lies at y = 0.5, and 4 x 4 = 16 needles now exist between the selected
			// and normal sets.
			assertEquals(0.5, mesh.getMasters().get(3, 1).getTangent().point.y, 1e-6);
			assertEquals(16, count(gui.getSelected(), J3DNeedle.class) + count(gui.getNormal(), J3DNeedle.class));
			// two masters in one row remove that row, two in one column that column, with their
			// masters
			selectOnly(mesh.getMasters().get(0, 1), mesh.getMasters().get(2, 1));
			// Masters (0, 1) and (2, 1) share row 1, the inserted one. Masters (1, 0) and (1, 2)
			// share column 1, also inserted.
			gui.removeColumnOrRowOfSelectedMasters();
			selectOnly(mesh.getMasters().get(1, 0), mesh.getMasters().get(1, 2));
			gui.removeColumnOrRowOfSelectedMasters();
			assertEquals(3, mesh.getMasters().width());
			assertEquals(3, mesh.getMasters().height());
			// Back to 3 x 3 with 9 needles. The last row still lies at y = 2, so the inserted row
			// was the one removed.
			assertEquals(2.0, mesh.getMasters().get(2, 2).getTangent().point.y, 1e-9);
			assertEquals(9, count(gui.getSelected(), J3DNeedle.class) + count(gui.getNormal(), J3DNeedle.class));

			// the same for points
			J3DPointMesh pointMesh = points(2, 2);
			selectOnly(pointMesh.getMasters().get(0, 1), pointMesh.getMasters().get(1, 1));
			gui.insertColRowBetweenSelectedMasters();
			assertEquals(3, pointMesh.getMasters().width());
			// Between (0, 1) and (1, 1) the new master is (0.5, 1, 0) in column 1, making the mesh
			// 3 wide.
			assertEquals(0, pointMesh.getMasters().get(1, 1).getPosition().dist(new Position(0.5, 1, 0)), 1e-9);
			selectOnly(pointMesh.getMasters().get(1, 0), pointMesh.getMasters().get(1, 1));
			// Masters (1, 0) and (1, 1) share column 1, the inserted one, which leaves 2 x 2 = 4
			// points.
			gui.removeColumnOrRowOfSelectedMasters();
			assertEquals(2, pointMesh.getMasters().width());
			assertEquals(4, count(gui.getNormal(), J3DPoint.class) + count(gui.getSelected(), J3DPoint.class));
			return null;
		});
	}

	@Test
	public void meltUnifiesNeighboursWithinTheMeltingRadiusAndIsUndone() throws Exception
	{
		// two 2 x 2 needle meshes side by side, whose edges at x = 1 coincide
		J3DNeedleMesh[] meshes = call(() -> {
			gui.clear();
			return new J3DNeedleMesh[] {needles(0, 2, 2), needles(1, 2, 2)};
		});
		// Java 3D takes in new objects for picking a moment later
		J3DNeedle corner = meshes[0].getMasters().get(1, 1);
		GuiTestSupport.waitFor(display, () -> {
			try
			{
				// getNeighbors may throw while the meshes are still being taken in, so a
				// RuntimeException counts as not ready; the wait lasts up to 10 seconds.
				return corner.getNeighbors(0.01, J3DNeedle.class).contains(meshes[1].getMasters().get(0, 1));
			}
			catch(RuntimeException e)
			{
				return false;
			}
		}, 10000);
		call(() -> {
			// The two meshes have 2 coinciding pairs along x = 1, so 8 needles become 6. Both
			// meshes then hold the same object at the joint.
			gui.meltSelected();
			assertEquals(6, count(gui.getSelected(), J3DNeedle.class));
			assertSame(meshes[0].getMasters().get(1, 1), meshes[1].getMasters().get(0, 1));
			// Undo splits the pairs into 8 separate needles again, and redo repeats the merge.
			gui.undo();
			assertEquals(8, count(gui.getSelected(), J3DNeedle.class));
			assertFalse(meshes[0].getMasters().get(1, 1) == meshes[1].getMasters().get(0, 1));
			gui.redo();
			assertEquals(6, count(gui.getSelected(), J3DNeedle.class));
			assertSame(meshes[0].getMasters().get(1, 1), meshes[1].getMasters().get(0, 1));
			return null;
		});
	}

	@Test
	public void historyUndoesAndRedoesStepsAndANewStepEndsTheRedo()
	{
		call(() -> {
			gui.clear();
			// This needle starts at (1, 1, 0), since the grid begins at x0 = 1.
			J3DNeedle needle = needles(1, 2, 2).getMasters().get(0, 1);
			gui.transformSelected(Transformation.X_MIRRORING);
			gui.transformSelected(Transformation.Z_MIRRORING);
			gui.undo();
			gui.undo();
			// Two undos bring x back to 1; redo reapplies only the X mirroring, to x = -1.
			assertEquals(1.0, needle.getTangent().point.x, 1e-9);
			gui.redo();
			assertEquals(-1.0, needle.getTangent().point.x, 1e-9);
			gui.undo();
			// a new step after undoing leaves nothing to redo
			gui.transformSelected(Transformation.Y_MIRRORING);
			gui.redo();
			// The redo found nothing: x stays 1, and the Y mirroring moved y from 1 to -1.
			assertEquals(1.0, needle.getTangent().point.x, 1e-9);
			assertEquals(-1.0, needle.getTangent().point.y, 1e-9);
			// and undoing the creation takes the mesh away
			gui.undo();
			gui.undo();
			// The first undo takes back the Y mirroring, the second the mesh itself.
			assertEquals(0, count(gui.getSelected(), J3DNeedle.class) + count(gui.getNormal(), J3DNeedle.class));
			return null;
		});
	}

	@Test
	public void pasteKeepsTheHolesOfACopiedMesh()
	{
		call(() -> {
			gui.clear();
			J3DNeedleMesh mesh = needles(0, 2, 2);
			// The deselected master (1, 1) becomes a hole in the copy, so the pasted mesh has null
			// there and 3 selected needles.
			gui.deselect(mesh.getMasters().get(1, 1));
			gui.copy();
			gui.paste();
			J3DNeedleMesh pasted = (J3DNeedleMesh) gui.getSelected().stream()
					.filter(o -> o instanceof J3DNeedleMesh).findFirst().get();
			assertTrue(pasted != mesh && pasted.getMasters().get(1, 1) == null);
			assertEquals(3, count(gui.getSelected(), J3DNeedle.class));
			return null;
		});
	}

	@Test
	public void aLoadedWorldBoxTextureIsShownAndSavedAgain() throws Exception
	{
		File dir = Files.createTempDirectory("editor").toFile();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "front.png"));
		File scene = new File(dir, "box.xml");
		// The texture is tagged _FRONT, lies on the plane with normal (0, 0, -1), and names
		// front.png, which is written next to the scene.
		Files.write(scene.toPath(), ("<Scene><Tags><Tag id='f'>_FRONT</Tag></Tags><Tangents/><Textures>"
				+ "<Texture id='t' enabled='true'><TagRef ref='f'/><Plane d='0'><Normal x='0' y='0' z='-1'/></Plane>"
				+ "<File>front.png</File></Texture></Textures></Scene>").getBytes());
		call(() -> {
			gui.clear();
			gui.loadFile(scene, false);
			// Loading the front texture puts frontBackRectangle into the widget tree; saving over
			// the same file must write the texture's name back.
			assertTrue(gui.frontBackRectangle.getParent() != null);
			gui.saveFile(scene);
			return null;
		});
		assertTrue(new String(Files.readAllBytes(scene.toPath())).contains("front.png"));
	}

	@Test
	public void clickSelectsAndCtrlClickTogglesOnTheCanvas() throws Exception
	{
		J3DCanvas canvas = gui.getCanvas();
		call(() -> {
			gui.clear();
			points(2, 2);
			gui.clearSelection();
			return null;
		});
		// a click on the pixel of the point at the origin, as the view stands now
		Callable<MouseEvent> click = () -> {
			Point3d origin = new Point3d();
			// The origin goes through the scene transform, then to the image plate, then to a
			// pixel, so the click follows the view as it currently stands.
			canvas.getScene().transformScene(origin);
			Transform3D toPlate = new Transform3D();
			canvas.getVworldToImagePlate(toPlate);
			toPlate.transform(origin);
			Point2d p = new Point2d();
			canvas.getPixelLocationFromImagePlate(origin, p);
			// A single button-1 click without modifiers at the rounded pixel.
			return new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, (int) Math.round(p.x),
					(int) Math.round(p.y), 1, false, MouseEvent.BUTTON1);
		};
		// A plain click selects just that one point.
		clickUntil(click, 1);
		// Ctrl pressed through the canvas's key listeners switches on add mode; the test waits for
		// it on the display thread.
		awt(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_CONTROL,
				KeyEvent.CHAR_UNDEFINED));
		GuiTestSupport.waitFor(display, () -> gui.selectionAddMode, 5000);
		// In add mode the same click toggles the point off again, down to 0 selected.
		clickUntil(click, 0);
		awt(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
		// Releasing Ctrl ends add mode; the flag is read from the test thread after invokeAndWait
		// has returned.
		assertFalse(gui.selectionAddMode);
	}
}
