/*
 * Provides the shared base for surfaces drawn as Java 3D shapes. SurfaceShape builds each shape's
 * appearance and hands mouse and key picks back to its owning surface, which relays them to every
 * registered listener. The two createGeometry methods turn either a grid of points or a polyline
 * into a QuadArray with one texture coordinate set per SIDES entry. They map vertex positions back
 * through the group and pass the result to optimize, which adds normals and turns the quads into
 * strips. Subclasses supply setRoundness, setGroup and reshape.
 */
package e3d.j3d.objects;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.geometry.Stripifier;
import com.sun.j3d.utils.picking.PickIntersection;

import e3d.euclidean.E3DVector;
import e3d.euclidean.transformations.E3DRotation;
import e3d.j3d.interfaces.J3DColoredObject;
import e3d.j3d.interfaces.J3DMaterialObject;
import e3d.j3d.interfaces.J3DTexturedObject;
import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.objects.util.J3DAtomicPart;
import e3d.j3d.util.J3DEventListener;
import e3d.texture.E3DTextureFile;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TextureUnitState;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.TexCoord2f;

/**
 * Holds the colour, roundness, material and individual texture of one surface. color is final, so
 * it can only be changed in place, and the instance returned by getColor stays the one the surface
 * uses.
 */
public abstract class J3DSurface extends J3DObject implements
		J3DTexturedObject, J3DMaterialObject, J3DColoredObject {
	/**
	 * Returned by getMaterial; nothing in this class assigns it, so it stays null unless a
	 * subclass or caller sets it.
	 */
	protected E3DMaterial material;
	/**
	 * Stored and returned exactly as passed to setIndividualTexture.
	 */
	protected E3DTextureFile individualTexture;

	@SuppressWarnings("serial")
	protected class SurfaceShape extends Shape3D implements J3DAtomicPart {
		/**
		 * Leaves the geometry to be set later. Both constructors end in init, so every shape gets
		 * the same appearance.
		 */
		protected SurfaceShape(final Color3f diffuseColor,
				final int polygonMode, final int shadeModel) {
			super();
			init(diffuseColor, polygonMode, shadeModel);
		}

		protected SurfaceShape(final Geometry geometry,
				final Color3f diffuseColor, final int polygonMode,
				final int shadeModel) {
			super(geometry);
			init(diffuseColor, polygonMode, shadeModel);
		}

		/**
		 * Builds the appearance. The material colours are the diffuse colour times 0.7, so (1,
		 * 0.5, 0) becomes (0.7, 0.35, 0) for ambient, diffuse and specular alike. The
		 * ColoringAttributes keep the full colour, which Java 3D uses when lighting is off.
		 */
		private void init(final Color3f diffuseColor, final int polygonMode,
				final int shadeModel) {
			final Material material = new Material();
			final Color3f shadowColor = new Color3f(diffuseColor.x * 0.7f,
					diffuseColor.y * 0.7f, diffuseColor.z * 0.7f);
			material.setAmbientColor(shadowColor);
			material.setDiffuseColor(shadowColor);
			material.setSpecularColor(shadowColor);
			material.setShininess(64f);
			// These write capabilities let the material, colour and transparency be changed after
			// the shape is live; without them Java 3D throws CapabilityNotSetException on later
			// writes.
			material.setCapability(Material.ALLOW_COMPONENT_WRITE);
			final ColoringAttributes coloring = new ColoringAttributes(
					diffuseColor, shadeModel);
			coloring.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
			final TransparencyAttributes transparency = new TransparencyAttributes(
					TransparencyAttributes.NONE, 0);
			// Culling is off, so both faces are drawn. Back-face normal flip lights the back side
			// with reversed normals.
			final PolygonAttributes polygon = new PolygonAttributes(
					polygonMode, PolygonAttributes.CULL_NONE, 0f);
			polygon.setBackFaceNormalFlip(true);
			final Appearance appearance = new Appearance();
			appearance.setPolygonAttributes(polygon);
			appearance.setColoringAttributes(coloring);
			appearance.setTransparencyAttributes(transparency);
			appearance.setMaterial(material);
			appearance
					.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);

			// Creates one texture unit per SIDES entry, each modulating a texture that is not yet
			// set with the lit colour. ALLOW_STATE_WRITE lets a texture be placed in a unit later.
			// Units are indexed by the SIDES values themselves, so those values must run from 0 to
			// SIDES.length-1.
			final TextureUnitState[] textureUnitStates = new TextureUnitState[SIDES.length];
			for (final int side : SIDES) {
				final TextureAttributes texture = new TextureAttributes();
				texture.setTextureMode(TextureAttributes.MODULATE);
				textureUnitStates[side] = new TextureUnitState(null, texture,
						null);
				textureUnitStates[side]
						.setCapability(TextureUnitState.ALLOW_STATE_WRITE);
			}
			appearance.setTextureUnitState(textureUnitStates);
			setAppearance(appearance);
		}

		/**
		 * Pick callbacks go to the outer surface's handlers, which pass the surface, not this
		 * shape, to listeners.
		 */
		public void clicked(final MouseEvent evt,
				final PickIntersection intersection) {
			getThis().clicked(evt, intersection);
		}

		public void movedOver(final MouseEvent evt,
				final PickIntersection intersection) {
			getThis().movedOver(evt, intersection);
		}

		public void typed(final KeyEvent evt,
				final PickIntersection intersection) {
			getThis().typed(evt, intersection);
		}

		/**
		 * Replaces the whole TransparencyAttributes object, which
		 * ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE permits on a live shape. A value of 0 selects NONE
		 * (opaque); any other value uses FASTEST blending at that value, e.g. 0.5 for half
		 * see-through.
		 */
		public void setTransparency(final float transparency) {
			getAppearance()
					.setTransparencyAttributes(
							new TransparencyAttributes(
									transparency == 0f ? TransparencyAttributes.NONE
											: TransparencyAttributes.FASTEST,
									transparency));
		}

		/**
		 * Empty, so selection leaves the look unchanged.
		 */
		public void setSelected(final boolean selected) {
		}

		public J3DSurface getObject() {
			return getThis();
		}
	}

	/**
	 * Filled by copying in the constructor, so later changes to the caller's Color3f don't reach
	 * the surface.
	 */
	protected final Color3f color = new Color3f();
	/**
	 * Returned by getRoundness; this class never writes it.
	 */
	protected double roundness;

	public J3DSurface(final Color3f color) {
		super();
		this.color.set(color);
	}

	public Color3f getColor() {
		return color;
	}

	public E3DMaterial getMaterial() {
		return material;
	}

	public E3DTextureFile getIndividualTexture() {
		return individualTexture;
	}

	public void setIndividualTexture(final E3DTextureFile textureFile) {
		individualTexture = textureFile;
	}

	public double getRoundness() {
		return roundness;
	}

	public abstract void setRoundness(double roundness);

	public abstract void setGroup(J3DGroup group);

	/**
	 * Null here, meaning the surface has no anchor; subclasses may override.
	 */
	protected J3DAnchor getAnchor() {
		return null;
	}

	/**
	 * Called from SurfaceShape; each listener gets this surface, the event and the pick
	 * intersection.
	 */
	protected void clicked(final MouseEvent evt,
			final PickIntersection intersection) {
		for (final J3DEventListener listener : listeners) {
			listener.clicked(this, evt, intersection);
		}
	}

	protected void movedOver(final MouseEvent evt,
			final PickIntersection intersection) {
		for (final J3DEventListener listener : listeners) {
			listener.movedOver(this, evt, intersection);
		}
	}

	protected void typed(final KeyEvent evt,
			final PickIntersection intersection) {
		for (final J3DEventListener listener : listeners) {
			listener.typed(this, evt, intersection);
		}
	}

	/**
	 * Reports any update to listeners as a reshape.
	 */
	public void updated() {
		for (final J3DEventListener listener : listeners) {
			listener.reshaped(this);
		}
	}

	/**
	 * Any anchor or component leads to the same reshaped notice; the arguments aren't read.
	 */
	public void transformed(final TransformGroup anchor, final int component) {
		for (final J3DEventListener listener : listeners) {
			listener.reshaped(this);
		}
	}

	/**
	 * Does nothing here; subclasses may override.
	 */
	public void transformationFinished(final TransformGroup anchor,
			final int component) {
	}

	public abstract void reshape();

	/**
	 * Builds one quad per cell of the points grid. A grid w points wide and h high gives
	 * (w-1)*(h-1) cells of four vertices each, so a 3 by 3 grid gives 16 vertices. col, row, cols
	 * and rows place this grid as one tile of a cols by rows layout in texture set 0. Returns null
	 * when the count isn't positive, e.g. for a grid one point wide.
	 */
	protected Geometry createGeometry(
			final Matrix2D<? extends E3DVector> points, final int col,
			final int row, final int cols, final int rows,
			final double collisionCreaseAngle) {
		final int numberOfPoints = (points.width() - 1)
				* (points.height() - 1) * 4;
		if (numberOfPoints <= 0) {
			return null;
		}
		final int textures = SIDES.length;
		// Texture unit i reads coordinate set i.
		final int[] texCoordSetMap = new int[textures];
		for (final int side : SIDES) {
			texCoordSetMap[side] = side;
		}
		final QuadArray quadArray = new QuadArray(numberOfPoints,
				GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2,
				textures, texCoordSetMap);
		int index = 0;
		int frontIndex = 0;
		int topIndex = 0;
		int leftIndex = 0;
		int textureIndex = 0;
		// Sets 1 to 3 map a coordinate c to c*0.5+0.5, so -1 to 1 becomes 0 to 1 in texture space;
		// for example x = -1 gives 0 and x = 0.4 gives 0.7.
		final double containerSizeFactorX = 0.5;
		final double containerSizeFactorY = 0.5;
		final double containerSizeFactorZ = 0.5;
		final double containerSizeOffsetX = 0.5;
		final double containerSizeOffsetY = 0.5;
		final double containerSizeOffsetZ = 0.5;
		// These are the cell counts per axis, held as floats so (u-1)/textureFactorX isn't integer
		// division.
		final float textureFactorX = (points.width() - 1);
		final float textureFactorY = (points.height() - 1);

		for (int v = 1; v < points.height(); ++v) {
			for (int u = 1; u < points.width(); ++u) {
				// Texture set 0 places cell u within tile col of cols. With 3 points across (two
				// cells), col 1 and cols 2, u = 1 spans 0.5 to 0.75 and u = 2 spans 0.75 to 1, so
				// this grid fills the right half of the texture.
				final float text0x = ((u - 1) / textureFactorX + col) / cols;
				final float text0y = ((v - 1) / textureFactorY + row) / rows;
				final float text1x = ((u - 0) / textureFactorX + col) / cols;
				final float text1y = ((v - 1) / textureFactorY + row) / rows;
				final float text2x = ((u - 0) / textureFactorX + col) / cols;
				final float text2y = ((v - 0) / textureFactorY + row) / rows;
				final float text3x = ((u - 1) / textureFactorX + col) / cols;
				final float text3y = ((v - 0) / textureFactorY + row) / rows;
				// Corners go round the cell in order (u-1,v-1), (u,v-1), (u,v), (u-1,v), because
				// each four consecutive QuadArray vertices form one quad's outline.
				final E3DVector p1 = points.get(u - 1, v - 1);
				final E3DVector p2 = points.get(u - 0, v - 1);
				final E3DVector p3 = points.get(u - 0, v - 0);
				final E3DVector p4 = points.get(u - 1, v - 0);

				// A cell with any null corner is skipped; none of its vertices or texture
				// coordinates are written.
				if (p1 != null && p2 != null && p3 != null && p4 != null) {
					final Point3d v1 = new Point3d(p1.x, p1.y, p1.z);
					final Point3d v2 = new Point3d(p2.x, p2.y, p2.z);
					final Point3d v3 = new Point3d(p3.x, p3.y, p3.z);
					final Point3d v4 = new Point3d(p4.x, p4.y, p4.z);
					// Positions are mapped back through the group with untransform. The texture
					// sets below still use the unmapped p values.
					if (group != null) {
						group.untransform(v1);
						group.untransform(v2);
						group.untransform(v3);
						group.untransform(v4);
					}
					quadArray.setCoordinate(index++, v1);
					quadArray.setCoordinate(index++, v2);
					quadArray.setCoordinate(index++, v3);
					quadArray.setCoordinate(index++, v4);

					// Set 1 projects onto x and y, set 2 onto x and z, and set 3 onto z and y,
					// each with the 0.5 scale and offset above.
					quadArray.setTextureCoordinate(1, frontIndex++,
							new TexCoord2f((float) (p1.x
									* containerSizeFactorX + containerSizeOffsetX),
									(float) (p1.y * containerSizeFactorY + containerSizeOffsetY)));
					quadArray.setTextureCoordinate(1, frontIndex++,
							new TexCoord2f((float) (p2.x
									* containerSizeFactorX + containerSizeOffsetX),
									(float) (p2.y * containerSizeFactorY + containerSizeOffsetY)));
					quadArray.setTextureCoordinate(1, frontIndex++,
							new TexCoord2f((float) (p3.x
									* containerSizeFactorX + containerSizeOffsetX),
									(float) (p3.y * containerSizeFactorY + containerSizeOffsetY)));
					quadArray.setTextureCoordinate(1, frontIndex++,
							new TexCoord2f((float) (p4.x
									* containerSizeFactorX + containerSizeOffsetX),
									(float) (p4.y * containerSizeFactorY + containerSizeOffsetY)));

					quadArray.setTextureCoordinate(2, topIndex++,
							new TexCoord2f((float) (p1.x
									* containerSizeFactorX + containerSizeOffsetX),
									(float) (p1.z * containerSizeFactorZ + containerSizeOffsetZ)));
					quadArray.setTextureCoordinate(2, topIndex++,
							new TexCoord2f((float) (p2.x
									* containerSizeFactorX + containerSizeOffsetX),
									(float) (p2.z * containerSizeFactorZ + containerSizeOffsetZ)));
					quadArray.setTextureCoordinate(2, topIndex++,
							new TexCoord2f((float) (p3.x
									* containerSizeFactorX + containerSizeOffsetX),
									(float) (p3.z * containerSizeFactorZ + containerSizeOffsetZ)));
					quadArray.setTextureCoordinate(2, topIndex++,
							new TexCoord2f((float) (p4.x
									* containerSizeFactorX + containerSizeOffsetX),
									(float) (p4.z * containerSizeFactorZ + containerSizeOffsetZ)));

					quadArray.setTextureCoordinate(3, leftIndex++,
							new TexCoord2f((float) (p1.z
									* containerSizeFactorZ + containerSizeOffsetZ),
									(float) (p1.y * containerSizeFactorY + containerSizeOffsetY)));
					quadArray.setTextureCoordinate(3, leftIndex++,
							new TexCoord2f((float) (p2.z
									* containerSizeFactorZ + containerSizeOffsetZ),
									(float) (p2.y * containerSizeFactorY + containerSizeOffsetY)));
					quadArray.setTextureCoordinate(3, leftIndex++,
							new TexCoord2f((float) (p3.z
									* containerSizeFactorZ + containerSizeOffsetZ),
									(float) (p3.y * containerSizeFactorY + containerSizeOffsetY)));
					quadArray.setTextureCoordinate(3, leftIndex++,
							new TexCoord2f((float) (p4.z
									* containerSizeFactorZ + containerSizeOffsetZ),
									(float) (p4.y * containerSizeFactorY + containerSizeOffsetY)));

					quadArray.setTextureCoordinate(0, textureIndex++,
							new TexCoord2f(text0x, text0y));
					quadArray.setTextureCoordinate(0, textureIndex++,
							new TexCoord2f(text1x, text1y));
					quadArray.setTextureCoordinate(0, textureIndex++,
							new TexCoord2f(text2x, text2y));
					quadArray.setTextureCoordinate(0, textureIndex++,
							new TexCoord2f(text3x, text3y));
				}
			}
		}

		return optimize(quadArray, collisionCreaseAngle);
	}

	// Builds a tube of the given radius along the polyline.
	protected Geometry createGeometry(final E3DVector[] vectors,
			final int precision, final double radius,
			final double collisionCreaseAngle) {

		// Each of the vectors.length-1 segments gets a ring of precision quads of four vertices,
		// e.g. 3 points at precision 8 give 2*8*4 = 64. Returns null when the count isn't
		// positive, e.g. for a single point or precision 0.
		final int numberOfPoints = (vectors.length - 1) * precision * 4;
		if (numberOfPoints <= 0) {
			return null;
		}
		final int frameTextures = SIDES.length;
		final int[] textureMap = new int[frameTextures];
		for (final int side : SIDES) {
			textureMap[side] = side;
		}
		final QuadArray quadArray = new QuadArray(numberOfPoints,
				GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2,
				frameTextures, textureMap);
		int index = 0;
		int frontIndex = 0;
		int topIndex = 0;
		int leftIndex = 0;
		final double containerSizeFactorX = 0.5;
		final double containerSizeFactorY = 0.5;
		final double containerSizeFactorZ = 0.5;
		final double containerSizeOffsetX = 0.5;
		final double containerSizeOffsetY = 0.5;
		final double containerSizeOffsetZ = 0.5;
		// The rotation and both ring arrays are reused for every segment; each segment overwrites
		// all precision entries before reading them.
		final E3DRotation rotation = new E3DRotation();
		final E3DVector[] cur = new E3DVector[precision];
		final E3DVector[] pre = new E3DVector[precision];

		for (int v = 1; v < vectors.length; ++v) {
			// Each segment builds its own rings, so neighbouring segments don't share vertices.
			final E3DVector x1 = vectors[v - 1];
			final E3DVector x2 = vectors[v];
			final E3DVector x = x1.diff(x2);
			rotation.set(x, false, false, false);

			for (int l = 0; l < precision; ++l) {
				// Ring points start on a circle of the given radius in the z = 0 plane and are
				// then rotated. With precision 4 the angles are 0, π/2, π and 3π/2, giving
				// (0,r,0), (r,0,0), (0,-r,0) and (-r,0,0) before rotation.
				final double direction = (2 * Math.PI / precision) * l;

				final E3DVector w = new E3DVector(Math.sin(direction) * radius,
						Math.cos(direction) * radius, 0);
				rotation.transform(w);
				// The same offset w is added at both ends, so cur holds the ring around x1 and pre
				// the ring around x2.
				cur[l] = w.sum(x1);
				pre[l] = w.sum(x2);
			}

			for (int l = 0; l < precision; ++l) {
				// ll wraps the last index to 0; with precision 4, the quad for l = 3 joins point 3
				// to point 0 and closes the tube.
				final int ll = ((l + 1) % precision);

				// The corners run along the segment at l, across to ll at x2, and back, outlining
				// one side panel.
				final E3DVector p1 = cur[l];
				final E3DVector p2 = pre[l];
				final E3DVector p3 = pre[ll];
				final E3DVector p4 = cur[ll];

				final Point3d v1 = new Point3d(p1.x, p1.y, p1.z);
				final Point3d v2 = new Point3d(p2.x, p2.y, p2.z);
				final Point3d v3 = new Point3d(p3.x, p3.y, p3.z);
				final Point3d v4 = new Point3d(p4.x, p4.y, p4.z);
				if (group != null) {
					group.untransform(v1);
					group.untransform(v2);
					group.untransform(v3);
					group.untransform(v4);
				}
				quadArray.setCoordinate(index++, v1);
				quadArray.setCoordinate(index++, v2);
				quadArray.setCoordinate(index++, v3);
				quadArray.setCoordinate(index++, v4);

				// Only sets 1 to 3 are written here, with the same planar mapping as the grid
				// builder and the positions before untransform.
				quadArray.setTextureCoordinate(1, frontIndex++,
						new TexCoord2f((float) (p1.x * containerSizeFactorX
								+ containerSizeOffsetX),
								(float) (p1.y * containerSizeFactorY + containerSizeOffsetY)));
				quadArray.setTextureCoordinate(1, frontIndex++,
						new TexCoord2f((float) (p2.x * containerSizeFactorX
								+ containerSizeOffsetX),
								(float) (p2.y * containerSizeFactorY + containerSizeOffsetY)));
				quadArray.setTextureCoordinate(1, frontIndex++,
						new TexCoord2f((float) (p3.x * containerSizeFactorX
								+ containerSizeOffsetX),
								(float) (p3.y * containerSizeFactorY + containerSizeOffsetY)));
				quadArray.setTextureCoordinate(1, frontIndex++,
						new TexCoord2f((float) (p4.x * containerSizeFactorX
								+ containerSizeOffsetX),
								(float) (p4.y * containerSizeFactorY + containerSizeOffsetY)));

				quadArray.setTextureCoordinate(2, topIndex++,
						new TexCoord2f((float) (p1.x * containerSizeFactorX
								+ containerSizeOffsetX),
								(float) (p1.z * containerSizeFactorZ + containerSizeOffsetZ)));
				quadArray.setTextureCoordinate(2, topIndex++,
						new TexCoord2f((float) (p2.x * containerSizeFactorX
								+ containerSizeOffsetX),
								(float) (p2.z * containerSizeFactorZ + containerSizeOffsetZ)));
				quadArray.setTextureCoordinate(2, topIndex++,
						new TexCoord2f((float) (p3.x * containerSizeFactorX
								+ containerSizeOffsetX),
								(float) (p3.z * containerSizeFactorZ + containerSizeOffsetZ)));
				quadArray.setTextureCoordinate(2, topIndex++,
						new TexCoord2f((float) (p4.x * containerSizeFactorX
								+ containerSizeOffsetX),
								(float) (p4.z * containerSizeFactorZ + containerSizeOffsetZ)));

				quadArray.setTextureCoordinate(3, leftIndex++,
						new TexCoord2f((float) (p1.z * containerSizeFactorZ
								+ containerSizeOffsetZ),
								(float) (p1.y * containerSizeFactorY + containerSizeOffsetY)));
				quadArray.setTextureCoordinate(3, leftIndex++,
						new TexCoord2f((float) (p2.z * containerSizeFactorZ
								+ containerSizeOffsetZ),
								(float) (p2.y * containerSizeFactorY + containerSizeOffsetY)));
				quadArray.setTextureCoordinate(3, leftIndex++,
						new TexCoord2f((float) (p3.z * containerSizeFactorZ
								+ containerSizeOffsetZ),
								(float) (p3.y * containerSizeFactorY + containerSizeOffsetY)));
				quadArray.setTextureCoordinate(3, leftIndex++,
						new TexCoord2f((float) (p4.z * containerSizeFactorZ
								+ containerSizeOffsetZ),
								(float) (p4.y * containerSizeFactorY + containerSizeOffsetY)));
			}
		}

		return optimize(quadArray, collisionCreaseAngle);
	}

	/**
	 * These are instance fields, not static, so the lock in optimize serialises calls on one
	 * surface only.
	 */
	private final NormalGenerator NORMAL_GENERATOR = new NormalGenerator();
	private final Stripifier STRIPIFIER = new Stripifier();

	/**
	 * Wraps the quads in a GeometryInfo, generates normals using collisionCreaseAngle as the
	 * crease angle, then stripifies. Faces meeting at a sharper angle than the crease angle keep
	 * separate normals and show a hard edge. The lock spans the whole sequence because
	 * setCreaseAngle changes the shared generator for the following generateNormals.
	 */
	protected Geometry optimize(final QuadArray quadArray,
			final double collisionCreaseAngle) {
		synchronized (NORMAL_GENERATOR) {
			final GeometryInfo geometryInfo = new GeometryInfo(quadArray);
			geometryInfo.recomputeIndices();
			NORMAL_GENERATOR.setCreaseAngle(collisionCreaseAngle);
			NORMAL_GENERATOR.generateNormals(geometryInfo);
			STRIPIFIER.stripify(geometryInfo);
			geometryInfo.recomputeIndices();
			return geometryInfo.getGeometryArray();
		}
	}

	/**
	 * Lets SurfaceShape reach the owning surface's protected handlers.
	 */
	private J3DSurface getThis() {
		return this;
	}
}
