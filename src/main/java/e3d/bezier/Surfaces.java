/*
 * Keeps a list of surfaces together with a tagger that maps each surface to a set of tags, and
 * builds surfaces from needle meshes (one Bezier patch per cell of four needles) or point meshes
 * (one point hood or one overlapping 4x4 mesh per quad). Quads are first collected into a Tiling,
 * which indexes tiles by edge and by corner point so that neighbouring quads can be found through
 * the Position objects they share. split converts Bezier patches into point hoods, rebuilds a
 * tiling from the hoods and meshes, and runs passes that subdivide tiles and then move their
 * corners. Each pass returns a new tiling, so the passes must run in order. At the end the tiling
 * is turned back into point hoods, and the tags are carried along through the taggers.
 */
package e3d.bezier;

import e3d.euclidean.transformations.E3DTransformation;
import e3d.texture.E3DTextureFile;
import e3d.utils.Tagger;
import e3d.visualization.util.E3DBoundingBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Vector of tagged surfaces which can be split into finer meshes of point
 * hoods.
 */
public class Surfaces extends Vector<Surface> {

	private static final long serialVersionUID = 1L;

	public Surfaces() {
	}

	public Surfaces(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * How one pass of split treats each tile: NONE keeps every tile whole and only moves its
	 * corners, ALL cuts every tile into four, and IRREGULAR cuts a tile only along the directions
	 * set in its V_SPLIT and H_SPLIT markers.
	 */
	private enum SplitMode {
		NONE, ALL, IRREGULAR
	}

	/**
	 * Tagger which is accompanying the surfaces.
	 */
	public Tagger<Object> tagger = new Tagger<Object>();

	/**
	 * Removes all of the elements from this vector.
	 */
	@Override
	public void clear() {
		super.clear();
	}

	/**
	 * Indicates whether some other Surfaces is "equal to" this one.
	 * 
	 * @param other The reference object with which to compare.
	 * @return true if this object is the same as the obj argument; false
	 *         otherwise.
	 */
	@Override
	public boolean equals(Object other) {
		// Equality comes from Vector alone, so two Surfaces with the same elements but different
		// taggers are equal. hashCode delegates the same way, which keeps the two consistent.
		return super.equals(other);
	}

	/**
	 * Returns a hash code value for this object.
	 * 
	 * @return a hash code value for this object.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Returns a copy of the surfaces which were transformed using the given
	 * transformation
	 * 
	 * @param transformation Transformation to apply
	 * @return Transformed surfaces
	 */
	public Surfaces transformed(E3DTransformation transformation) {
		// The tags are copied under the new transformed surface object, because the tagger looks
		// surfaces up by the object it is given.
		Surfaces transformed = new Surfaces(size());
		for (Surface surface : this) {
			Surface trans = surface.transformed(transformation);
			transformed.add(trans);
			if (this.tagger != null) transformed.tagger.addTags(trans, this.tagger.getTags(surface));
		}
		return transformed;
	}

	/**
	 * Returns the bounding box of all surfaces
	 * 
	 * @return bounding box
	 */
	public E3DBoundingBox getBounds() {
		// Every surface extends the same box. When the vector is empty, the box keeps these
		// infinite values, with each minimum above its maximum.
		E3DBoundingBox bounds = new E3DBoundingBox();
		bounds.x0 = Double.POSITIVE_INFINITY;
		bounds.y0 = Double.POSITIVE_INFINITY;
		bounds.z0 = Double.POSITIVE_INFINITY;
		bounds.x1 = Double.NEGATIVE_INFINITY;
		bounds.y1 = Double.NEGATIVE_INFINITY;
		bounds.z1 = Double.NEGATIVE_INFINITY;
		for (Surface surface : this) {
			surface.getBounds(bounds);
		}
		return bounds;
	}

	/**
	 * Adds one of more optionally textured Bezier surfaces to the vector.
	 * 
	 * @param needleMeshes Vector of NeedleMesh objects which define the
	 *        surfaces. It is not validated.
	 * @param tagger Tagger which adds for each new surface the same set of tags
	 * as for the corresponding needle mesh.
	 */
	public void add(NeedleMeshes needleMeshes, Tagger<Object> tagger) {
		if (needleMeshes != null) {
			for (NeedleMesh needleMesh : needleMeshes) {
				this.add(needleMesh, tagger);
			}
		}
	}

	/**
	 * Adds optionally textured Bezier surfaces to the vector.
	 * 
	 * A NeedleMesh is treated as a two dimensional array of needles; every
	 * four neighboring needles define one Bezier surface. Surfaces with a
	 * missing needle are skipped. A roundness of 0 is treated as 1.
	 * 
	 * @param needleMesh NeedleMesh which defines the surfaces. Its texture, if
	 * any, is tiled over the resulting surfaces.
	 * @param tagger Tagger which adds each surface the same set of tags.
	 * 
	 */
	public void add(NeedleMesh needleMesh, Tagger<Object> tagger) {
		// Tags are read from the given tagger under the needle mesh and stored in this.tagger
		// under each new Bezier. A roundness of 0 becomes 1 for all four roundness arguments.
		final double r2d = needleMesh.getRoundness();
		final int width = needleMesh.width();
		final int height = needleMesh.height();
		final double rx = (r2d == 0) ? 1 : r2d;
		final double ry = (r2d == 0) ? 1 : r2d;
		final double rw = (r2d == 0) ? 1 : r2d;
		final double rh = (r2d == 0) ? 1 : r2d;
		Set<String> tags = tagger.getTags(needleMesh);
		// These are doubles so that the texture offsets below are fractions. With 3 needles
		// across, cols is 2, and the cell at x 2 gets texture x (2-1)/2 = 0.5 and width 0.5. A
		// mesh only 1 needle wide gives cols 0, but then the loop never runs, so nothing is
		// divided by zero.
		final double cols = width - 1;
		final double rows = height - 1;
		for (int y = 1; y < height; y++) {
			for (int x = 1; x < width; x++) {

				E3DTextureFile texture = null;
				if (needleMesh.getTexture() != null) {
					texture = new E3DTextureFile(needleMesh.getTexture().getPath(), (x - 1) / cols, (y - 1) / rows,
							1 / cols, 1 / rows);
				}

				// The four needles go around the cell: top-left, top-right, bottom-right,
				// bottom-left.
				final Needle n0 = needleMesh.get(x - 1, y - 1);
				final Needle n1 = needleMesh.get(x, y - 1);
				final Needle n2 = needleMesh.get(x, y);
				final Needle n3 = needleMesh.get(x - 1, y);

				// A cell with any missing needle leaves a hole, and no tags are recorded for it.
				if (n0 == null || n1 == null || n2 == null || n3 == null) continue;

				final Bezier bezier = new Bezier(n0, n1, n2, n3, rx, ry, rw, rh, needleMesh.getColor(),
						needleMesh.getMaterial(), texture);

				this.add(bezier);
				this.tagger.addTags(bezier, tags);
			}
		}
	}

	/**
	 * Adds one or more PointMesh objects to the vector
	 * 
	 * @param pointMeshes Vector of PointMesh objects to add
	 */
	public void add(PointMeshes pointMeshes) {
		if (pointMeshes != null) {
			for (PointMesh pointMesh : pointMeshes) {
				this.add(pointMesh);
			}
		}
	}

	/**
	 * Adds every quad of the given PointMesh objects as a PointHood object.
	 * Quads sharing points become neighbors of each other.
	 * 
	 * @param polygon Vector of PointMesh objects to add
	 * @param tagger Tagger which adds to every resulting point hood the same
	 * set of tags as for its point mesh.
	 */
	public void addAsPointHoods(PointMeshes polygon, Tagger<Object> tagger) {
		if (polygon != null) {
			// Quads from different meshes become neighbours only where they hold equal Position
			// keys at shared corners.
			Tiling tiling = createTiling(polygon);
			addAsPointHoods(tiling, tagger);
		}
	}

	private void addAsPointHoods(Tiling tiling, Tagger<Object> tagger) {
		// Each tile becomes a hood whose outer points come from the neighbouring tiles, found
		// through the tiling's edge index.
		for (Tile m : tiling.tiles) {
			PointHood pointHood = createHood(m, tiling);

			// Tags are looked up in the caller's tagger under the tile's source surface, and are
			// stored in this.tagger under the new hood.
			this.tagger.addTags(pointHood, tagger.getTags(m.surface));

			// the tile uses its part of the surface's texture
			if (m.surface.getTexture() != null) {
				pointHood.setTexture(new E3DTextureFile(m.surface.getTexture().getAbsolutePath(), m.x, m.y, m.width,
						m.height));
			}
			pointHood.setColor(m.surface.getColor());
			pointHood.setMaterial(m.surface.getMaterial());
			pointHood.setRoundness(m.surface.getRoundness());
			this.add(pointHood);
		}
	}

	/**
	 * Adds every quad of the given PointMesh objects as a 4x4 PointMesh
	 * object, whose outer points are taken from the neighboring quads. So the
	 * resulting meshes overlap each other.
	 * 
	 * @param polygon Vector of PointMesh objects to add as an overlapping set
	 * @param tagger Tagger which adds to every resulting point mesh the same
	 * set of tags as for its point mesh.
	 */
	public void addAsOverlappingMeshes(PointMeshes polygon, Tagger<Object> tagger) {
		if (polygon != null) {
			Tiling tiling = createTiling(polygon);
			addAsOverlappingMeshes(tiling, tagger);
		}
	}

	private void addAsOverlappingMeshes(Tiling tiling, Tagger<Object> tagger) {
		for (Tile m : tiling.tiles) {
			PointMesh mesh = createMesh(m, tiling);

			this.tagger.addTags(mesh, tagger.getTags(m.surface));

			// the tile uses its part of the surface's texture
			if (m.surface.getTexture() != null) {
				mesh.setTexture(new E3DTextureFile(m.surface.getTexture().getAbsolutePath(), m.x, m.y, m.width,
						m.height));
			}
			mesh.setColor(m.surface.getColor());
			mesh.setMaterial(m.surface.getMaterial());
			mesh.setRoundness(m.surface.getRoundness());
			this.add(mesh);
		}
	}

	/**
	 * A mesh of w by h points yields (w-1)*(h-1) quads. A mesh without a texture is treated as
	 * covering the full range 0 to 1 in both directions.
	 */
	private Tiling createTiling(PointMeshes polygon) {
		Tiling tiling = new Tiling();

		for (PointMesh mesh : polygon) {
			int w = mesh.width() - 1;
			int h = mesh.height() - 1;
			E3DTextureFile tex = mesh.getTexture();
			double tx = tex == null ? 0 : tex.getX();
			double ty = tex == null ? 0 : tex.getY();
			double tw = tex == null ? 1 : tex.getWidth();
			double th = tex == null ? 1 : tex.getHeight();
			for (int r = 0; r < h; r++) {
				for (int c = 0; c < w; c++) {
					// get takes the column first, then the row.
					Position nw = mesh.get(c, r);
					Position ne = mesh.get(c + 1, r);
					Position sw = mesh.get(c, r + 1);
					Position se = mesh.get(c + 1, r + 1);

					// Each quad gets its share of the mesh texture: with 3x3 points and a texture
					// covering the whole image, w and h are 2 and the quad at c 1, r 0 gets x 0.5,
					// y 0, size 0.5 by 0.5.
					tiling.add(nw, ne, sw, se, mesh, tx + tw * c / w, ty + th * r / h, tw / w, th / h);
				}
			}
		}
		return tiling;
	}

	private Tiling getTiling() {
		Tiling tiling = new Tiling();

		// Only PointHood and PointMesh elements become tiles; all other surfaces are left out. A
		// hood contributes its four corner points. A 4x4 mesh contributes its inner points at
		// indices 1 and 2, which is the quad that createMesh placed there.
		for (Surface surface : this) {
			if (surface instanceof PointHood) {
				PointHood hood = (PointHood) surface;
				if (hood.getTexture() != null) {
					tiling.add(hood.corners[0][0].point, hood.corners[0][1].point, hood.corners[1][0].point,
							hood.corners[1][1].point, hood, hood.getTexture().getX(), hood.getTexture().getY(), hood
									.getTexture().getWidth(), hood.getTexture().getHeight());
				} else {
					// An untextured surface gets a zero texture rectangle, and every piece split
					// from it later stays zero.
					tiling.add(hood.corners[0][0].point, hood.corners[0][1].point, hood.corners[1][0].point,
							hood.corners[1][1].point, hood, 0, 0, 0, 0);
				}

			} else if (surface instanceof PointMesh) {
				PointMesh mesh = (PointMesh) surface;
				if (mesh.getTexture() != null) {
					tiling.add(mesh.get(1, 1), mesh.get(2, 1), mesh.get(1, 2), mesh.get(2, 2), mesh, mesh.getTexture()
							.getX(), mesh.getTexture().getY(), mesh.getTexture().getWidth(), mesh.getTexture()
							.getHeight());
				} else {
					tiling.add(mesh.get(1, 1), mesh.get(2, 1), mesh.get(1, 2), mesh.get(2, 2), mesh, 0, 0, 0, 0);
				}
			}
		}
		return tiling;
	}

	private PointHood createHood(Tile m, Tiling tiling) {

		// The arguments are the corners nw, ne, sw, se. Because the edges are built cyclically,
		// n.p1 is nw, n.p2 is ne, s.p1 is se and s.p2 is sw.
		PointHood pointHood = new PointHood(m.n.p1, m.n.p2, m.s.p2, m.s.p1);

		Tile nm = tiling.getOtherTile(m.n, m);
		Tile em = tiling.getOtherTile(m.e, m);
		Tile sm = tiling.getOtherTile(m.s, m);
		Tile wm = tiling.getOtherTile(m.w, m);

		// The diagonal opposite, in the neighbouring tile, of one endpoint of a shared edge is the
		// point across that edge from the other endpoint. For a north tile whose south corners are
		// m's nw and ne, the opposite of ne is that tile's nw corner, which lies straight above
		// m's nw. This works whatever the neighbour's orientation.
		Position nnw = Tile.getOppositePoint(nm, m.n.p2);
		Position nne = Tile.getOppositePoint(nm, m.n.p1);

		Position wnw = Tile.getOppositePoint(wm, m.w.p1);
		Position ene = Tile.getOppositePoint(em, m.e.p2);

		Position wsw = Tile.getOppositePoint(wm, m.w.p2);
		Position ese = Tile.getOppositePoint(em, m.e.p1);
		Position ssw = Tile.getOppositePoint(sm, m.s.p1);
		Position sse = Tile.getOppositePoint(sm, m.s.p2);

		// Each corner gets a neighbour across the north or south edge (0, 1), across the west or
		// east edge (1, 0), and, further below, diagonally (1, 1). Where there is no neighbouring
		// tile, as on a border, the corner itself is used.
		pointHood.corners[0][0].addNeighbor(substNull(nnw, m.n.p1), 0, 1);
		pointHood.corners[0][1].addNeighbor(substNull(nne, m.n.p2), 0, 1);
		pointHood.corners[0][0].addNeighbor(substNull(wnw, m.n.p1), 1, 0);
		pointHood.corners[0][1].addNeighbor(substNull(ene, m.n.p2), 1, 0);
		pointHood.corners[1][0].addNeighbor(substNull(wsw, m.s.p2), 1, 0);
		pointHood.corners[1][1].addNeighbor(substNull(ese, m.s.p1), 1, 0);
		pointHood.corners[1][0].addNeighbor(substNull(ssw, m.s.p2), 0, 1);
		pointHood.corners[1][1].addNeighbor(substNull(sse, m.s.p1), 0, 1);

		// The diagonal tile is searched through the north neighbour first and through the west
		// neighbour if that finds none. The edge built from a null point matches no stored edge,
		// so a missing side tile simply yields null.
		Tile nwm = substNull(tiling.getOtherTile(new Edge(nnw, m.n.p1), nm), tiling.getOtherTile(new Edge(wnw, m.n.p1),
				wm));

		Tile nem = substNull(tiling.getOtherTile(new Edge(nne, m.n.p2), nm), tiling.getOtherTile(new Edge(ene, m.n.p2),
				em));

		Tile swm = substNull(tiling.getOtherTile(new Edge(ssw, m.s.p2), sm), tiling.getOtherTile(new Edge(wsw, m.s.p2),
				wm));

		Tile sem = substNull(tiling.getOtherTile(new Edge(sse, m.s.p1), sm), tiling.getOtherTile(new Edge(ese, m.s.p1),
				em));

		Position nw = Tile.getOppositePoint(nwm, m.n.p1);
		Position ne = Tile.getOppositePoint(nem, m.n.p2);
		Position sw = Tile.getOppositePoint(swm, m.s.p2);
		Position se = Tile.getOppositePoint(sem, m.s.p1);

		pointHood.corners[0][0].addNeighbor(substNull(nw, m.n.p1), 1, 1);
		pointHood.corners[0][1].addNeighbor(substNull(ne, m.n.p2), 1, 1);
		pointHood.corners[1][0].addNeighbor(substNull(sw, m.s.p2), 1, 1);
		pointHood.corners[1][1].addNeighbor(substNull(se, m.s.p1), 1, 1);

		return pointHood;
	}

	private PointMesh createMesh(Tile m, Tiling tiling) {

		// Uses the same neighbour search as createHood, but writes the points into a 4x4 grid: the
		// tile's own corners go at indices 1 and 2, the side neighbours on the outer edges, and
		// the diagonal ones in the grid corners. A slot with no neighbour is set to null instead
		// of falling back to the corner.
		PointMesh pointMesh = new PointMesh(4, 4, 1);

		pointMesh.set(1, 1, m.n.p1);
		pointMesh.set(2, 1, m.n.p2);
		pointMesh.set(1, 2, m.s.p2);
		pointMesh.set(2, 2, m.s.p1);

		Tile nm = tiling.getOtherTile(m.n, m);
		Tile em = tiling.getOtherTile(m.e, m);
		Tile sm = tiling.getOtherTile(m.s, m);
		Tile wm = tiling.getOtherTile(m.w, m);

		Position nnw = Tile.getOppositePoint(nm, m.n.p2);
		Position nne = Tile.getOppositePoint(nm, m.n.p1);

		Position wnw = Tile.getOppositePoint(wm, m.w.p1);
		Position ene = Tile.getOppositePoint(em, m.e.p2);

		Position wsw = Tile.getOppositePoint(wm, m.w.p2);
		Position ese = Tile.getOppositePoint(em, m.e.p1);
		Position ssw = Tile.getOppositePoint(sm, m.s.p1);
		Position sse = Tile.getOppositePoint(sm, m.s.p2);

		pointMesh.set(1, 0, nnw);
		pointMesh.set(2, 0, nne);
		pointMesh.set(0, 1, wnw);
		pointMesh.set(3, 1, ene);
		pointMesh.set(0, 2, wsw);
		pointMesh.set(3, 2, ese);
		pointMesh.set(1, 3, ssw);
		pointMesh.set(2, 3, sse);

		Tile nwm = substNull(tiling.getOtherTile(new Edge(nnw, m.n.p1), nm), tiling.getOtherTile(new Edge(wnw, m.n.p1),
				wm));

		Tile nem = substNull(tiling.getOtherTile(new Edge(nne, m.n.p2), nm), tiling.getOtherTile(new Edge(ene, m.n.p2),
				em));

		Tile swm = substNull(tiling.getOtherTile(new Edge(ssw, m.s.p2), sm), tiling.getOtherTile(new Edge(wsw, m.s.p2),
				wm));

		Tile sem = substNull(tiling.getOtherTile(new Edge(sse, m.s.p1), sm), tiling.getOtherTile(new Edge(ese, m.s.p1),
				em));

		Position nw = Tile.getOppositePoint(nwm, m.n.p1);
		Position ne = Tile.getOppositePoint(nem, m.n.p2);
		Position sw = Tile.getOppositePoint(swm, m.s.p2);
		Position se = Tile.getOppositePoint(sem, m.s.p1);

		pointMesh.set(0, 0, nw);
		pointMesh.set(3, 0, ne);
		pointMesh.set(0, 3, sw);
		pointMesh.set(3, 3, se);

		return pointMesh;
	}

	protected static class Tiling {

		/**
		 * tiles keeps insertion order, and every pass iterates over it. The two maps list every
		 * tile touching an edge or a corner point. Because Edge equality ignores direction, two
		 * tiles that traverse a shared edge in opposite directions still land in the same list.
		 */
		private final List<Tile> tiles = new ArrayList<Tile>();
		private final Map<Edge, List<Tile>> edge2tiles = new HashMap<Edge, List<Tile>>();
		private final Map<Position, List<Tile>> point2tiles = new HashMap<Position, List<Tile>>();

		protected Tiling() {
		}

		protected void add(Position nw, Position ne, Position sw, Position se, Surface surface, double x, double y,
				double width, double height) {
			// One call indexes the tile under each of its four edges and each of its four corners.
			Tile tile = new Tile(nw, ne, sw, se, surface, x, y, width, height);
			this.tiles.add(tile);
			add(tile.n, tile);
			add(tile.e, tile);
			add(tile.s, tile);
			add(tile.w, tile);
			add(nw, tile);
			add(ne, tile);
			add(sw, tile);
			add(se, tile);
		}

		private void add(Edge edge, Tile tile) {
			List<Tile> tiles = this.edge2tiles.get(edge);
			if (tiles == null) {
				tiles = new ArrayList<Tile>();
				this.edge2tiles.put(edge, tiles);
			}
			tiles.add(tile);
		}

		private void add(Position point, Tile tile) {
			List<Tile> tiles = this.point2tiles.get(point);
			if (tiles == null) {
				tiles = new ArrayList<Tile>();
				this.point2tiles.put(point, tiles);
			}
			tiles.add(tile);
		}

		/**
		 * Tiles are compared by identity, and the first other tile in the list is returned. It is
		 * null on a border edge. If tile is null, the first tile on the edge is returned.
		 */
		protected Tile getOtherTile(Edge edge, Tile tile) {
			List<Tile> tiles = this.edge2tiles.get(edge);
			if (tiles != null) {
				for (Tile t : tiles) {
					if (t == tile) continue;
					return t;
				}
			}
			return null;
		}

		/**
		 * Only points touched by five or more tiles are listed. A point with three tiles does not
		 * count.
		 */
		protected List<Position> getIrregularPoints() {
			List<Position> irregularPoints = new ArrayList<Position>();
			for (Map.Entry<Position, List<Tile>> pointTiles : this.point2tiles.entrySet()) {
				if (pointTiles.getValue().size() > 4) {
					irregularPoints.add(pointTiles.getKey());
				}
			}
			return irregularPoints;
		}

		protected void markStraight(Tile tile, Edge edge, int mark0, int mark90) {

			// Walks a strip of tiles: it leaves each tile through the edge opposite the one it
			// entered by and crosses into the tile on the other side. Clearing the mark on the
			// start tile lets a second walk from the opposite edge pass that tile and continue the
			// other way.
			tile.markers = tile.markers & ~mark0;

			boolean d0 = edge.equals(tile.n) || edge.equals(tile.s);
			while (tile != null) {

				boolean d1 = edge.equals(tile.n) || edge.equals(tile.s);

				// When the edge the walk entered by is north/south in one tile but east/west in
				// the next, that tile is rotated relative to its neighbour. The two marks are
				// swapped so that the cut keeps following the strip.
				if (d1 != d0) {
					int m = mark0;
					mark0 = mark90;
					mark90 = m;
					d0 = d1;
				}

				// The walk stops at a tile that already carries the mark, which ends loops and
				// strips walked before. It also stops at a border, where getOtherTile gives null.
				if ((tile.markers & mark0) != 0) {
					break;
				} else {
					tile.markers = tile.markers | mark0;
				}

				edge = tile.getOppositeEdge(edge);
				tile = this.getOtherTile(edge, tile);
			}
		}
	}

	protected static class Edge {

		private final Position p1, p2;

		protected Edge(Position p1, Position p2) {
			this.p1 = p1;
			this.p2 = p2;
		}

		@Override
		public boolean equals(Object obj) {
			// An edge equals another with the same two endpoints in either order. The hash code is
			// the sum of both endpoint hashes, which likewise ignores order.
			if (obj instanceof Edge && (obj == this || ((Edge) obj).p1.equals(this.p1)
					&& ((Edge) obj).p2.equals(this.p2) || ((Edge) obj).p1.equals(this.p2)
					&& ((Edge) obj).p2.equals(this.p1))) return true;
			return false;
		}

		@Override
		public int hashCode() {
			return (this.p1 == null ? 0 : p1.hashCode()) + (this.p2 == null ? 0 : p2.hashCode());
		}

		/**
		 * Endpoints are compared by identity, and null is returned when p is neither endpoint.
		 */
		protected Position getOtherPoint(Position p) {
			if (this.p1 == p) {
				return this.p2;
			} else if (this.p2 == p) {
				return this.p1;
			} else {
				return null;
			}
		}

		protected static Position getOtherPoint(Edge e, Position p) {
			if (e == null) {
				return null;
			} else {
				return (e.getOtherPoint(p));
			}
		}
	}

	protected static class Tile {

		/**
		 * The V_SPLIT bit halves the tile's height and the H_SPLIT bit halves its width. Only
		 * setSplitMarks sets these bits, and tiles built by a pass start with none set.
		 */
		private int markers; // bits V_SPLIT and H_SPLIT

		private final Edge n, e, s, w;

		private final Surface surface;
		private final double x, y;

		private final double width;
		private final double height;

		protected Tile(Position nw, Position ne, Position sw, Position se, Surface surface, double x, double y,
				double width, double height) {
			// The edges run around the tile as nw to ne, ne to se, se to sw and sw to nw. Several
			// methods rely on this order for their corner lookups.
			this.n = new Edge(nw, ne);
			this.e = new Edge(ne, se);
			this.s = new Edge(se, sw);
			this.w = new Edge(sw, nw);
			this.surface = surface;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		/**
		 * Returns null when the edge does not belong to this tile.
		 */
		protected Edge getOppositeEdge(Edge edge) {
			if (edge.equals(this.n))
				return this.s;
			else if (edge.equals(this.s))
				return this.n;
			else if (edge.equals(this.w))
				return this.e;
			else if (edge.equals(this.e))
				return this.w;
			else
				return null;
		}

		/**
		 * Returns the diagonally opposite corner: nw and se pair up, as do ne and sw. The point
		 * must be the very corner object, since identity is compared; any other point gives null.
		 */
		protected Position getOppositePoint(Position point) {
			if (point == this.n.p1)
				return this.s.p1;
			else if (point == this.n.p2)
				return this.s.p2;
			else if (point == this.s.p1)
				return this.n.p1;
			else if (point == this.s.p2)
				return this.n.p2;
			else
				return null;
		}

		protected static Position getOppositePoint(Tile tile, Position p) {
			if (tile == null) {
				return null;
			} else {
				return (tile.getOppositePoint(p));
			}
		}
	}

	/**
	 * Creates a new mesh for the surfaces for which the resolution has been
	 * increased. If any of the surfaces are Bezier objects, they are first
	 * converted to point hoods with the given resolution.
	 * 
	 * @param bezRes Resolution for Bezier surfaces. Ignored if lower than 2.
	 * @param minSplits Minimum number of mesh steps.
	 * @param maxSplits Maximum number of mesh steps.
	 * @return Mesh of surfaces
	 */
	public Surfaces split(int bezRes, int minSplits, int maxSplits) {

		Surfaces converted;

		// bezRes below 2 leaves Bezier patches untouched, and the split passes then see no tiles
		// for them.
		if (bezRes >= 2) {
			converted = this.convert(bezRes, this.tagger);
		} else {
			converted = this;
		}

		// With no passes requested, the caller gets converted itself; when bezRes is below 2, that
		// is this instance, not a copy.
		if (minSplits == 0 && maxSplits == 0) {
			return converted;
		}

		Tiling tiling = converted.getTiling();

		// The list is needed only by IRREGULAR passes. Those run only while split < maxSplits,
		// after split has reached max(minSplits, 0), which requires maxSplits > minSplits. So an
		// IRREGULAR pass always gets a non-null list.
		List<Position> irregularPoints = (maxSplits > minSplits) ? tiling.getIrregularPoints() : null;

		int split = 0;

		// Each pass subdivides all tiles and then moves their corners. For example, minSplits 1
		// and maxSplits 3 give one ALL pass followed by two IRREGULAR passes.
		while (split < minSplits) {
			tiling = split(tiling, irregularPoints, SplitMode.ALL);
			tiling = correct(tiling, irregularPoints);
			split++;
		}

		// Adds one pass that only moves corners. For example, minSplits 0 and maxSplits 2 give one
		// NONE pass, then two IRREGULAR passes.
		if (minSplits <= 0 && maxSplits > 0) {
			tiling = split(tiling, irregularPoints, SplitMode.NONE);
			tiling = correct(tiling, irregularPoints);
		}

		while (split < maxSplits) {
			tiling = split(tiling, irregularPoints, SplitMode.IRREGULAR);
			tiling = correct(tiling, irregularPoints);
			split++;
		}

		Surfaces splitted = new Surfaces();

		// The hood tags are looked up in converted.tagger, since each tile's surface is a hood or
		// mesh held by converted. Surfaces that are neither hoods nor meshes are copied over
		// unchanged.
		splitted.addAsPointHoods(tiling, converted.tagger);
		for (Surface surface : converted)
			if (!(surface instanceof PointHood || surface instanceof PointMesh)) {
				splitted.add(surface);
				splitted.tagger.addTags(surface, this.tagger.getTags(surface));
			}

		return splitted;
	}

	private Surfaces convert(int resolution, Tagger<Object> tagger) {
		Surfaces converted = new Surfaces();

		Tiling tiling = new Tiling();
		for (Surface surface : this) {
			if (surface instanceof Bezier) {
				Bezier bezier = (Bezier) surface;
				// The corner ids are taken in cyclic order, so id 3 is passed as sw and id 2 as
				// se.
				tiling.add((Position) bezier.corners[0].id, (Position) bezier.corners[1].id,
						(Position) bezier.corners[3].id, (Position) bezier.corners[2].id, bezier, 0, 0, 1, 1);
			} else {
				converted.add(surface); // add directly if not a Bezier surface
				converted.tagger.addTags(surface, tagger.getTags(surface));
			}
		}

		// res is the last index of a mesh row or column. With resolution 4, res is 3 and each
		// border array holds points 0 to 3.
		final int res = resolution - 1;
		Tagger<Object> tagger2 = new Tagger<Object>();

		PointMeshes meshes = new PointMeshes();

		Map<Edge, Position[]> edge2points = new HashMap<Edge, Position[]>();

		for (Tile tile : tiling.tiles) {
			Bezier bezier = (Bezier) tile.surface;

			PointMesh mesh = bezier.getPointMesh(resolution, resolution);

			// The first tile to meet an edge stores that edge's border points: the tile's corner
			// Positions at both ends and its own sampled points in between. Later tiles copy those
			// same objects, so neighbouring meshes share their border points and later become
			// neighbours in the tiling. The n array runs west to east, e north to south, and s and
			// w in increasing column and row.
			Position[] n = edge2points.get(tile.n);
			if (n == null) {
				n = new Position[resolution];
				n[0] = tile.n.p1;
				n[res] = tile.n.p2;
				for (int c = 1; c < res; c++) {
					n[c] = mesh.get(c, 0);
				}
				mesh.set(0, 0, n[0]);
				mesh.set(res, 0, n[res]);
				edge2points.put(tile.n, n);
			} else if (tile.n.p1 == n[0]) {
				for (int c = 0; c <= res; c++) {
					mesh.set(c, 0, n[c]);
				}
			} else if (tile.n.p2 == n[0]) {
				for (int c = 0; c <= res; c++) {
					mesh.set(c, 0, n[res - c]);
				}
			}

			Position[] e = edge2points.get(tile.e);
			if (e == null) {
				e = new Position[resolution];
				e[0] = tile.e.p1;
				e[res] = tile.e.p2;
				for (int r = 1; r < res; r++) {
					e[r] = mesh.get(res, r);
				}
				mesh.set(res, 0, e[0]);
				mesh.set(res, res, e[res]);
				edge2points.put(tile.e, e);
			} else if (tile.e.p1 == e[0]) {
				for (int r = 0; r <= res; r++) {
					mesh.set(res, r, e[r]);
				}
			} else if (tile.e.p2 == e[0]) {
				for (int r = 0; r <= res; r++) {
					mesh.set(res, r, e[res - r]);
				}
			}

			Position[] s = edge2points.get(tile.s);
			if (s == null) {
				s = new Position[resolution];
				s[0] = tile.s.p2;
				s[res] = tile.s.p1;
				for (int c = 1; c < res; c++) {
					s[c] = mesh.get(c, res);
				}
				mesh.set(0, res, s[0]);
				mesh.set(res, res, s[res]);
				edge2points.put(tile.s, s);
			} else if (tile.s.p2 == s[0]) {
				for (int c = 0; c <= res; c++) {
					mesh.set(c, res, s[c]);
				}
			} else if (tile.s.p1 == s[0]) {
				for (int c = 0; c <= res; c++) {
					mesh.set(c, res, s[res - c]);
				}
			}

			Position[] w = edge2points.get(tile.w);
			if (w == null) {
				w = new Position[resolution];
				w[0] = tile.w.p2;
				w[res] = tile.w.p1;
				for (int r = 1; r < res; r++) {
					w[r] = mesh.get(0, r);
				}
				mesh.set(0, 0, w[0]);
				mesh.set(0, res, w[res]);
				edge2points.put(tile.w, w);
			} else if (tile.w.p2 == w[0]) {
				for (int r = 0; r <= res; r++) {
					mesh.set(0, r, w[r]);
				}
			} else if (tile.w.p1 == w[0]) {
				for (int r = 0; r <= res; r++) {
					mesh.set(0, r, w[res - r]);
				}
			}

			mesh.setColor(bezier.getColor());
			mesh.setMaterial(bezier.getMaterial());
			mesh.setRoundness(bezier.getRoundness());
			mesh.setTexture(bezier.getTexture());

			// tagger2 keys the tags by the new mesh, because addAsPointHoods looks tags up under
			// each tile's surface.
			tagger2.addTags(mesh, tagger.getTags(bezier));
			meshes.add(mesh);
		}

		converted.addAsPointHoods(meshes, tagger2);
		return converted;
	}

	private Tiling split(Tiling tiling, List<Position> irregularPoints, SplitMode splitMode) {

		if (splitMode == SplitMode.IRREGULAR) {
			setSplitMarks(tiling, irregularPoints);
		}

		// First the corners, edge midpoints and tile centres are computed from each tile's hood.
		// Then every tile is rebuilt from those shared points, so adjacent new tiles reference the
		// same Position objects.
		int k = tiling.tiles.size();

		// translate original corner points to their new positions
		Map<Position, Position> pos2pos = new HashMap<Position, Position>(k * 4);

		// translate original edges to points in the middle of the edge
		Map<Edge, Position> edge2mid = new HashMap<Edge, Position>(k * 4);

		// translate original tiles to points in the middle of the tile
		Map<Tile, Position> tile2mid = new HashMap<Tile, Position>(k);

		Position[][] points3x3 = new Position[3][3];

		for (Tile m : tiling.tiles) {

			PointHood hood = createHood(m, tiling);

			for (int j = 0; j < 3; j++) {
				for (int i = 0; i < 3; i++) {
					// A new Position is created for every cell on every tile because the maps keep
					// references to these objects. The array only holds them for the moment.
					points3x3[j][i] = new Position();
					hood.getPosition(i * 0.5, j * 0.5, points3x3[j][i]);
				}
			}

			// Corners and edges are shared, so a later tile overwrites the entry of an earlier
			// one. The value kept is the one from the last tile in list order that touches the
			// point or edge.
			pos2pos.put(m.n.p1, points3x3[0][0]);
			pos2pos.put(m.n.p2, points3x3[0][2]);
			pos2pos.put(m.s.p2, points3x3[2][0]);
			pos2pos.put(m.s.p1, points3x3[2][2]);

			edge2mid.put(m.n, points3x3[0][1]);
			edge2mid.put(m.e, points3x3[1][2]);
			edge2mid.put(m.s, points3x3[2][1]);
			edge2mid.put(m.w, points3x3[1][0]);

			tile2mid.put(m, points3x3[1][1]);
		}

		Tiling splitted = new Tiling();

		for (Tile t : tiling.tiles) {

			// In this code, vertical halves the height into a top and a bottom tile, and
			// horizontal halves the width into a left and a right tile.
			boolean vertical = splitMode == SplitMode.NONE ? false : splitMode == SplitMode.ALL ? true
					: (t.markers & V_SPLIT) != 0;
			boolean horizontal = splitMode == SplitMode.NONE ? false : splitMode == SplitMode.ALL ? true
					: (t.markers & H_SPLIT) != 0;

			if (vertical && horizontal) {

				// The texture rectangle is halved along with the tile. A tile at x 0.5, y 0 with
				// size 0.5 by 0.5 yields quarters at (0.5, 0), (0.75, 0), (0.5, 0.25) and (0.75,
				// 0.25), each 0.25 by 0.25.
				double wid = t.width / 2.0;
				double hei = t.height / 2.0;

				Position nw = pos2pos.get(t.n.p1);
				Position n = edge2mid.get(t.n);
				Position ne = pos2pos.get(t.n.p2);

				Position w = edge2mid.get(t.w);
				Position m = tile2mid.get(t);
				Position e = edge2mid.get(t.e);

				Position sw = pos2pos.get(t.s.p2);
				Position s = edge2mid.get(t.s);
				Position se = pos2pos.get(t.s.p1);

				splitted.add(nw, n, w, m, t.surface, t.x, t.y, wid, hei);
				splitted.add(n, ne, m, e, t.surface, t.x + wid, t.y, wid, hei);
				splitted.add(w, m, sw, s, t.surface, t.x, t.y + hei, wid, hei);
				splitted.add(m, e, s, se, t.surface, t.x + wid, t.y + hei, wid, hei);

			} else if (vertical) {

				double hei = t.height / 2.0;

				Position nw = pos2pos.get(t.n.p1);
				Position ne = pos2pos.get(t.n.p2);

				Position w = edge2mid.get(t.w);
				Position e = edge2mid.get(t.e);

				Position sw = pos2pos.get(t.s.p2);
				Position se = pos2pos.get(t.s.p1);

				splitted.add(nw, ne, w, e, t.surface, t.x, t.y, t.width, hei);
				splitted.add(w, e, sw, se, t.surface, t.x, t.y + hei, t.width, hei);

			} else if (horizontal) {

				double wid = t.width / 2.0;

				Position nw = pos2pos.get(t.n.p1);
				Position n = edge2mid.get(t.n);
				Position ne = pos2pos.get(t.n.p2);

				Position sw = pos2pos.get(t.s.p2);
				Position s = edge2mid.get(t.s);
				Position se = pos2pos.get(t.s.p1);

				splitted.add(nw, n, sw, s, t.surface, t.x, t.y, wid, t.height);
				splitted.add(n, ne, s, se, t.surface, t.x + wid, t.y, wid, t.height);

			} else { // neither horizontal nor vertical split

				Position nw = substNull(pos2pos.get(t.n.p1), t.n.p1);
				Position ne = substNull(pos2pos.get(t.n.p2), t.n.p2);
				Position sw = substNull(pos2pos.get(t.s.p2), t.s.p2);
				Position se = substNull(pos2pos.get(t.s.p1), t.s.p1);

				splitted.add(nw, ne, sw, se, t.surface, t.x, t.y, t.width, t.height);
			}
		}

		// The irregular points are replaced by their new corner objects, so that the next
		// setSplitMarks can find them in the new tiling's point index.
		changePoints(irregularPoints, pos2pos);
		return splitted;
	}

	private Tiling correct(Tiling tiling, List<Position> points) {
		int s = tiling.tiles.size();
		Map<Position, Position> pos2pos = new HashMap<Position, Position>(s);

		Position[][] points2x2 = new Position[2][2];

		for (Tile m : tiling.tiles) {

			PointHood hood = createHood(m, tiling);

			for (int j = 0; j < 2; j++) {
				for (int i = 0; i < 2; i++) {
					points2x2[j][i] = new Position();
					hood.getPosition(i, j, points2x2[j][i]);
					// Each new corner combines the hood's surface point at parameter 0 or 1 with
					// the current corner point through mirrorPoint. As in split, a point shared by
					// several tiles keeps the value from the last tile that touches it.
					points2x2[j][i].mirrorPoint(hood.corners[j][i].point, 1.5);
				}
			}

			pos2pos.put(m.n.p1, points2x2[0][0]);
			pos2pos.put(m.n.p2, points2x2[0][1]);
			pos2pos.put(m.s.p2, points2x2[1][0]);
			pos2pos.put(m.s.p1, points2x2[1][1]);
		}

		// The rebuilt tiles keep their surface and texture rectangle, but their split markers
		// start cleared.
		Tiling corrected = new Tiling();
		for (Tile t : tiling.tiles) {
			Position nw = substNull(pos2pos.get(t.n.p1), t.n.p1);
			Position ne = substNull(pos2pos.get(t.n.p2), t.n.p2);
			Position sw = substNull(pos2pos.get(t.s.p2), t.s.p2);
			Position se = substNull(pos2pos.get(t.s.p1), t.s.p1);
			corrected.add(nw, ne, sw, se, t.surface, t.x, t.y, t.width, t.height);
		}

		changePoints(points, pos2pos);
		return corrected;
	}

	private void changePoints(List<Position> points, Map<Position, Position> pos2pos) {
		if (points != null) {
			// Points with no entry in the map keep their current object.
			for (int i = 0; i < points.size(); i++) {
				Position p = points.get(i);
				Position q = pos2pos.get(p);
				if (q != null) points.set(i, q);
			}
		}
	}

	private void setSplitMarks(Tiling tiling, List<Position> irregularPoints) {

		for (Position point : irregularPoints) {
			// Each tile around an irregular point gets both marks. The walks carry the width cut
			// down and up its column, and the height cut along its row, so that neighbours split
			// along the same lines up to a border or until the strip closes on itself.
			for (Tile tile : tiling.point2tiles.get(point)) {

				tiling.markStraight(tile, tile.n, H_SPLIT, V_SPLIT);
				tiling.markStraight(tile, tile.e, V_SPLIT, H_SPLIT);
				tiling.markStraight(tile, tile.s, H_SPLIT, V_SPLIT);
				tiling.markStraight(tile, tile.w, V_SPLIT, H_SPLIT);
			}
		}
	}

	private static <X> X substNull(X value, X subst) {
		return value == null ? subst : value;
	}

	/**
	 * Bit values for Tile.markers. Both bits together cut a tile into four.
	 */
	private static final int V_SPLIT = 1, H_SPLIT = 2;

}
