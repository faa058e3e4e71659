package e3d.gui;
import e3d.bezier.Needle;
import e3d.bezier.NeedleMesh;
import e3d.bezier.NeedleMeshes;
import e3d.bezier.PointMesh;
import e3d.bezier.PointMeshes;
import e3d.bezier.Position;
import e3d.bezier.Surfaces;
import e3d.euclidean.E3DVector;
import e3d.gui.groups.FileGroup;
import e3d.gui.utils.E3DFileDialog;
import e3d.gui.utils.E3DHelp;
import e3d.io.obj.WavefrontMeshExporter;
import e3d.io.xml.XMLMeshObjects;
import e3d.io.xml.XMLMeshParser;
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DNeedleMesh;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DPointMesh;
import e3d.j3d.objects.J3DRectangle;
import e3d.j3d.util.J3DTextureUtils;
import e3d.texture.TexturePlane;
import e3d.texture.TexturePlanes;
import e3d.utils.ArrayFactory;
import e3d.utils.ArrayUtils;
import e3d.utils.Tagger;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.Matrix2D;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.jdom2.DataConversionException;
import org.jdom2.JDOMException;

/**
 * The editor for 3D Bezier scenes.
 */
public class J3DEditorGUI extends E3DGUI {

  /**
   * The view directions.
   */
  protected enum ViewDirection {
    FRONT,
    BACK,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
  }
  
  /**
   * Present scene file.
   */
  protected File sceneFile = null;
  
  /**
   * The interactive 3D canvas.
   */
  protected final J3DCanvas canvas;
  
  /**
   * The editing history.
   */
  protected final J3DHistory history;

  /**
   * The front/back, left/right and top/bottom sides.
   */
  protected final J3DRectangle frontBackRectangle, leftRightRectangle, topBottomRectangle;

  /**
   * The texture files.
   */
  protected final FileGroup textureFiles;
  
  /**
   * The copied objects.
   */
  protected final XMLMeshObjects copied = new XMLMeshObjects(new NeedleMeshes(), new PointMeshes(),
    new Surfaces(), new TexturePlanes(), new Tagger<Object>());

  /**
   * The tags of the objects.
   */
  protected final Tagger<J3DInstance> tagger = new Tagger<J3DInstance>();

  /**
   * Clear the scene.
   */
  public void clear() {
    // Iterates over a copy, since objects are removed from the scene inside the loop.
    for (J3DInstance object : new Vector<J3DInstance>(getNormal())) {
      // Only needles, points and their meshes are removed. The three side rectangles stay in the
      // scene.
      if (object instanceof J3DNeedle || object instanceof J3DPoint || object instanceof J3DPointMesh || object instanceof J3DNeedleMesh)
        canvas.getScene().removeObject(object);
    }
    canvas.getSelection().removeAllObjects();
    canvas.getSelection().getAnchor().setTransform(new Transform3D());
    canvas.getHidden().removeAllObjects();
    tagger.clear();
    // The side tags are added again right after clearing, so they are present even in an empty
    // scene.
    tagger.addTags(TexturePlane.SIDETAGS);
    updateTagLists();
    setViewDirection(ViewDirection.FRONT);
    history.clear();
    // The history restarts with the scene, selection and hidden set as its parts, and next()
    // records the empty scene as the first step.
    history.add(canvas.getScene());
    history.add(canvas.getSelection());
    history.add(canvas.getHidden());
    history.next();
  }

  /**
   * Get the JPEG image quality we should force per default.
   * 
   * @return The image quality between 0 (worst quality) and
   * 1.0 (best quality).
   */
  @Override
  public float getJPGQuality() {
    return 0.9f;
  }

  /**
   * Test, whether this program should be started
   * automatically or with the green button.
   * 
   * @return {@code true}, if the code should start without waiting
   * for the green button, {@code false} otherwise.
   */
  @Override
  public boolean isStartable() {
    // The editor waits for the green button.
    return false;
  }
  
  /**
   * Test, if we have an edit menu.
   * 
   * @return {@code true}, if we have an edit menu.
   */
  @Override
  public boolean hasEditMenu() {
    return true;
  }
  
  /**
   * Test, if we have a view menu.
   * 
   * @return {@code true}, if we have a view menu.
   */
  @Override
  public boolean hasViewMenu() {
    return true;
  }
  
  /**
   * Test, if we have an options menu.
   * 
   * @return {@code true}, if we have an options menu.
   */
  @Override
  public boolean hasOptionsMenu() {
    return false;
  }
  
  /**
   * Set the automatic restart flag.
   * 
   * @param auto {@code true}, if the option should be set.
   */
  @Override
  public void setAutomaticRestart(boolean auto) {
  }
  
  /**
   * Test, if we have a loadfile or load url item.
   * 
   * @return {@code true}, if we have a load item.
   */
  @Override
  public boolean hasLoadItem() {
    return true;
  }
  
  /**
   * Load a file.
   */
  @Override
  public void load() {
    load(false);
  }
  
  /**
   * Load a file.
   * 
   * @param merge {@code true}, if the loaded geometry should be
   * merged to existing objects, {@code false} otherwise.
   */
  public void load(boolean merge) {
    E3DFileDialog dialog = new E3DFileDialog(shell, "Load File", 
      SWT.OPEN, new File[] { sceneFile }, new String[] { "XML Files", 
      "All Files" }, new String[] { "*.xml;*.XML", "*.*" });
    File[] files = dialog.open();
    if (files != null) {
      sceneFile = files[0];
      synchronized (canvas) {
        // The lock is held across both clearing and loading.
        J3DCanvas.Lock lock = canvas.lock();      
        try {
          if (!merge)
            clear();
          // merge is passed on as select, so merged objects arrive selected, while a fresh load
          // leaves them unselected.
          loadFile(files[0], merge);
        }
        catch (Exception exception) {
          MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          msgBox.setText("Load Error");
          // Falls back to the class name when the exception carries no message.
          msgBox.setMessage(exception.getMessage() == null ? 
            exception.getClass().getName() : exception.getMessage());
          msgBox.open();
          exception.printStackTrace();
        }
        finally {
          // Runs even after a failed load, so whatever was created before the error is recorded as
          // one history step.
          history.next();
          canvas.unlock(lock);
        }
      }
    }
  }
  
  /**
   * Load a file directly (without GUI).
   * 
   * @param file A file.
   * @param select {@code true}, if the loaded objects should
   * be selected, {@code false} otherwise.
   * @throws JDOMException If we could not parse an XML file
   * correctly.
   * @throws IOException If we could not load the file.
   * @throws DataConversionException If our XML configuration
   * files are corrupt.
   */
  public void loadFile(File file, boolean select) throws IOException, DataConversionException, JDOMException {
    // Rejected by name before any parsing.
    if (file.getName().endsWith(".dmp"))
      throw new UnsupportedOperationException("Sorry \"dump-files\" are not supported anymore.");
    XMLMeshParser parser = new XMLMeshParser();
    // Relative paths inside the XML resolve against the loaded file's own directory.
    parser.setBaseDirectory(file.getParentFile());
    XMLMeshObjects objects = parser.readXML(file);
    NeedleMeshes needleMeshes = objects.getNeedleMeshes();
    PointMeshes pointMeshes = objects.getPointMeshes();
    TexturePlanes texturePlanes = objects.getTexturePlanes();
    // This local shadows the field, so the tags read below come from the file, not from the
    // scene's tagger.
    Tagger<Object> tagger = objects.getTagger();
    Map<Needle, J3DNeedle> tangent2needle = new HashMap<>();
    for (NeedleMesh mesh : needleMeshes) {
      Matrix2D<J3DNeedle> needles = new Matrix2D<>(mesh.width(), mesh.height(), ArrayFactory.J3DNEEDLE, null);
      for (int y = 0 ; y < mesh.height() ; y++)
        for (int x = 0 ; x < mesh.width() ; x++) {
          Needle tangent = mesh.get(x, y);
          if (tangent != null) {
            // A needle shared by several meshes in the file becomes one J3DNeedle, so moving it
            // moves every mesh that uses it. The map is keyed by the parsed needle, not by its
            // transformed clone.
            J3DNeedle needle = tangent2needle.get(tangent);
            if (needle == null) {
              Needle transformedTangent = tangent.clone();
              // Files store y and z with the opposite sign to the scene. Both are negated here and
              // negated again in saveFile, so a file point (1, 2, 3) appears at (1, -2, -3) in the
              // scene.
              transformedTangent.point.y *= -1;
              transformedTangent.point.z *= -1;
              transformedTangent.normal.y *= -1;
              transformedTangent.normal.z *= -1;
              Set<String> tags = objects.getTagger().getTags(tangent);
              needle = createNeedle(transformedTangent, tags, select);
              tangent2needle.put(tangent, needle);
            }
            needles.set(x, y, needle);
          }
        }
      Set<String> tags = tagger.getTags(mesh);
      // File colours use 0 to 255 per channel, e.g. red 255 becomes 1.0f.
      Color3f color = new Color3f(mesh.getColor().getRed() / 255.0f, 
        mesh.getColor().getGreen() / 255.0f, mesh.getColor().getBlue() / 255.0f);
      createNeedleMesh(needles, color, mesh.getMaterial(), mesh.getTexture(), mesh.getRoundness(), tags, select);
    }
    Map<Position, J3DPoint> position2point = new HashMap<>();
    for (PointMesh mesh : pointMeshes) {
      Matrix2D<J3DPoint> points = new Matrix2D<>(mesh.width(), mesh.height(), ArrayFactory.J3DPOINT, null);
      for (int y = 0 ; y < mesh.height() ; y++)
        for (int x = 0 ; x < mesh.width() ; x++) {
          Position position = mesh.get(x, y);
          if (position != null) {
            // Shared positions become one J3DPoint in the same way as needles above.
            J3DPoint point = position2point.get(position);
            if (point == null) {
              Position transformedPosition = position.clone();
              transformedPosition.y *= -1;
              transformedPosition.z *= -1;
              Set<String> tags = objects.getTagger().getTags(position);
              point = createPoint(transformedPosition, tags, select);
              position2point.put(position, point);
            }
            points.set(x, y, point);
          }
        }
      Set<String> tags = tagger.getTags(mesh);
      Color3f color = new Color3f(mesh.getColor().getRed() / 255.0f, 
        mesh.getColor().getGreen() / 255.0f, mesh.getColor().getBlue() / 255.0f);
      createPointMesh(points, color, mesh.getMaterial(), mesh.getTexture(), mesh.getRoundness(), tags, select);
    }
    // Tag lists are refreshed once, after all meshes and their tags exist.
    updateTagLists();
    for (TexturePlane texturePlane : texturePlanes) {
      // Only BACK and RIGHT set the third flag, and only TOP clears the fourth.
      Texture2D texture = J3DTextureUtils.
        createTexture2D(texturePlane.getFile(), texturePlane.isEnabled(),
        texturePlane.getTag().equals("_BACK") || texturePlane.getTag().equals("_RIGHT"),
        !texturePlane.getTag().equals("_TOP"), true);
      // The textureFiles slot for each side (FRONT 0, LEFT 1, TOP 2, BACK 3, RIGHT 4, BOTTOM 5)
      // matches the order in which saveFile reads them back.
      if (texturePlane.getTag().equals("_FRONT")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 0);
        setTexture(texture, frontBackRectangle, 0, "_FRONT", 2);
      }
      else if (texturePlane.getTag().equals("_LEFT")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 1);
        setTexture(texture, leftRightRectangle, 2, "_LEFT", 2);
      }
      else if (texturePlane.getTag().equals("_TOP")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 2);
        setTexture(texture, topBottomRectangle, 1, "_TOP", 1);
      }
      else if (texturePlane.getTag().equals("_BACK")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 3);
        setTexture(texture, frontBackRectangle, 3, "_BACK", 1);
      }
      else if (texturePlane.getTag().equals("_RIGHT")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 4);
        setTexture(texture, leftRightRectangle, 5, "_RIGHT", 1);
      }
      else if (texturePlane.getTag().equals("_BOTTOM")) {
        textureFiles.setFiles(new File[] { texturePlane.getFile() },
          texturePlane.isEnabled(), 5);
        setTexture(texture, topBottomRectangle, 4, "_BOTTOM", 2);
      }
    }
    enableTextures();
  }
    
  /**
   * Save the scene to a file chosen by the user.
   */
  @Override
  public void save() {
    E3DFileDialog dialog = new E3DFileDialog(shell, "Save Bezier File", 
      SWT.SAVE, new File[] { sceneFile }, 
      new String[] { "XML Files", "OBJ Files", "All Files" }, 
      new String[] { "*.xml;*.XML", "*.obj;*.OBJ", "*.*" });
    File[] files = dialog.open();
    if (files != null) {
      sceneFile = files[0];
      try {
        saveFile(files[0]);
      }
      catch (Exception exception) {
        MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        msgBox.setText("Save Error");
        msgBox.setMessage(exception.getMessage() == null ? "<unkown>" : exception.getMessage());
        msgBox.open();
        exception.printStackTrace();
      }
    }
  }

  /**
   * Save the file.
   * 
   * @param file The target file.
   * @throws IOException If we could not save the scene.
   */
  public void saveFile(File file) throws IOException {
    NeedleMeshes needleMeshes = new NeedleMeshes();
    PointMeshes pointMeshes = new PointMeshes();
    // No surfaces are ever added, so this stays empty.
    Surfaces surfaces = new Surfaces();
    // One map serves all six passes below, so a needle used by several meshes, whether normal,
    // selected or hidden, is written once and is still shared when the file is loaded again.
    Map<Needle, Needle> original2formattedTangents = new HashMap<>();
    Map<Position, Position> original2formattedPositions = new HashMap<>();
    Tagger<Object> tagger = new Tagger<>();
    // Meshes are collected from normal, selected and hidden objects alike, so saving ignores
    // selection and visibility.
    for (J3DInstance object : getNormal())
      j3dNeedleMeshToNeedleMesh(object, original2formattedTangents, needleMeshes, tagger);
    for (J3DInstance object : getSelected())
      j3dNeedleMeshToNeedleMesh(object, original2formattedTangents, needleMeshes, tagger);
    for (J3DInstance object : getHidden())
      j3dNeedleMeshToNeedleMesh(object, original2formattedTangents, needleMeshes, tagger);
    for (J3DInstance object : getNormal())
      j3dPointMeshToPointMesh(object, original2formattedPositions, pointMeshes, tagger);
    for (J3DInstance object : getSelected())
      j3dPointMeshToPointMesh(object, original2formattedPositions, pointMeshes, tagger);
    for (J3DInstance object : getHidden())
      j3dPointMeshToPointMesh(object, original2formattedPositions, pointMeshes, tagger);
    // Indices 0 to 5 follow the textureFiles slots used in loadFile. Opposite sides share one
    // rectangle, so FRONT and BACK, LEFT and RIGHT, TOP and BOTTOM get the same plane. Every plane
    // is written as enabled.
    TexturePlanes texturePlanes = new TexturePlanes(6);
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(0), 0, null), "_FRONT", true));
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(1), 0, null), "_LEFT", true));
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(2), 0, null), "_TOP", true));
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(3), 0, null), "_BACK", true));
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(4), 0, null), "_RIGHT", true));
    texturePlanes.add(new TexturePlane(ArrayUtils.get(textureFiles.getLastFiles(5), 0, null), "_BOTTOM", true));
    texturePlanes.get(0).set(frontBackRectangle.getTangent().normal, frontBackRectangle.getTangent().point);
    texturePlanes.get(1).set(leftRightRectangle.getTangent().normal, leftRightRectangle.getTangent().point);
    texturePlanes.get(2).set(topBottomRectangle.getTangent().normal, topBottomRectangle.getTangent().point);
    texturePlanes.get(3).set(frontBackRectangle.getTangent().normal, frontBackRectangle.getTangent().point);
    texturePlanes.get(4).set(leftRightRectangle.getTangent().normal, leftRightRectangle.getTangent().point);
    texturePlanes.get(5).set(topBottomRectangle.getTangent().normal, topBottomRectangle.getTangent().point);
    if (file.getName().endsWith(".dmp"))
      throw new UnsupportedOperationException("Sorry \"dump-files\" are not supported anymore.");
    // The check is case-sensitive. Every other name is written as XML.
    if (file.getName().endsWith(".obj")) {
      WavefrontMeshExporter exporter = new WavefrontMeshExporter();
      exporter.export(new XMLMeshObjects(needleMeshes, pointMeshes, surfaces, texturePlanes, tagger), file);
    }
    else {
      XMLMeshParser parser = new XMLMeshParser();
      parser.setBaseDirectory(file.getParentFile());
      parser.writeXML(new XMLMeshObjects(needleMeshes, pointMeshes, surfaces, texturePlanes, tagger), file);
    }
  }
  
  /**
   * Convert a Java 3D needle mesh into a needle mesh.
   */
  private void j3dNeedleMeshToNeedleMesh(J3DInstance object, 
    Map<Needle, Needle> original2formatted, NeedleMeshes meshes, 
    Tagger<Object> tagger) {
    // Other object types are ignored, so callers can pass every scene object.
    if (object instanceof J3DNeedleMesh) {
      J3DNeedleMesh j3dNeedleMesh = (J3DNeedleMesh)object;
      // Channels from 0.0 to 1.0 are scaled to 0 to 255 and truncated, not rounded, e.g. 0.5f
      // gives 127.
      E3DColor color = new E3DColor((int)(j3dNeedleMesh.getColor().x * 255), 
        (int)(j3dNeedleMesh.getColor().y * 255), (int)(j3dNeedleMesh.getColor().z * 255));
      Matrix2D<J3DNeedle> needles = j3dNeedleMesh.getMasters();
      NeedleMesh mesh = new NeedleMesh(needles.width(), needles.height());
      for (int y = 0 ; y < needles.height() ; y++)
        for (int x = 0 ; x < needles.width() ; x++) {
          J3DNeedle needle = needles.get(x, y);
          if (needle != null) {
            Needle tangent = needle.getTangent();
            Needle formatted = original2formatted.get(needle.getTangent());
            if (formatted == null) {
              formatted = new Needle(new Position(tangent.point.x, -tangent.point.y, -tangent.point.z), 
                new E3DVector(tangent.normal.x, -tangent.normal.y, -tangent.normal.z));
              original2formatted.put(needle.getTangent(), formatted);
            }
            mesh.set(x, y, formatted);
          }
        }
      mesh.setColor(color);
      mesh.setRoundness(j3dNeedleMesh.getRoundness());
      mesh.setTexture(j3dNeedleMesh.getIndividualTexture());
      mesh.setMaterial(j3dNeedleMesh.getMaterial());
      meshes.add(mesh);
      tagger.addTags(mesh, this.tagger.getTags(j3dNeedleMesh));
    }
  }
  
  /**
   * Convert a Java 3D point mesh into a point mesh.
   */
  private void j3dPointMeshToPointMesh(J3DInstance object, 
    Map<Position, Position> original2formatted, PointMeshes meshes, 
    Tagger<Object> tagger) {
    if (object instanceof J3DPointMesh) {
      J3DPointMesh j3dPointMesh = (J3DPointMesh)object;
      E3DColor color = new E3DColor((int)(j3dPointMesh.getColor().x * 255), 
        (int)(j3dPointMesh.getColor().y * 255), (int)(j3dPointMesh.getColor().z * 255));
      Matrix2D<J3DPoint> points = j3dPointMesh.getMasters();
      PointMesh mesh = new PointMesh(points.width(), points.height());
      for (int y = 0 ; y < points.height() ; y++)
        for (int x = 0 ; x < points.width() ; x++) {
          J3DPoint point = points.get(x, y);
          if (point != null) {
            Position position = point.getPosition();
            Position formatted = original2formatted.get(point.getPosition());
            if (formatted == null) {
              formatted = new Position(position.x, -position.y, -position.z);
              original2formatted.put(point.getPosition(), formatted);
            }
            mesh.set(x, y, formatted);
          }
        }
      mesh.setColor(color);
      mesh.setRoundness(j3dPointMesh.getRoundness());
      mesh.setTexture(j3dPointMesh.getIndividualTexture());
      mesh.setMaterial(j3dPointMesh.getMaterial());
      meshes.add(mesh);
      tagger.addTags(mesh, this.tagger.getTags(j3dPointMesh));
    }
  }
  
  /**
   * Start a background task, which only resets the busy state.
   */
  @Override
  public void start() {
    // Only one task runs at a time. A running one is reported instead of starting another.
    if (future != null)
      showBusyMessage();
    else {
      Runnable task = new Runnable() {
        @Override
        public void run() {
          coolBar.setBusyFromOtherThread(false);
          synchronized (sync) {
            future = null;
          }
        }
      };
      // Set before the task is submitted, so the task's reset to false cannot be overtaken by this
      // call.
      coolBar.setBusy(true);
      synchronized (sync) {
        // The submit happens inside the block the task also locks, so the task's reset of future
        // cannot run before this assignment. A reset that came first would leave a stale future,
        // and every later start would only show the busy message.
        future = executorService.submit(task);
      }
    }
  }
  
  /**
   * Display help.
   */
  @Override
  public void help() {
    new E3DHelp(display, "3D Bezier Editor (V3.5)", "help/bezier-editor/index", this);
  }
  
  /**
   * Open an about dialog.
   */
  @Override
  public void about() {
    about("3D Bezier Editor (V3.5)", "V3.5");
  }
  
  /**
   * Delete the selected objects.
   */
  @Override
  public void delete() {
    removeSelectedObjects();
  }

  /**
   * Copy the selected objects.
   */
  @Override
  public void copy() {
    // The copy buffer is emptied before refilling. Its texture planes stay empty.
    NeedleMeshes needleMeshes = copied.getNeedleMeshes();
    PointMeshes pointMeshes = copied.getPointMeshes();
    TexturePlanes texturePlanes = copied.getTexturePlanes();
    Tagger<Object> tagger = copied.getTagger();
    needleMeshes.clear();
    pointMeshes.clear();
    texturePlanes.clear();
    tagger.clear();
    // First copy selected needles
    Map<J3DNeedle, Needle> needle2tangent = new HashMap<>();
    for (J3DInstance sel : getSelected()) {
      if (sel instanceof J3DNeedle) {
        J3DNeedle j3dNeedle = (J3DNeedle)sel;
        // Unlike saveFile, no axes are negated, so copies keep scene coordinates.
        Needle tangent = j3dNeedle.getTangent().clone();
        needle2tangent.put(j3dNeedle, tangent);
      }
    }
    // Now copy selected needle meshes
    for (J3DInstance sel : getSelected()) {
      if (sel instanceof J3DNeedleMesh) {
        J3DNeedleMesh j3dMesh = (J3DNeedleMesh)sel;
        Matrix2D<J3DNeedle> masters = j3dMesh.getMasters();
        NeedleMesh mesh = new NeedleMesh(masters.width(), masters.height());
        mesh.setColor(new Color((int)(j3dMesh.getColor().x * 255), 
          (int)(j3dMesh.getColor().y * 255), (int)(j3dMesh.getColor().z * 255)));
        // The material is cloned only when present. The texture is set as returned.
        if (j3dMesh.getMaterial() != null)
          mesh.setMaterial(j3dMesh.getMaterial().clone());
        mesh.setTexture(j3dMesh.getIndividualTexture());
        for (int y = 0 ; y < mesh.height() ; y++)
          for (int x = 0 ; x < mesh.width() ; x++) {
            J3DNeedle needle = masters.get(x, y);
            // A master needle that was not selected maps to null and leaves that cell empty.
            mesh.set(x, y, needle2tangent.get(needle));
          }
        needleMeshes.add(mesh);
        tagger.addTags(mesh, this.tagger.getTags(sel));
      }
    }
    // Process points
    Map<J3DPoint, Position> point2position = new HashMap<>();
    for (J3DInstance sel : getSelected()) {
      if (sel instanceof J3DPoint) {
        J3DPoint j3dPoint = (J3DPoint)sel;
        Position position = j3dPoint.getPosition().clone();
        point2position.put(j3dPoint, position);
      }
    }
    // Now copy selected point meshes
    for (J3DInstance sel : getSelected()) {
      if (sel instanceof J3DPointMesh) {
        J3DPointMesh j3dMesh = (J3DPointMesh)sel;
        Matrix2D<J3DPoint> masters = j3dMesh.getMasters();
        PointMesh mesh = new PointMesh(masters.width(), masters.height());
        mesh.setColor(new Color((int)(j3dMesh.getColor().x * 255), 
          (int)(j3dMesh.getColor().y * 255), (int)(j3dMesh.getColor().z * 255)));
        if (j3dMesh.getMaterial() != null)
          mesh.setMaterial(j3dMesh.getMaterial().clone());
        mesh.setTexture(j3dMesh.getIndividualTexture());
        for (int y = 0 ; y < mesh.height() ; y++)
          for (int x = 0 ; x < mesh.width() ; x++) {
            J3DPoint point = masters.get(x, y);
            // A point that was not selected leaves that cell empty.
            mesh.set(x, y, point2position.get(point));
          }
        pointMeshes.add(mesh);
        tagger.addTags(mesh, this.tagger.getTags(sel));
      }
    }
  }
}
