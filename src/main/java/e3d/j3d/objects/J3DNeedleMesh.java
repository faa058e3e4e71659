package e3d.j3d.objects;

import e3d.bezier.Bezier4P4N;
import e3d.bezier.BezierCurve2P2N;
import e3d.euclidean.E3DTangent;
import e3d.euclidean.E3DVector;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DMasterObject;
import e3d.j3d.interfaces.J3DOrientedObject;
import e3d.j3d.interfaces.J3DSlaveObject;
import e3d.j3d.util.J3DEventAdapter;
import e3d.j3d.util.J3DEventListener;
import e3d.texture.E3DTextureFile;
import e3d.utils.ArrayFactory;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TransformGroup;

/** This class is a two-dimensional mesh of points described by Bezier curves. Each three-dimensional point
 * has two parameters, a tangent to a surface and the degree of roundness. This way, a row or column of these
 * J3DNeedle objects can be represented by a Bezier curve. */
public class J3DNeedleMesh extends J3DSurface implements J3DOrientedObject, J3DSlaveObject {
	final ArrayFactory<SurfaceShape> SURFACESHAPEFACTORY = new ArrayFactory<SurfaceShape>() {
		@Override
		public SurfaceShape copy(SurfaceShape element) {
			// Shapes are scene graph nodes and cannot be copied. Only create is supported.
			throw new UnsupportedOperationException();
		}

		@Override
		public SurfaceShape[] create(int size) {
			return new SurfaceShape[size];
		}
	};
	/** Re-calculating the geometry is very expensive. That's why we introduce a delay. A low resolution
	 * is used while the mesh is modified. After a delay, a precise Bezier surface is generated. */
	private static final Timer TIMER = new Timer("Resolution timer");
	/** The root of this component. Every other object is deleted prior to creating new tiles. */
	final javax.media.j3d.TransformGroup anchor;
	/** Each tile of the grid is an own shape. The number of shapes is one lower than there are J3DNeedle. */
	protected Matrix2D<SurfaceShape> shapes;
	/** The parameters of this needle mesh. */
	protected final Parameters parameters;
	/** The actual points in the Euclidean space. Each is a J3DNeedle with a tangent to a surface and a roundness
	 * parameter describing the shape of the curve from on point to the previous and the next ones. */
	protected final Matrix2D<J3DNeedle> needles;
	/** The lookup table of the needles and all their coordinates in the mesh (a needle 
	 * may appear in more than one place). */
	protected final Map<J3DNeedle, List<Matrix2D.Coordinates>> needle2meshCoords;
	/** The textures assigned to the shape. Each value of the map represents one side of the quad and is 
	 * accessed via the same index as in a Java 3D model's getTextureUnitState(int) method. */
	protected final Map<Integer, Texture2D> side2Texture;
	/** Each module is consisting of four grid points. If one of these points is changed, all four models need
	 * to be updated. The changes are collected here until the reshape() method is called. */
	protected final Set<Matrix2D.Coordinates> updateCoordinates = new HashSet<Matrix2D.Coordinates>();
	/** The event listener of the needles of this object. */
	protected final J3DEventListener needleListener;
	/** This lookup table maps a shape to its pending task which re-creates the geometry of the shape
	 * in full resolution. */
	private final Map<SurfaceShape, TimerTask> shape2GeometryTask = new HashMap<SurfaceShape, TimerTask>();

	/**
	 * Returns a new instance on each call, so callers may change its public fields without
	 * affecting other meshes.
	 */
	public static Parameters getDefaultParameters() {
		return new Parameters();
	}

	/** Creates a needle mesh with needles at the corners of each shape. This way, the color and texture are shape
	 * individual, not corner individual. */
	public J3DNeedleMesh(Matrix2D<J3DNeedle> needles, javax.vecmath.Color3f color, E3DMaterial material, E3DTextureFile texture, double roundness, Parameters parameters) {
		super(color);
		// The parameters are not copied, so later changes by the caller affect this mesh.
		this.parameters = parameters;
		this.needles = needles;
		this.material = material;
		this.roundness = roundness;
		individualTexture = texture;
		side2Texture = new HashMap<Integer, Texture2D>();
		// Java 3D only accepts capability changes before a node becomes live, so they are set
		// while building.
		anchor = new javax.media.j3d.TransformGroup();
		anchor.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		anchor.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		createTiles();
		setCapability(BranchGroup.ALLOW_DETACH);
		addChild(anchor);
		needleListener = new J3DEventAdapter() {
			@Override
			public void reshaped(J3DInstance object) {
				// Register the tiles that are touched by this needle.
				synchronized (updateCoordinates) {
					List<Matrix2D.Coordinates> coords = needle2meshCoords.get(object);
					if (coords != null) {
						for (Matrix2D.Coordinates coord : coords) {
							// A needle at (x, y) is a corner of the four tiles (x-1, y-1), (x,
							// y-1), (x-1, y) and (x, y). For example, needle (2, 1) marks tiles
							// (1, 0), (2, 0), (1, 1) and (2, 1). A needle on the border also
							// yields coordinates outside the tile grid.
							updateCoordinates.add(new Matrix2D.Coordinates(coord.x - 1, coord.y - 1));
							updateCoordinates.add(new Matrix2D.Coordinates(coord.x, coord.y - 1));
							updateCoordinates.add(new Matrix2D.Coordinates(coord.x - 1, coord.y));
							updateCoordinates.add(new Matrix2D.Coordinates(coord.x, coord.y));
						}
					}
				}
			}

			@Override
			public void transformed(J3DInstance object, javax.media.j3d.TransformGroup anchor, int type) {
				// A transformation moves the needle, so it is handled like a reshape.
				reshaped(object);
			}
		};
		for (int y = 0; y < needles.height(); y++) {
			for (int x = 0; x < needles.width(); x++) {
				J3DNeedle needle = this.needles.get(x, y);
				if (needle != null) {
					if (!needle.hasListener(needleListener)) {
						needle.addEventListener(needleListener);
					}
				}
			}
		}
		int w = needles.width();
		int h = needles.height();
		// At most one entry per grid cell is needed, hence the capacity w * h.
		needle2meshCoords = new HashMap<J3DNeedle, List<Matrix2D.Coordinates>>(w * h);
		addCoordinates();
	}

	@Override
	public void dispose() {
		// Remove all listeners from the needles.
		for (int y = 0; y < needles.height(); y++) {
			for (int x = 0; x < needles.width(); x++) {
				J3DNeedle needle = needles.get(x, y);
				if (needle != null) {
					needle.removeEventListener(needleListener);
				}
			}
		}
	}

	@Override
	public void recreate() {
		createTiles();
		reshapeAll();
	}

	protected javax.media.j3d.BranchGroup createTiles() {
		// shapes is replaced here, so this holds the lock the delayed geometry tasks use.
		synchronized (shape2GeometryTask) {
			javax.media.j3d.BranchGroup tiles = new javax.media.j3d.BranchGroup();
			tiles.setCapability(BranchGroup.ALLOW_DETACH);
			// Tiles lie between needles, so there is one fewer in each direction, but never fewer
			// than one. Examples: 5x3 needles give 4x2 tiles, and 1x4 needles give 1x3 tiles drawn
			// as line segments.
			int cols = Math.max(1, needles.width() - 1);
			int rows = Math.max(1, needles.height() - 1);
			shapes = new Matrix2D<SurfaceShape>(cols, rows, SURFACESHAPEFACTORY, null);
			for (int y = 0; y < shapes.height(); y++) {
				for (int x = 0; x < shapes.width(); x++) {
					SurfaceShape shape = new SurfaceShape(color, parameters.polygonMode, parameters.shadeModel);
					shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
					shape.setTransparency(transparency);
					// Textures are only applied in polygon mode 2, the default in Parameters.
					if (parameters.polygonMode == PolygonAttributes.POLYGON_FILL) {
						for (Map.Entry<Integer, javax.media.j3d.Texture2D> sideTexture : side2Texture.entrySet()) {
							int side = sideTexture.getKey();
							javax.media.j3d.Texture2D texture = sideTexture.getValue();
							Appearance appearance = shape.getAppearance();
							// A texture is only set on sides for which the appearance has a
							// texture unit state.
							if (appearance.getTextureUnitState()[side] != null) {
								appearance.getTextureUnitState()[side].setTexture(texture);
							}
						}
					}
					shapes.set(x, y, shape);
					tiles.addChild(shape);
				}
			}
			// The old tiles are detached before the new branch is attached, so the anchor only
			// ever holds one set of tiles.
			anchor.removeAllChildren();
			anchor.addChild(tiles);
			return tiles;
		}
	}

	private void addCoordinates() {
		for (int y = 0; y < needles.height(); y++) {
			for (int x = 0; x < needles.width(); x++) {
				J3DNeedle needle = needles.get(x, y);
				addCoordinate(x, y, needle);
			}
		}
	}

	private void addCoordinate(int x, int y, J3DNeedle needle) {
		if (needle != null) {
			List<Matrix2D.Coordinates> meshCoords = needle2meshCoords.get(needle);
			if (meshCoords == null) {
				meshCoords = new Vector<Matrix2D.Coordinates>();
				needle2meshCoords.put(needle, meshCoords);
			}
			meshCoords.add(new Matrix2D.Coordinates(x, y));
		}
	}

	private void rmCoordinate(int x, int y, J3DNeedle needle) {
		List<Matrix2D.Coordinates> meshCoords = needle2meshCoords.get(needle);
		if (meshCoords != null) {
			// Removes only one entry equal to (x, y). When the needle appears nowhere else, it is
			// dropped from the lookup, so it no longer counts as a master.
			meshCoords.remove(new Matrix2D.Coordinates(x, y));
			if (meshCoords.isEmpty()) {
				needle2meshCoords.remove(needle);
			}
		}
	}

	public Parameters getParameters() {
		return parameters;
	}

	@Override
	public void setSelected(boolean selected) {
		// Selected tiles glow red through their emissive colour, and deselecting resets it to
		// black.
		super.setSelected(selected);
		for (int y = 0; y < shapes.height(); y++) {
			for (int x = 0; x < shapes.width(); x++) {
				SurfaceShape shape = shapes.get(x, y);
				if (shape != null) {
					if (selected) {
						shape.getAppearance().getMaterial().setEmissiveColor(1f, 0f, 0f);
					} else {
						shape.getAppearance().getMaterial().setEmissiveColor(0f, 0f, 0f);
					}
				}
			}
		}
	}

	@Override
	public void setTransparency(float transparency) {
		synchronized (shape2GeometryTask) {
			super.setTransparency(transparency);
			for (int y = 0; y < shapes.height(); y++) {
				for (int x = 0; x < shapes.width(); x++) {
					SurfaceShape shape = shapes.get(x, y);
					if (shape != null) {
						shapes.get(x, y).setTransparency(transparency);
					}
				}
			}
		}
	}

	@Override
	public void setColor(javax.vecmath.Color3f color) {
		// Material colours are dimmed to 70 %, so (1, 0.5, 0) becomes (0.7, 0.35, 0). The
		// colouring attributes get the undimmed colour.
		javax.vecmath.Color3f dimmed = new javax.vecmath.Color3f(color.x * 0.7f, color.y * 0.7f, color.z * 0.7f);
		for (int y = 0; y < shapes.height(); y++) {
			for (int x = 0; x < shapes.width(); x++) {
				SurfaceShape shape = shapes.get(x, y);
				if (shape != null) {
					Appearance appearance = shape.getAppearance();
					appearance.getMaterial().setAmbientColor(dimmed);
					appearance.getMaterial().setDiffuseColor(dimmed);
					appearance.getMaterial().setSpecularColor(dimmed);
					appearance.getColoringAttributes().setColor(color);
				}
			}
		}
		// Stored so that tiles built later by createTiles start with this colour.
		this.color.set(color);
	}

	@Override
	public void setMaterial(E3DMaterial material) {
		// Glossiness is mapped linearly onto shininess: 0 gives 1, 0.5 gives 64.5, and 1 gives
		// 128. Without a material, 64 is used.
		float shininess = (material == null)? 64f: (float) (material.getGlossiness() * 127.0 + 1.0);
		for (int y = 0; y < shapes.height(); y++) {
			for (int x = 0; x < shapes.width(); x++) {
				SurfaceShape shape = shapes.get(x, y);
				if (shape != null) {
					shape.getAppearance().getMaterial().setShininess(shininess);
				}
			}
		}
		this.material = material;
	}

	@Override
	public void setTexture(javax.media.j3d.Texture2D texture, int side) {
		synchronized (shape2GeometryTask) {
			if (texture == null) {
				side2Texture.remove(Integer.valueOf(side));
			} else {
				// Stored so that createTiles applies the texture again to newly built tiles.
				side2Texture.put(side, texture);
			}
			if (parameters.polygonMode == PolygonAttributes.POLYGON_FILL) {
				for (int y = 0; y < shapes.height(); y++) {
					for (int x = 0; x < shapes.width(); x++) {
						SurfaceShape shape = shapes.get(x, y);
						if (shape != null) {
							Appearance appearance = shape.getAppearance();
							if (texture == null) {
								if (appearance.getTextureUnitState(side) != null) {
									appearance.getTextureUnitState(side).setTexture(null);
								}
							} else if (appearance.getTextureUnitState(side) != null) {
								appearance.getTextureUnitState(side).setTexture(texture);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public javax.media.j3d.Texture2D getTexture(int side) {
		return side2Texture.get(side);
	}

	@Override
	public int getNumberOfMasters() {
		// This counts distinct needles. A needle placed at several coordinates counts once, and
		// empty cells do not count.
		return needle2meshCoords.size();
	}

	@Override
	public List<Matrix2D.Coordinates> getMeshCoordinates(J3DMasterObject needle) {
		return needle2meshCoords.get(needle);
	}

	@Override
	public Matrix2D<J3DNeedle> getMasters() {
		return needles;
	}

	@Override
	public Collection<J3DNeedle> getAllInRowOf(J3DMasterObject master) {
		// The needles are collected in a set, so needles in several of the master's rows appear
		// once. An unknown master yields an empty set.
		Set<J3DNeedle> rowPoints = new HashSet<J3DNeedle>();
		List<Matrix2D.Coordinates> coords = needle2meshCoords.get(master);
		if (coords != null) {
			for (Matrix2D.Coordinates coord : coords) {
				for (int x = 0; x < needles.width(); x++) {
					J3DNeedle needle = needles.get(x, coord.y);
					if (needle != null) {
						rowPoints.add(needle);
					}
				}
			}
			return rowPoints;
		} else {
			return rowPoints;
		}
	}

	@Override
	public Collection<J3DNeedle> getAllInColumnOf(J3DMasterObject master) {
		Set<J3DNeedle> colPoints = new HashSet<J3DNeedle>();
		List<Matrix2D.Coordinates> coords = needle2meshCoords.get(master);
		if (coords != null) {
			for (Matrix2D.Coordinates coord : coords) {
				for (int y = 0; y < needles.height(); y++) {
					J3DNeedle needle = needles.get(coord.x, y);
					if (needle != null) {
						colPoints.add(needle);
					}
				}
			}
			return colPoints;
		} else {
			return colPoints;
		}
	}

	@Override
	public void setGroup(J3DGroup group) {
		synchronized (shape2GeometryTask) {
			// Pending full-resolution tasks are cancelled, but their entries stay in the map.
			for (Map.Entry<SurfaceShape, TimerTask> shapeTask : shape2GeometryTask.entrySet()) {
				shapeTask.getValue().cancel();
			}
			this.group = group;
			// Geometry is only rebuilt when the new group is live.
			if ((group != null) && group.isLive()) {
				reshapeAll();
			}
		}
	}

	@Override
	public void setRoundness(double roundness) {
		this.roundness = roundness;
		reshapeAll();
	}

	@Override
	public void orientate(Orientation orientation) {
		switch (orientation) {
		case HORIZONTAL_MIRRORING:
			needles.mirrorHorizontal();
			shapes.mirrorHorizontal();
			break;
		case VERTICAL_MIRRORING:
			needles.mirrorVertical();
			shapes.mirrorVertical();
			break;
		case ROTATE_LEFT:
			needles.rotateLeft();
			shapes.rotateLeft();
			break;
		case ROTATE_RIGHT:
			needles.rotateRight();
			shapes.rotateRight();
			break;
		default:
			break;
		}
		// After reordering, every stored mesh coordinate is stale, so the lookup is rebuilt from
		// scratch. The shapes are reordered with the needles, so each tile stays between its four
		// needles.
		needle2meshCoords.clear();
		addCoordinates();
		reshapeAll();
	}

	@Override
	public void reshape() {
		synchronized (shape2GeometryTask) {
			for (Matrix2D.Coordinates coord : updateCoordinates) {
				SurfaceShape shape = shapes.get(coord.x, coord.y);
				TimerTask oldTask = shape2GeometryTask.get(shape);
				if (oldTask != null) {
					oldTask.cancel();
				}
				// The low resolution is applied at once, and particularize schedules the precise
				// geometry for later.
				javax.media.j3d.Geometry geometry = createGeometry(coord.x, coord.y, parameters.minResolution);
				if (shape != null) {
					if (geometry == null) {
						// If a corner needle is missing, the tile loses its geometry and its cell
						// becomes null. Later loops then skip it until createTiles builds new
						// tiles.
						shape.removeAllGeometries();
						shapes.set(coord.x, coord.y, null);
					} else {
						shape.setGeometry(geometry);
						particularize(coord.x, coord.y, shape);
					}
				}
			}
			updateCoordinates.clear();
			for (J3DEventListener listener : listeners) {
				listener.reshaped(this);
			}
		}
	}

	/** Replaces all needles of this mesh by the given ones and re-creates the whole mesh.
	 * The first two parameters give the new size of the needle matrix. */
	public void restore(int width, int height, J3DNeedle[] needles) {
		// Remove all listeners from the needles.
		for (int y = 0; y < this.needles.height(); y++) {
			for (int x = 0; x < this.needles.width(); x++) {
				J3DNeedle needle = this.needles.get(x, y);
				if (needle != null) {
					needle.removeEventListener(needleListener);
				}
			}
		}
		this.needles.reshape(width, height, needles);
		createTiles();
		// Add all listeners to the needles again.
		for (int y = 0; y < this.needles.height(); y++) {
			for (int x = 0; x < this.needles.width(); x++) {
				J3DNeedle needle = this.needles.get(x, y);
				if (needle != null && !needle.hasListener(needleListener)) {
					needle.addEventListener(needleListener);
				}
			}
		}
		needle2meshCoords.clear();
		addCoordinates();
		reshapeAll();
	}

	private void reshapeAll() {
		synchronized (shape2GeometryTask) {
			for (int y = 0; y < shapes.height(); y++) {
				for (int x = 0; x < shapes.width(); x++) {
					final SurfaceShape shape = shapes.get(x, y);
					TimerTask task = shape2GeometryTask.get(shape);
					if (task != null) {
						task.cancel();
					}
					javax.media.j3d.Geometry geometry = createGeometry(x, y, parameters.minResolution);
					// Unlike reshape, a tile without a complete set of corners keeps its previous
					// geometry here.
					if ((shape == null) || (geometry == null)) {
						continue;
					}
					shape.setGeometry(geometry);
					particularize(x, y, shape);
				}
			}
			updateCoordinates.clear();
		}
	}

	private void particularize(final int x, final int y, final SurfaceShape shape) {
		// Restore the maximum details. Because this may take a long time, it 
		// is scheduled to be started after some delay.
		if (parameters.maxResolution > parameters.minResolution) {
			TimerTask newTask = new TimerTask() {
				@Override
				public void run() {
					// The task takes the same lock as reshape, reshapeAll and createTiles, so a
					// full-resolution rebuild never overlaps a low-resolution edit. While it
					// computes, those methods wait.
					synchronized (shape2GeometryTask) {
						javax.media.j3d.Geometry fullGeometry = createGeometry(x, y, parameters.maxResolution);
						if (fullGeometry != null) {
							shape.setGeometry(fullGeometry);
						}
					}
				}
			};
			// Start this task with a delay => dispatched to the queue of the timer.
			TIMER.schedule(newTask, parameters.resolutionDelay);
			shape2GeometryTask.put(shape, newTask);
		}
	}

	public void removeNeedle(J3DNeedle needle) {
		// Cleared cells lose their tiles at the next reshape(), because createGeometry then
		// returns null for every tile touching them.
		List<Matrix2D.Coordinates> coords = needle2meshCoords.remove(needle);
		if (coords != null) {
			needle.removeEventListener(needleListener);
			for (Matrix2D.Coordinates coord : coords) {
				needles.set(coord.x, coord.y, null);
				updateCoordinates.add(new Matrix2D.Coordinates(coord.x - 1, coord.y - 1));
				updateCoordinates.add(new Matrix2D.Coordinates(coord.x, coord.y - 1));
				updateCoordinates.add(new Matrix2D.Coordinates(coord.x - 1, coord.y));
				updateCoordinates.add(new Matrix2D.Coordinates(coord.x, coord.y));
			}
		}
	}

	public void replaceNeedle(int x, int y, J3DNeedle newNeedle) {
		J3DNeedle oldNeedle = needles.get(x, y);
		if (oldNeedle != null) {
			rmCoordinate(x, y, oldNeedle);
			if (!needle2meshCoords.containsKey(oldNeedle)) {
				oldNeedle.removeEventListener(needleListener);
			}
		}
		needles.set(x, y, newNeedle);
		addCoordinate(x, y, newNeedle);
		// newNeedle must not be null, although addCoordinate would accept null.
		if (!newNeedle.hasListener(needleListener)) newNeedle.addEventListener(needleListener);
		updateCoordinates.add(new Matrix2D.Coordinates(x - 1, y - 1));
		updateCoordinates.add(new Matrix2D.Coordinates(x, y - 1));
		updateCoordinates.add(new Matrix2D.Coordinates(x - 1, y));
		updateCoordinates.add(new Matrix2D.Coordinates(x, y));
	}

	/** Returns null if there is no geometry defined yet. This happens when one of the four 
	 * neighbour needles is missing. */
	protected Geometry createGeometry(int col, int row, int resolution) {
		J3DNeedle needle1 = needles.get(col, row);
		J3DNeedle needle2 = needles.get(col + 1, row);
		J3DNeedle needle3 = needles.get(col + 1, row + 1);
		J3DNeedle needle4 = needles.get(col, row + 1);
		// If this is only one single point, no shape can be created.
		if ((needles.width() == 1) && (needles.height() == 1)) {
			return null;
		}
		// A mesh one needle wide is drawn as a tube from needle (0, row) down to (0, row + 1).
		if ((needles.width() == 1) && (needle1 != null) && (needle4 != null)) {
			return createGeometry(needle1.getTangent(), needle4.getTangent());
		}
		if ((needles.height() == 1) && (needle1 != null) && (needle2 != null)) {
			return createGeometry(needle1.getTangent(), needle2.getTangent());
		}
		// The corners are passed in order around the tile: (col, row), (col+1, row), (col+1,
		// row+1), (col, row+1).
		if ((needle1 != null) && (needle2 != null) && (needle3 != null) && (needle4 != null)) {
			return createGeometry(
					needle1.getTangent(),
					needle2.getTangent(),
					needle3.getTangent(),
					needle4.getTangent(),
					col, row, resolution);
		} else {
			return null;
		}
	}

	/** Creates the geometry describing the shape using four Bezier points and their tangents.
	 * @param resolution the number of grid points along one side of the new shape. */
	private Geometry createGeometry(E3DTangent corner1, E3DTangent corner2, E3DTangent corner3, E3DTangent corner4, int col, int row, int resolution) {
		E3DTangent[] corners = {corner1, corner2, corner3, corner4};
		// These roundness constants are applied to the four corners.
		double[] rnd = {roundness, roundness, roundness, roundness};
		Bezier4P4N bezier = new Bezier4P4N(corners, rnd, resolution, resolution);
		// The mesh holds resolution x resolution points. With the default minimum of 2, a tile is
		// a 2 by 2 grid. The inner loop walks rows and the outer loop walks columns.
		Matrix2D<E3DVector> mesh = new Matrix2D<E3DVector>(resolution, resolution, ArrayFactory.VECTOR3D, null);
		for (int x = 0; x < resolution; x++) {
			for (int y = 0; y < resolution; y++) {
				// The clone keeps each mesh entry separate from the object returned by the curve.
				mesh.set(x, y, bezier.currentPoint().clone());
				bezier.nextRow();
			}
			bezier.nextCol();
		}
		return super.createGeometry(mesh, col, row, this.shapes.width(), this.shapes.height(), parameters.creaseAngle);
	}

	private Geometry createGeometry(E3DTangent start, E3DTangent end) {
		// Lines always use maxResolution, whatever resolution the caller asked for.
		int res = parameters.maxResolution;
		BezierCurve2P2N bezier = new BezierCurve2P2N(start.point, start.normal, roundness, end.point, end.normal, roundness, res);
		E3DVector[] points = new E3DVector[res];
		for (int i = 0; i < res; i++) {
			points[i] = bezier.current().clone();
			bezier.next();
		}
		return super.createGeometry(points, parameters.lineRadialPoints, parameters.lineRadius, parameters.creaseAngle);
	}

	/** Contains all parameters creating a needle mesh. */
	public static class Parameters {
		/** The polygon mode of the shapes. */
		public int polygonMode = PolygonAttributes.POLYGON_FILL;
		/** The shade model of the shapes. */
		public int shadeModel = ColoringAttributes.FASTEST;
		/** The higher it is, the more vertices are drawn when the shape is static. */
		public int maxResolution = 10;
		/** The resolution used while the shape is modified. */
		public int minResolution = 2;
		/** When this number of milliseconds elapse, after the contour was modified, the model is re-interpolated with maxResolution. */
		public long resolutionDelay = 250;
		/** How many vertices describe the radial circle around the line? */
		public int lineRadialPoints = 9;
		/** The radius of the line. */
		public double lineRadius = 0.001d;
		/** The angle in radians a shape needs to have so that its internal vertices are split into two vertex instances for rendering. */
		public double creaseAngle = Math.PI / 3d;
	}
}
