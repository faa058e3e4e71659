/*
 * Builds a Java 3D applet scene with three objects that the mouse can move: a text label, a small
 * rotated colour cube and a flat square. Each create method returns a BranchGroup whose single
 * TransformGroup gets read, write and pick-report capabilities. The constructor then attaches the
 * rotate, translate and zoom pick behaviors to each branch before handing all three branches to
 * the SimpleUniverse. main hosts the applet in an 800 by 600 MainFrame window.
 */
package e3d.j3d.examples;

import com.sun.j3d.utils.applet.MainFrame;
import com.sun.j3d.utils.geometry.ColorCube;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.geometry.Stripifier;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.pickfast.behaviors.PickRotateBehavior;
import com.sun.j3d.utils.pickfast.behaviors.PickTranslateBehavior;
import com.sun.j3d.utils.pickfast.behaviors.PickZoomBehavior;
import com.sun.j3d.utils.pickfast.behaviors.PickingCallback;
import com.sun.j3d.utils.picking.PickTool;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.util.Enumeration;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

public class HelloWorld extends Applet {
  
  private static final long serialVersionUID = 1L;

  public HelloWorld() {
    setLayout(new BorderLayout());
    GraphicsConfiguration graphConfig =
        SimpleUniverse.getPreferredConfiguration();
    Canvas3D canvas3D = new Canvas3D(graphConfig);
    add("Center", canvas3D);

    SimpleUniverse universe = new SimpleUniverse(canvas3D);

    //create Text  
    BranchGroup text = createText();
    // Create cube
    BranchGroup cube = createCube();

    //ceate polygon
    BranchGroup poly = createPolygon();
    //enable picking behaviors
    enableTranslation(poly, canvas3D);

    // Behaviors are added while the branches are not yet live; after addBranchGraph, adding
    // children would need ALLOW_CHILDREN_EXTEND, which is never set here.
    enableTranslation(cube, canvas3D);

    enableTranslation(text, canvas3D);

    // Moves the viewer back along +Z so that objects near the origin, within about -1..1, fall
    // inside the view.
    universe.getViewingPlatform().setNominalViewingTransform();
    // Add cube and text into the universe
    universe.addBranchGraph(cube);
    universe.addBranchGraph(text);
    //add polygon
    universe.addBranchGraph(poly);
  }

  public BranchGroup createPolygon() {
    BranchGroup root = new BranchGroup();
    // Four x,y,z triples make one unit square centred at the origin in the z=0 plane, wound
    // counter-clockwise so its front face points toward the viewer.
    GeometryInfo geometryInfo = new GeometryInfo(GeometryInfo.QUAD_ARRAY);
    double[] coordinates = { -0.5, -0.5, 0.0, 0.5, -0.5, 0.0, 0.5, 0.5, 0.0,
        -0.5, 0.5, 0.0 };
    geometryInfo.setCoordinates(coordinates);

    NormalGenerator normalGenerator = new NormalGenerator();
    normalGenerator.generateNormals(geometryInfo);

    // The stripifier works on indexed data, so indices are rebuilt both before and after it packs
    // the triangles into strips.
    geometryInfo.recomputeIndices();
    Stripifier stripifier = new Stripifier();
    stripifier.stripify(geometryInfo);
    geometryInfo.recomputeIndices();

    Shape3D polygon = new Shape3D();

    Appearance appearance = new Appearance();

    // With CULL_BACK the square disappears when a pick rotation turns its back face to the viewer.
    PolygonAttributes polyAttr = new PolygonAttributes(
        PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f);

    appearance.setPolygonAttributes(polyAttr);

    // No Material is set, so this flat colour is used.
    ColoringAttributes coloringAttributes = new ColoringAttributes(0.1f, 1.0f,
        1.0f, ColoringAttributes.FASTEST);

    // RGB 0.1, 1, 1 is a cyan fill; FASTEST is only a shading-quality hint.
    appearance.setColoringAttributes(coloringAttributes);

    polygon.setAppearance(appearance);
    polygon.setGeometry(geometryInfo.getGeometryArray());

    // Starts with the identity transform, which the pick behaviors overwrite; this is why the
    // capabilities are enabled below.
    TransformGroup transform = new TransformGroup();
    root.addChild(transform);
    transform.addChild(polygon);

    enablePickingCapabilities(transform);

    return root;
  }

  public BranchGroup createCube() {
    BranchGroup root = new BranchGroup();
    // ColorCube(0.1) gives a cube with half-size 0.1, so each edge is 0.2 long and each face has
    // its own colour.
    ColorCube cube = new ColorCube(0.1);

    Transform3D rotationX = new Transform3D();
    Transform3D rotationY = new Transform3D();
    rotationX.rotX(Math.PI / 4.0d);
    rotationY.rotY(Math.PI / 5.0d);
    // Makes rotationX equal rotX(45°)·rotY(36°), so the 36° Y rotation acts on the cube first and
    // the 45° X rotation second.
    rotationX.mul(rotationY);
    TransformGroup transform = new TransformGroup(rotationX);

    enablePickingCapabilities(transform);
    root.addChild(transform);
    transform.addChild(cube);
    return root;
  }

  public BranchGroup createText() {
    BranchGroup root = new BranchGroup();
    Text2D text1 = new Text2D("Hello World", new Color3f(1, 1, 1), "Helvetica",
        18, Font.PLAIN);

    Transform3D trans = new Transform3D();
    // Offsets the label by (0.1, 0.4, 0.2) so that it sits above the small cube and slightly
    // nearer the viewer.
    trans.setTranslation(new Vector3d(0.1, 0.4, 0.2));
    TransformGroup translation = new TransformGroup(trans);
    enablePickingCapabilities(translation);

    root.addChild(translation);
    translation.addChild(text1);
    return root;
  }

  /**
   * Each behavior uses the branch as its pick root and changes whichever TransformGroup the mouse
   * picks under it. The default BoundingSphere, radius 1 at the origin, sets where the behaviors
   * are scheduled.
   */
  public void enableTranslation(BranchGroup branch, Canvas3D canvas3d) {
    BoundingSphere behaveBounds = new BoundingSphere();
    PickRotateBehavior pickRotate = new PickRotateBehavior(branch, canvas3d,
        behaveBounds);
    branch.addChild(pickRotate);
    PickTranslateBehavior pickTranslate = new PickTranslateBehavior(branch,
        canvas3d, behaveBounds);
    branch.addChild(pickTranslate);
    PickZoomBehavior pickZoom = new PickZoomBehavior(branch, canvas3d,
        behaveBounds);
    branch.addChild(pickZoom);
    // Registered only on the translate behavior, so it prints once for each translate change and
    // never for rotate or zoom changes.
    PickingCallback myCallback = new PickingCallback() {
      public void transformChanged(int type, TransformGroup tg) {
        System.out.println("pick");
      }
    };
    pickTranslate.setupCallback(myCallback);
  }

  /**
   * Read and write let the behaviors get and set the transform while the group is live; pick
   * reporting keeps the group in pick paths so that it can be found as the target.
   */
  public void enablePickingCapabilities(TransformGroup transformGroup) {
    transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    transformGroup.setCapability(Node.ENABLE_PICK_REPORTING);
  }

  /**
   * Walks the graph depth-first, making every node pickable. Groups recurse into their children,
   * and shapes get full-intersection capability on the node and on each geometry. The node must
   * not yet be live for these capability calls.
   */
  public void enablePicking(Node node) {

    node.setPickable(true);
    node.setCapability(Node.ENABLE_PICK_REPORTING);
    if (node instanceof Group) {
      Group group = (Group) node;
      Enumeration<?> children = group.getAllChildren();
      while (children.hasMoreElements())
        enablePicking((Node) children.nextElement());
    }
    if (node instanceof Shape3D) {
      Shape3D shape = (Shape3D) node;
      PickTool.setCapabilities(node, PickTool.INTERSECT_FULL);
      Enumeration<?> children = shape.getAllGeometries();
      while (children.hasMoreElements()) {
        Geometry geometry = (Geometry) children.nextElement();
        geometry.setCapability(Geometry.ALLOW_INTERSECT);
      }
    } else
      return;
  }

  public static void main(String args[]) {
    new MainFrame(new HelloWorld(), 800, 600);

  }

}
