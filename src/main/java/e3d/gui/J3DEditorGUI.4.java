package e3d.gui;
import e3d.bezier.Needle;
import e3d.bezier.NeedleMesh;
import e3d.bezier.NeedleMeshes;
import e3d.bezier.PointMesh;
import e3d.bezier.PointMeshes;
import e3d.bezier.Position;
import e3d.bezier.Surfaces;
import e3d.gui.groups.scales.SingleHorizontalScaleGroup;
import e3d.gui.groups.scales.special.MeltingRadiusScaleGroup;
import e3d.io.xml.XMLMeshObjects;
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.interfaces.J3DOrientedObject;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.objects.J3DLayerMesh;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DNeedleMesh;
import e3d.j3d.objects.J3DObject;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DPointMesh;
import e3d.j3d.objects.J3DSurface;
import e3d.j3d.objects.J3DVolume;
import e3d.texture.TexturePlanes;
import e3d.utils.ArrayFactory;
import e3d.utils.Tagger;
import e3d.visualization.util.Matrix2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Editor operations that run while holding the canvas monitor and its lock. Each command that
 * calls history.next() becomes one history step.
 */
public class J3DEditorGUI extends E3DGUI {

  protected final J3DCanvas canvas;
  protected final J3DHistory history;
  protected final MeltingRadiusScaleGroup meltingRadiusScale;
  protected final SingleHorizontalScaleGroup scalingScale;
  /**
   * The accumulated scale of the current selection. clearSelection() resets it to 1.
   */
  protected double currentScalingFactor = 1;
  /** temporary memory for copy and paste operations */
  protected final XMLMeshObjects copied = new XMLMeshObjects(new NeedleMeshes(), new PointMeshes(),
      new Surfaces(), new TexturePlanes(), new Tagger<Object>());
  
  /** associates tags to j3dobjects */
  protected final Tagger<J3DInstance> tagger = new Tagger<J3DInstance>();
  /** when set, selecting a master also selects the rest of its columns */
  protected boolean selectColumnMode = false;
  /** when set, selecting a master also selects the rest of its rows */
  protected boolean selectRowMode = false;
  
  @Override
  public void cut() {
    // The copy is taken before removal, so the copied objects still exist when they are read.
    copy();
    removeSelectedObjects();
  }

  @Override
  public void paste() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        clearSelection();

        // The local tagger below hides the field of the same name. Tags for pasted objects come
        // from the copied data.
        NeedleMeshes needleMeshes = copied.getNeedleMeshes();
        PointMeshes pointMeshes = copied.getPointMeshes();
        Tagger<Object> tagger = copied.getTagger();
        // pasted copies are placed slightly offset from the originals
        Map<Needle, J3DNeedle> tangent2needle = new HashMap<Needle, J3DNeedle>();
        for (NeedleMesh mesh : needleMeshes) {
          for (int y = 0; y < mesh.height(); y++)
            for (int x = 0; x < mesh.width(); x++) {
              Needle tangent = mesh.get(x, y);
              J3DNeedle needle = tangent2needle.get(tangent);
              if (needle == null) {
                Needle movedTangent = tangent.clone();
                movedTangent.point.x += 0.1;
                movedTangent.point.y += 0.1;
                movedTangent.point.z += 0.1;
                Set<String> tags = tagger.getTags(tangent);
                needle = createNeedle(movedTangent, tags, true);
                tangent2needle.put(tangent, needle);
              }
            }
        }
        // Meshes are built in a second pass, after every needle copy exists.
        for (NeedleMesh mesh : needleMeshes) {
          // Colour channels in 0..255 are scaled to 0..1, e.g. 255 -> 1.0 and 128 -> about 0.502.
          Color3f color = new Color3f(mesh.getColor().getRed() / 255f, mesh.getColor().getGreen() / 255f, mesh.getColor().getBlue() / 255f);
          Matrix2D<J3DNeedle> needles = new Matrix2D<J3DNeedle>(mesh.width(), mesh.height(), ArrayFactory.J3DNEEDLE, null);
          for (int y = 0; y < mesh.height(); y++)
            for (int x = 0; x < mesh.width(); x++)
              needles.set(x, y, tangent2needle.get(mesh.get(x, y)));
          Set<String> tags = tagger.getTags(mesh);
          createNeedleMesh(needles, color, mesh.getMaterial(), mesh.getTexture(), mesh.getRoundness(), tags, true);
        }
        Map<Position, J3DPoint> position2point = new HashMap<Position, J3DPoint>();
        for (PointMesh mesh : pointMeshes) {
          for (int y = 0; y < mesh.height(); y++)
            for (int x = 0; x < mesh.width(); x++) {
              Position position = mesh.get(x, y);
              J3DPoint point = position2point.get(position);
              // Empty (null) cells get no point. The lookup at the second pass then returns null,
              // so the pasted mesh keeps the same holes.
              if (point == null && position != null) {
                Position movedVector = position.clone();
                movedVector.x += 0.1;
                movedVector.y += 0.1;
                movedVector.z += 0.1;
                Set<String> tags = tagger.getTags(position);
                point = createPoint(movedVector, tags, true);
                position2point.put(position, point);
              }
            }
        }
        for (PointMesh mesh : pointMeshes) {
          Color3f color = new Color3f(mesh.getColor().getRed() / 255f, mesh.getColor().getGreen() / 255f, mesh.getColor().getBlue() / 255f);
          Matrix2D<J3DPoint> points = new Matrix2D<J3DPoint>(mesh.width(), mesh.height(), ArrayFactory.J3DPOINT, null);
          for (int y = 0; y < mesh.height(); y++)
            for (int x = 0; x < mesh.width(); x++)
              points.set(x, y, position2point.get(mesh.get(x, y)));
          Set<String> tags = tagger.getTags(mesh);
          createPointMesh(points, color, mesh.getMaterial(), mesh.getTexture(), mesh.getRoundness(), tags, true);
        }

        updateTagLists();
      } finally {
        // Runs even if pasting fails partway, so whatever was created still ends the history step.
        history.next();
        canvas.unlock(lock);
      }
    }
  }

  public void clearHidden() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // Iterates over a copy, so adding objects to the scene cannot disturb the loop over the
        // hidden collection.
        for (J3DInstance obj : new Vector<J3DInstance>(getHidden()))
          canvas.getScene().addObject(obj);
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void hide(J3DInstance object) {
    // Hidden objects are never left selected.
    if (object.isSelected())
      object.setSelected(false);
    canvas.getHidden().addObject(object);
  }

  public void hideSelected() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        for (J3DInstance obj : new Vector<J3DInstance>(getSelected())) {
          if (obj instanceof J3DMasterObject) {
            J3DMasterObject master = (J3DMasterObject) obj;
            // A master is hidden only when every dependent mesh is also selected or already
            // hidden, so a visible mesh never loses its control points. A master without
            // dependents is always hidden.
            if (isAllDependentObjectsSelectedOrHidden(master))
              hide(master);
          } else if (obj instanceof J3DSurface)
            hide(obj);
        }
        // Selected objects that were not hidden go back to the normal scene.
        clearSelection();
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void hideNormal() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        for (J3DInstance obj : new Vector<J3DInstance>(getNormal())) {
          if (obj instanceof J3DMasterObject) {
            J3DMasterObject master = (J3DMasterObject) obj;
            if (isAllDependentObjectsNormalOrHidden(master))
              hide(master);
          } else if (obj instanceof J3DSurface)
            hide(obj);
        }
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  /**
   * Returns true when the master has no dependents.
   */
  private boolean isAllDependentObjectsSelectedOrHidden(J3DMasterObject object) {
    for (J3DInstance slave : object.getDependencies().getSlaves())
      if (!canvas.getSelection().contains(slave) && !canvas.getHidden().contains(slave))
        return false;
    return true;
  }

  private boolean isAllDependentObjectsNormalOrHidden(J3DMasterObject object) {
    for (J3DInstance slave : object.getDependencies().getSlaves())
      if (!canvas.getScene().contains(slave) && !canvas.getHidden().contains(slave))
        return false;
    return true;
  }

  public void clearSelection() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // Each object is moved back into the scene before its selected flag is cleared.
        for (J3DInstance sel : new Vector<J3DInstance>(getSelected())) {
          canvas.getScene().addObject(sel);
          sel.setSelected(false);
        }
        // Resets the selection anchor to the identity transform, so the next selection starts
        // unscaled and unmoved.
        canvas.getSelection().getAnchor().setTransform(new Transform3D());
        currentScalingFactor = 1;
        // The widget is updated on the display thread. syncExec waits until this has run.
        display.syncExec(new Runnable() {
          @Override
          public void run() {
            scalingScale.setValue(0, 100.0);
          }

        });
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void selectAll() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        for (J3DInstance object : new Vector<J3DInstance>(getNormal()))
          select(object);
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void select(J3DInstance object) {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // In row or column mode, a master selects the matching masters in every mesh it belongs
        // to. A master with no dependent mesh selects nothing here.
        if ((selectColumnMode || selectRowMode) && object instanceof J3DMasterObject) {
          J3DMasterObject master = (J3DMasterObject) object;
          for (J3DSlaveObject slave : master.getDependencies().getSlaves()) {
            if (selectColumnMode)
              for (J3DMasterObject other : slave.getAllInColumnOf(master))
                selectThisObject(other);
            if (selectRowMode)
              for (J3DMasterObject other : slave.getAllInRowOf(master))
                selectThisObject(other);
          }
        } else if (object instanceof J3DPoint || object instanceof J3DNeedle || object instanceof J3DPointMesh || object instanceof J3DNeedleMesh || object instanceof J3DLayerMesh || object instanceof J3DVolume) {
          selectThisObject(object);
          // Selecting a mesh also selects all of its masters. Empty cells are skipped by
          // selectThisObject.
          if (object instanceof J3DSlaveObject) {
            Matrix2D<? extends J3DMasterObject> masters = ((J3DSlaveObject) object).getMasters();
            for (int y = 0; y < masters.height(); y++)
              for (int x = 0; x < masters.width(); x++) {
                selectThisObject(masters.get(x, y));
              }
          }
        }
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  /**
   * Ignores null and already selected objects, so history records only real changes.
   */
  private void selectThisObject(J3DInstance object) {
    if (object != null) {
      if (!object.isSelected()) {
        canvas.getSelection().addObject(object);
        object.setSelected(true);
        history.changed(object, J3DHistory.Part.SELECTION);
      }
    }
  }

  public void deselect(J3DInstance object) {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        canvas.getScene().addObject(object);
        object.setSelected(false);
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void removeSelectedObjects() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        Set<J3DInstance> all = new HashSet<J3DInstance>(getSelected());
        // Masters of any selected mesh are dropped from the set, so they are not removed one by
        // one here. Only the mesh's own removal call acts on them.
        Set<J3DInstance> reduced = new HashSet<J3DInstance>(all);
        for (J3DInstance object : all) {
          if (object instanceof J3DSlaveObject) {
            Matrix2D<?> masters = ((J3DSlaveObject) object).getMasters();
            for (int j = 0; j < masters.height(); j++) {
              for (int i = 0; i < masters.width(); i++)
                reduced.remove(masters.get(i, j));
            }
          }
        }
        // Instance types not listed here are left in place.
        for (J3DInstance object : reduced) {
          if (object instanceof J3DNeedle)
            removeNeedle((J3DNeedle) object);
          else if (object instanceof J3DPoint)
            removePoint((J3DPoint) object);
          else if (object instanceof J3DNeedleMesh)
            removeNeedleMesh((J3DNeedleMesh) object);
          else if (object instanceof J3DPointMesh)
            removePointMesh((J3DPointMesh) object);
          else if (object instanceof J3DLayerMesh)
            removeObject(object);
          else if (object instanceof J3DVolume)
            removeObject(object);
        }
      } finally {
        history.next();
        canvas.unlock(lock);
      }
    }
  }

  public void scaleSelected(double factor) {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        // A zero factor is ignored.
        if (factor != 0) {
          Set<J3DSlaveObject> slaves = new HashSet<J3DSlaveObject>();
          // With nothing selected, the operation applies to every normal object.
          for (J3DInstance object : (getSelected().isEmpty() ? getNormal() : getSelected())) {
            if (object instanceof J3DMasterObject) {
              J3DMasterObject master = (J3DMasterObject) object;
              master.scale(factor);
              slaves.addAll(master.getDependencies().getSlaves());
            }
          }
          // Each affected mesh is reshaped once, after all of its masters have been scaled. The
          // set removes duplicates.
          for (J3DSlaveObject slave : slaves)
            slave.reshape();
        }
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  public void transformSelected(J3DMasterObject.Transformation transformation) {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        Set<J3DSlaveObject> slaves = new HashSet<J3DSlaveObject>();
        for (J3DInstance object : (getSelected().isEmpty() ? getNormal() : getSelected())) {
          if (object instanceof J3DMasterObject) {
            J3DMasterObject master = (J3DMasterObject) object;
            master.transform(transformation);
            slaves.addAll(master.getDependencies().getSlaves());
            history.changed(master, J3DHistory.Part.TRANFORMATION);
          }
        }
        // Meshes are reshaped after all masters have moved, so each one is rebuilt once from final
        // positions.
        for (J3DSlaveObject slave : slaves) {
          slave.reshape();
          history.changed(slave, J3DHistory.Part.SHAPE);
        }
      } finally {
        history.next();
        canvas.unlock(lock);
      }
    }
  }

  public void orientateSelected(J3DOrientedObject.Orientation orientation) {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        for (J3DInstance object : (getSelected().isEmpty() ? getNormal() : getSelected())) {
          if (object instanceof J3DOrientedObject) {
            J3DOrientedObject orientedObject = (J3DOrientedObject) object;
            orientedObject.orientate(orientation);
            // The shape is rebuilt right after the new orientation is applied.
            orientedObject.reshape();
            history.changed(orientedObject, J3DHistory.Part.ORIENTATION);
          }
        }
      } finally {
        history.next();
        canvas.unlock(lock);
      }
    }
  }

  public void meltSelected() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        double maxDistance = meltingRadiusScale.getRadius();
        // With nothing selected, melting applies to every normal object.
        Collection<J3DInstance> selected = getSelected().isEmpty() ? getNormal() : getSelected();
        Set<J3DObject> removed = new HashSet<J3DObject>();
        // Iterates a copy because removeObject changes the source collection. The removed set
        // skips objects already merged into an earlier one.
        for (J3DInstance object : new Vector<J3DInstance>(selected)) {
          if (!removed.contains(object)) {
            if (object instanceof J3DNeedle) {
              J3DNeedle needle = (J3DNeedle) object;
              Set<J3DNeedle> needles = needle.getNeighbors(maxDistance, J3DNeedle.class);
              Set<J3DNeedleMesh> meshes = new HashSet<J3DNeedleMesh>();
              for (J3DNeedle other : needles)
                if (other.isSelected() == needle.isSelected()) {
                  for (J3DSlaveObject slave : other.getDependencies().getSlaves()) {
                    if (slave instanceof J3DNeedleMesh) {
                      J3DNeedleMesh mesh = (J3DNeedleMesh) slave;
                      // Every cell that referenced the neighbour now points to the surviving
                      // needle. The coordinate list is copied before cells are replaced.
                      for (Matrix2D.Coordinates coord : new Vector<Matrix2D.Coordinates>(mesh.getMeshCoordinates(other)))
                        mesh.replaceNeedle(coord.x, coord.y, needle);
                      meshes.add(mesh);
                    }
                  }
                  removeObject(other);
                  removed.add(other);
                }
              // The surviving needle becomes a master of each mesh it was put into.
              needle.getDependencies().addSlaves(meshes);
              history.changed(needle, J3DHistory.Part.DEPENDECIES);
              for (J3DNeedleMesh mesh : meshes) {
                mesh.reshape();
                history.changed(mesh, J3DHistory.Part.ORIENTATION);
              }
            } else if (object instanceof J3DPoint) {
              J3DPoint point = (J3DPoint) object;
              Set<J3DPoint> points = point.getNeighbors(maxDistance, J3DPoint.class);
              Set<J3DPointMesh> meshes = new HashSet<J3DPointMesh>();
              for (J3DPoint other : points)
                if (other.isSelected() == point.isSelected()) {
                  for (J3DSlaveObject slave : other.getDependencies().getSlaves()) {
                    if (slave instanceof J3DPointMesh) {
                      J3DPointMesh mesh = (J3DPointMesh) slave;
                      for (Matrix2D.Coordinates coord : new Vector<Matrix2D.Coordinates>(mesh.getMeshCoordinates(other)))
                        mesh.replacePoint(coord.x, coord.y, point);
                      meshes.add(mesh);
                    }
                  }
                  removeObject(other);
                  removed.add(other);
                }
              point.getDependencies().addSlaves(meshes);
              history.changed(point, J3DHistory.Part.DEPENDECIES);
              for (J3DPointMesh mesh : meshes) {
                mesh.reshape();
                history.changed(mesh, J3DHistory.Part.ORIENTATION);
              }
            }

          }
        }
      } finally {
        history.next();
        canvas.unlock(lock);
      }
    }
  }

  protected void insertColRowBetweenSelectedMasters() {
    synchronized (canvas) {
      J3DCanvas.Lock lock = canvas.lock();
      try {
        boolean done = false;
        List<J3DInstance> selected = getSelected();
        // Requires exactly two selected masters of the same kind, both needles or both points.
        if (selected.size() == 2 && (selected.get(0) instanceof J3DNeedle && selected.get(1) instanceof J3DNeedle || selected.get(0) instanceof J3DPoint && selected.get(1) instanceof J3DPoint)) {
          J3DMasterObject master1 = (J3DMasterObject) selected.get(0);
          J3DMasterObject master2 = (J3DMasterObject) selected.get(1);
          for (J3DSlaveObject slave : master1.getDependencies().getSlaves()) {
            List<Matrix2D.Coordinates> coords1 = slave.getMeshCoordinates(master1);
            List<Matrix2D.Coordinates> coords2 = slave.getMeshCoordinates(master2);
            if (coords1 != null && coords2 != null) {
              for (Matrix2D.Coordinates coord1 : coords1) {
                for (Matrix2D.Coordinates coord2 : coords2) {
                  // Vertically adjacent cells. For y = 3 and 4, (3 + 4) / 2 + 1 = 4, so the new
                  // row goes at index 4, between them, and the old row 4 shifts to 5.
                  if (coord1.x == coord2.x && Math.abs(coord1.y - coord2.y) == 1) {
                    if (slave instanceof J3DNeedleMesh)
                      insertRow((J3DNeedleMesh) slave, (coord1.y + coord2.y) / 2 + 1);
                    else if (slave instanceof J3DPointMesh)
                      insertRow((J3DPointMesh) slave, (coord1.y + coord2.y) / 2 + 1);
                    history.changed(slave, J3DHistory.Part.ORIENTATION);
                    done = true;
                  } else if (coord1.y == coord2.y && Math.abs(coord1.x - coord2.x) == 1) {
                    if (slave instanceof J3DNeedleMesh)
                      insertCol((J3DNeedleMesh) slave, (coord1.x + coord2.x) / 2 + 1);
                    else if (slave instanceof J3DPointMesh)
                      insertCol((J3DPointMesh) slave, (coord1.x + coord2.x) / 2 + 1);
                    history.changed(slave, J3DHistory.Part.ORIENTATION);
                    done = true;
                  }
                }
              }
            }
          }
        }
        // Shown when no shared mesh held the two masters in adjacent cells.
        if (!done) {
          MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          msgBox.setText("Cannot remove a row or column");
          msgBox.setMessage("Select exactly two neighboring points in the same row or column!");
          msgBox.open();
        }
        history.next();
      } finally {
        canvas.unlock(lock);
      }
    }
  }

  private void insertRow(J3DNeedleMesh mesh, int row) {
    // Works on a clone. The mesh itself changes only in the final restore call.
    Matrix2D<J3DNeedle> masters = mesh.getMasters().clone();
    // After insertion the new row sits at row, with the old neighbours at row - 1 and row + 1. The
    // caller's index keeps both inside the matrix.
    masters.insertRow(row, null);
    for (int x = 0; x < masters.width(); x++) {
      J3DNeedle master1 = masters.get(x, row - 1);
      J3DNeedle master2 = masters.get(x, row + 1);
      // If one side is empty the other is reused. If both are empty the cell stays null.
      if (master1 == null)
        masters.set(x, row, master2);
      else if (master2 == null)
        masters.set(x, row, master1);
      else if (master1 == master2)
        masters.set(x, row, master1);
      else {
        // A new needle between the two, blended using the mesh's roundness, and registered as a
        // master of this mesh.
        Needle tangent = mean(master1.getTangent(), master2.getTangent(), mesh.getRoundness());
        J3DNeedle needle = createNeedle(tangent, null, true);
        needle.getDependencies().addSlave(mesh);
        masters.set(x, row, needle);
      }
    }
    mesh.restore(masters.width(), masters.height(), masters.toArray());
  }
}
