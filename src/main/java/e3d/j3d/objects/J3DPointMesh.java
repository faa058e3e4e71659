/*
 * Shows a grid of control points as one Java 3D surface, or as a line shape when the grid has a
 * single row or column. The constructor builds the scene chain (this group, then anchor, then a
 * sides branch, then shape). It also fills two indexes that must stay in step: mesh holds the
 * position of each occupied cell, and point2meshCoords maps each point to every cell it fills.
 * orientate, restore, removePoint and replacePoint edit both indexes, but geometry is regenerated
 * only by reshapeAll, which is reached through recreate, reshape, restore and a live setGroup.
 */
package e3d.j3d.objects;

import e3d.bezier.Position;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.interfaces.J3DOrientedObject;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.util.J3DEventListener;
import e3d.texture.E3DTextureFile;
import e3d.utils.ArrayFactory;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;
import e3d.visualization.util.Matrix2D.Coordinates;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;

public class J3DPointMesh extends J3DSurface implements J3DOrientedObject, J3DSlaveObject {

	/**
	 * Tuning values read by createSides (polygon and shade mode) and createGeometry (line and
	 * crease values); changing a field later only shows after the next recreate or geometry
	 * rebuild.
	 */
	public static class Parameters {
		public int polygonMode = PolygonAttributes.POLYGON_FILL;
		public int shadeModel = ColoringAttributes.FASTEST;
		/**
		 * lineRadialPoints and lineRadius are used only for grids with a single row or column;
		 * creaseAngle (π/3, i.e. 60°) is passed to both geometry paths.
		 */
		public int lineRadialPoints = 9;
		public double lineRadius = 0.001;
		public double creaseAngle = Math.PI / 3;
	}

	public static Parameters getDefaultParameters() {
		return new Parameters();
	}

	/**
	 * Fixed parent of the sides branch; the two children capabilities let createSides swap that
	 * branch while the object is live.
	 */
	final TransformGroup anchor;
	protected SurfaceShape shape;
	protected final Parameters parameters;
	/**
	 * Grid of master points, returned as-is by getMasters; null cells are holes, and the same
	 * point may fill several cells.
	 */
	protected final Matrix2D<J3DPoint> points;
	/**
	 * Reverse index from each point to every cell it occupies; its key count is what
	 * getNumberOfMasters reports.
	 */
	protected final Map<J3DPoint, List<Coordinates>> point2meshCoords;
	/**
	 * Textures by texture unit index, kept so that createSides can reapply them to a freshly built
	 * shape.
	 */
	protected final Map<Integer, Texture2D> side2Texture;
	/**
	 * Same size as points and filled with the points' positions; createGeometry reads this grid,
	 * not points.
	 */
	protected final Matrix2D<Position> mesh;

	public J3DPointMesh(Matrix2D<J3DPoint> points, Color3f color, E3DMaterial material, E3DTextureFile texture, double roundness, Parameters parameters) {
		super(color);
		this.parameters = parameters;
		this.points = points;
		this.material = material;
		this.roundness = roundness;
		this.individualTexture = texture;
		this.side2Texture = new HashMap<Integer, Texture2D>();
		this.anchor = new TransformGroup();
		this.anchor.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		this.anchor.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		// Must run before transparency or colour setters are used, because it creates shape;
		// side2Texture is still empty here, so no textures are applied yet.
		createSides();
		this.setCapability(BranchGroup.ALLOW_DETACH);
		this.addChild(anchor);
		int w = points.width();
		int h = points.height();
		this.mesh = new Matrix2D<Position>(w, h, ArrayFactory.POSITION, null);
		this.point2meshCoords = new HashMap<J3DPoint, List<Coordinates>>(w * h);
		// Only fills mesh and the reverse index; no geometry is generated until reshapeAll runs.
		addCoordinates();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void recreate() {
		// The new shape replaces the old one, so geometry has to be generated again for it.
		createSides();
		reshapeAll();
	}

	protected BranchGroup createSides() {
		this.shape = new SurfaceShape(color, parameters.polygonMode, parameters.shadeModel);
		this.shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		// Reapplies the stored transparency to the new shape, which is why shape is assigned
		// first.
		this.setTransparency(transparency);
		// Texture units are only touched in fill mode, matching the rule in setTexture.
		if (parameters.polygonMode == PolygonAttributes.POLYGON_FILL) {
			for (Entry<Integer, Texture2D> sideTexture : side2Texture.entrySet()) {
				int side = sideTexture.getKey();
				javax.media.j3d.Texture2D texture = sideTexture.getValue();
				setTexture(texture, side);
			}
		}
		BranchGroup sides = new BranchGroup();
		sides.setCapability(BranchGroup.ALLOW_DETACH);
		sides.addChild(shape);
		// Removing the previous branch before adding the new one keeps the anchor at a single
		// sides branch.
		anchor.removeAllChildren();
		anchor.addChild(sides);
		return sides;
	}

	private void addCoordinates() {
		for (int y = 0; y < points.height(); y++) {
			for (int x = 0; x < points.width(); x++) {
				J3DPoint point = points.get(x, y);
				addCoordinate(x, y, point);
			}
		}
	}

	private void addCoordinate(int x, int y, J3DPoint point) {
		// Null cells are skipped: the mesh cell is left untouched and nothing is indexed.
		if (point != null) {
			mesh.set(x, y, point.position);
			List<Coordinates> meshCoords = point2meshCoords.get(point);
			if (meshCoords == null) {
				meshCoords = new Vector<Coordinates>();
				point2meshCoords.put(point, meshCoords);
			}
			// A point reused across cells gets one entry per cell; for example, a point at (0,0)
			// and (2,0) maps to two Coordinates.
			meshCoords.add(new Coordinates(x, y));
		}
	}

	private void rmCoordinate(int x, int y, J3DPoint point) {
		mesh.set(x, y, null);
		List<Coordinates> meshCoords = point2meshCoords.get(point);
		if (meshCoords != null) {
			// Matching relies on Coordinates equality; the key is dropped with its last cell, so
			// getNumberOfMasters only counts points still in the grid.
			meshCoords.remove(new Coordinates(x, y));
			if (meshCoords.isEmpty()) {
				point2meshCoords.remove(point);
			}
		}
	}

	public Parameters getParameters() {
		return parameters;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			// Selection is shown as a red emissive glow; deselecting resets emission to black.
			this.shape.getAppearance().getMaterial().setEmissiveColor(1, 0, 0);
		} else {
			this.shape.getAppearance().getMaterial().setEmissiveColor(0, 0, 0);
		}
	}

	@Override
	public void setTransparency(float transparency) {
		super.setTransparency(transparency);
		shape.setTransparency(transparency);
	}

	@Override
	public void setColor(Color3f color) {
		// Material colours use 70% of the given colour, so (1, 0.5, 0) becomes (0.7, 0.35, 0); the
		// colouring attributes get the colour undimmed.
		Color3f dimmed = new Color3f(color.x * 0.7f, color.y * 0.7f, color.z * 0.7f);
		shape.getAppearance().getMaterial().setAmbientColor(dimmed);
		shape.getAppearance().getMaterial().setDiffuseColor(dimmed);
		shape.getAppearance().getMaterial().setSpecularColor(dimmed);
		shape.getAppearance().getColoringAttributes().setColor(color);
		this.color.set(color);
	}

	@Override
	public void setMaterial(E3DMaterial material) {
		// Glossiness is mapped linearly onto shininess, so 0 gives 1, 1 gives 128 and 0.5 gives
		// 64.5; a null material gives 64.
		float shininess = (material == null ? 64 : (float) (material.getGlossiness() * 127 + 1));
		shape.getAppearance().getMaterial().setShininess(shininess);
		this.material = material;
	}

	@Override
	public void setTexture(javax.media.j3d.Texture2D texture, int side) {
		// The map is updated in every polygon mode so the texture survives a recreate; side
		// doubles as the texture unit index.
		if (texture == null) {
			side2Texture.remove(side);
		} else {
			side2Texture.put(side, texture);
		}
		if (parameters.polygonMode == PolygonAttributes.POLYGON_FILL) {
			if (texture == null) {
				// Units without a TextureUnitState on the appearance are ignored.
				if (shape.getAppearance().getTextureUnitState(side) != null) {
					shape.getAppearance().getTextureUnitState(side).setTexture(null);
				}
			} else {
				if (shape.getAppearance().getTextureUnitState(side) != null) {
					shape.getAppearance().getTextureUnitState(side).setTexture(texture);
				}
			}
		}
	}

	@Override
	public Texture2D getTexture(int side) {
		return side2Texture.get(side);
	}

	@Override
	public int getNumberOfMasters() {
		// Counts distinct points, not occupied cells.
		return point2meshCoords.size();
	}

	@Override
	public List<Coordinates> getMeshCoordinates(J3DMasterObject point) {
		return point2meshCoords.get(point);
	}

	@Override
	public Matrix2D<J3DPoint> getMasters() {
		return points;
	}

	@Override
	public Collection<J3DPoint> getAllInRowOf(J3DMasterObject master) {
		// Collects every non-null point that shares a row with any cell of master, master
		// included; the set removes duplicates, and a master not in the grid yields an empty set.
		Set<J3DPoint> points = new HashSet<J3DPoint>();
		List<Coordinates> coords = point2meshCoords.get(master);
		if (coords != null) {
			for (Coordinates coord : coords) {
				for (int x = 0; x < this.points.width(); x++) {
					J3DPoint r = this.points.get(x, coord.y);
					if (r != null) {
						points.add(r);
					}
				}
			}
			return points;
		}
		return points;
	}

	@Override
	public Collection<J3DPoint> getAllInColumnOf(J3DMasterObject master) {
		// Column counterpart of getAllInRowOf, with the same duplicate and empty-result rules.
		Set<J3DPoint> points = new HashSet<J3DPoint>();
		List<Coordinates> coords = point2meshCoords.get(master);
		if (coords != null) {
			for (Coordinates coord : coords) {
				for (int y = 0; y < this.points.height(); y++) {
					J3DPoint r = this.points.get(coord.x, y);
					if (r != null) {
						points.add(r);
					}
				}
			}
			return points;
		}
		return points;
	}

	@Override
	public void setGroup(J3DGroup group) {
		this.group = group;
		// Geometry is rebuilt only once the group is live.
		if (group != null && group.isLive()) {
			reshapeAll();
		}
	}

	@Override
	public void setRoundness(double roundness) {
		// Only stores the value; no geometry is rebuilt here.
		this.roundness = roundness;
	}

	@Override
	public void orientate(Orientation orientation) {
		switch (orientation) {
		case HORIZONTAL_MIRRORING:
			points.mirrorHorizontal();
			break;
		case VERTICAL_MIRRORING:
			points.mirrorVertical();
			break;
		case ROTATE_LEFT:
			points.rotateLeft();
			break;
		case ROTATE_RIGHT:
			points.rotateRight();
			break;
		default:
			break;
		}
		// Rotations can swap width and height, so mesh is resized to the new size and both indexes
		// are rebuilt from scratch; geometry is not regenerated here.
		mesh.reshape(points.width(), points.height(), null);
		point2meshCoords.clear();
		addCoordinates();
	}

	@Override
	public void reshape() {
		// Listeners are notified only after the new geometry has been set.
		reshapeAll();
		for (J3DEventListener listener : listeners) {
			listener.reshaped(this);
		}
	}

	public void restore(int width, int height, J3DPoint[] newPoints) {
		// newPoints is taken as width*height cells; mesh starts from a fresh array before
		// reindexing and the geometry rebuild.
		points.reshape(width, height, newPoints);
		mesh.reshape(width, height, ArrayFactory.POSITION.create(width * height));
		point2meshCoords.clear();
		addCoordinates();
		reshapeAll();
	}

	private void reshapeAll() {
		Geometry geometry = createGeometry();
		// A null geometry (for a 1x1 grid) leaves the shape's previous geometry in place.
		if (geometry != null) {
			shape.setGeometry(geometry);
		}
	}

	private Geometry createGeometry() {
		// A single cell forms neither a line nor a surface; a 1×n or n×1 grid is built from the
		// flattened positions with the line parameters, and anything larger from the whole mesh.
		if (mesh.width() == 1 && mesh.height() == 1) {
			return null;
		} else if (mesh.width() == 1 || mesh.height() == 1) {
			return createGeometry(mesh.toArray(), parameters.lineRadialPoints, parameters.lineRadius, parameters.creaseAngle);
		} else {
			return createGeometry(mesh, 0, 0, 1, 1, parameters.creaseAngle);
		}
	}

	public void removePoint(J3DPoint point) {
		// Clears every cell the point occupied in both points and mesh; geometry is not rebuilt,
		// and an unknown point changes nothing.
		List<Coordinates> coords = point2meshCoords.remove(point);
		if (coords != null) {
			for (Coordinates coord : coords) {
				points.set(coord.x, coord.y, null);
				mesh.set(coord.x, coord.y, null);
			}
		}
	}

	public void replacePoint(int x, int y, J3DPoint newPoint) {
		J3DPoint oldPoint = points.get(x, y);
		// Only this cell's entry of the old point is dropped, so its other cells stay indexed; a
		// null newPoint leaves the cell empty.
		if (oldPoint != null) {
			rmCoordinate(x, y, oldPoint);
		}
		points.set(x, y, newPoint);
		addCoordinate(x, y, newPoint);
	}
}
