/*
 * Builds a flat rectangle, optionally with thickness, as two separately styled Java 3D shapes
 * under the anchor inherited from J3DTangent. side1 faces +y and side2 faces −y, and each has its
 * own appearance, so textures and colours can differ per side. createGeometries computes the
 * geometry once in the constructor and nothing rebuilds it, so recreate has no work to do. Mouse
 * and key picks on either shape go through the inner class to this rectangle, which passes them to
 * its listeners with itself as the source.
 */
package e3d.j3d.objects;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.picking.PickIntersection;

import e3d.bezier.Needle;
import e3d.j3d.objects.util.J3DAtomicPart;
import e3d.j3d.util.J3DEventListener;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.TexCoord2f;

public class J3DRectangle extends J3DTangent {

	/**
	 * Values for the textureRotation argument of createGeometries; each step moves the texture
	 * corners on by one vertex.
	 */
	public static final int ROTATE_0_DEGREES = 0;
	public static final int ROTATE_90_DEGREES = 1;
	public static final int ROTATE_180_DEGREES = 2;
	public static final int ROTATE_270_DEGREES = 3;

	/**
	 * One face of the rectangle; back-face culling makes it visible only from its front, so two
	 * shapes with opposite winding are needed.
	 */
	protected class RectangularShape extends Shape3D implements J3DAtomicPart {
		protected RectangularShape(Geometry geometry, final Texture2D texture) {
			super(geometry);
			// Material and colouring start white; the capabilities set below let setColor1/2 and
			// setTransparency change them on a live shape.
			Color3f color = new Color3f(1, 1, 1);
			Material material = new Material();
			material.setAmbientColor(color);
			material.setDiffuseColor(color);
			material.setSpecularColor(color);
			material.setCapability(Material.ALLOW_COMPONENT_WRITE);
			PolygonAttributes polygon = new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0);
			ColoringAttributes coloring = new ColoringAttributes(color, ColoringAttributes.FASTEST);
			coloring.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
			TextureAttributes texturing = new TextureAttributes();
			TransparencyAttributes transparency = new TransparencyAttributes(TransparencyAttributes.NONE, 0);
			Appearance appearance = new Appearance();
			appearance.setPolygonAttributes(polygon);
			appearance.setColoringAttributes(coloring);
			appearance.setTextureAttributes(texturing);
			appearance.setTransparencyAttributes(transparency);
			appearance.setMaterial(material);
			appearance.setTexture(texture);
			// Texture write is needed by setTexture1/2; transparency attribute write is needed
			// because setTransparency installs a new attributes object.
			appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
			appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
			setAppearance(appearance);
		}

		@Override
		public void clicked(MouseEvent event, PickIntersection intersection) {
			// getThis hands the event to the enclosing rectangle so that it reaches the
			// rectangle's listeners.
			getThis().clicked(event, intersection);
		}

		@Override
		public void movedOver(MouseEvent event, PickIntersection intersection) {
			getThis().movedOver(event, intersection);
		}

		@Override
		public void typed(KeyEvent event, PickIntersection intersection) {
			getThis().typed(event, intersection);
		}

		@Override
		public void setTransparency(float transparency) {
			// Zero selects NONE, so an opaque face skips transparency; any other value uses
			// FASTEST with that transparency.
			getAppearance().setTransparencyAttributes(new TransparencyAttributes((transparency == 0 ? TransparencyAttributes.NONE : TransparencyAttributes.FASTEST), transparency));
		}

		@Override
		public void setSelected(boolean selected) {
			// does nothing
		}

		@Override
		public J3DRectangle getObject() {
			return getThis();
		}
	}

	public static class Parameters {
		// nothing at the moment
	};

	public static Parameters getDefaultParameters() {
		return new Parameters();
	}

	/**
	 * One shape per face; both start with the same texture object from the constructor.
	 */
	private final RectangularShape side1;
	private final RectangularShape side2;
	protected final Parameters parameters;

	public J3DRectangle(Texture2D texture, int textureDirection, double width, double height, double thickness, Needle node, boolean pickable, Parameters parameters) throws IOException {
		super(node, pickable);
		this.parameters = parameters;
		// Index 0 is the face at +y, index 1 the face at −y.
		Geometry[] geometries = createGeometries(width, height, thickness, textureDirection);
		this.side1 = new RectangularShape(geometries[0], texture);
		this.side2 = new RectangularShape(geometries[1], texture);
		anchor.addChild(side1);
		anchor.addChild(side2);
	}

	@Override
	public void recreate() {
		// nothing to recreate
	}

	public Parameters getParameters() {
		return parameters;
	}

	@Override
	public void setTransparency(float transparency) {
		super.setTransparency(transparency);
		side1.setTransparency(transparency);
		side2.setTransparency(transparency);
	}

	/**
	 * Replaces only this face's texture; the other face keeps its own.
	 */
	public void setTexture1(Texture texture1) {
		side1.getAppearance().setTexture(texture1);
	}

	public void setTexture2(Texture texture2) {
		side2.getAppearance().setTexture(texture2);
	}

	public Texture getTexture1() {
		return side1.getAppearance().getTexture();
	}

	public Texture getTexture2() {
		return side2.getAppearance().getTexture();
	}

	public void setColor1(Color3f color) {
		// Same 70% dimming as the other colour setters, so white gives (0.7, 0.7, 0.7) for the
		// material while the colouring attributes keep the full colour.
		Color3f dimmed = new Color3f(color.x * 0.7f, color.y * 0.7f, color.z * 0.7f);
		side1.getAppearance().getMaterial().setAmbientColor(dimmed);
		side1.getAppearance().getMaterial().setDiffuseColor(dimmed);
		side1.getAppearance().getMaterial().setSpecularColor(dimmed);
		side1.getAppearance().getColoringAttributes().setColor(color);
	}

	public void setColor2(Color3f color) {
		Color3f dimmed = new Color3f(color.x * 0.7f, color.y * 0.7f, color.z * 0.7f);
		side2.getAppearance().getMaterial().setAmbientColor(dimmed);
		side2.getAppearance().getMaterial().setDiffuseColor(dimmed);
		side2.getAppearance().getMaterial().setSpecularColor(dimmed);
		side2.getAppearance().getColoringAttributes().setColor(color);
	}

	protected void clicked(MouseEvent event, PickIntersection intersection) {
		// Each listener receives this rectangle, not the picked shape, as the event source.
		for (J3DEventListener listener : listeners) {
			listener.clicked(this, event, intersection);
		}
	}

	protected void movedOver(MouseEvent event, PickIntersection intersection) {
		for (J3DEventListener listener : listeners) {
			listener.movedOver(this, event, intersection);
		}
	}

	protected void typed(KeyEvent event, PickIntersection intersection) {
		for (J3DEventListener listener : listeners) {
			listener.typed(this, event, intersection);
		}
	}

	/**
	 * Builds both faces as quads centred on the origin in the x–z plane, offset by half the
	 * thickness along y. textureRotation should be one of the ROTATE_ constants (0–3); it shifts
	 * which vertex gets which texture corner. For example, 1 on side1 puts (0,1) on vertex 1,
	 * (1,1) on vertex 2, (1,0) on vertex 3 and (0,0) on vertex 0.
	 */
	protected Geometry[] createGeometries(double width, double height, double thickness, int textureRotation) {
		double w = width / 2;
		double h = height / 2;
		double t = thickness / 2;
		// With thickness, each face adds two edge quads (12 vertices); with zero thickness each
		// face is one quad of 4 vertices, and both lie in the plane y=0.
		int n = thickness > 0 ? 12 : 4;

		QuadArray side1 = new QuadArray(n, QuadArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2);
		// Counter-clockwise as seen from +y, so the front of this quad faces +y.
		side1.setCoordinate(0, new Point3d(-w, t, h));
		side1.setCoordinate(1, new Point3d(w, t, h));
		side1.setCoordinate(2, new Point3d(w, t, -h));
		side1.setCoordinate(3, new Point3d(-w, t, -h));
		side1.setTextureCoordinate(0, (0 + textureRotation) % 4, new TexCoord2f(0, 1));
		side1.setTextureCoordinate(0, (1 + textureRotation) % 4, new TexCoord2f(1, 1));
		side1.setTextureCoordinate(0, (2 + textureRotation) % 4, new TexCoord2f(1, 0));
		side1.setTextureCoordinate(0, (3 + textureRotation) % 4, new TexCoord2f(0, 0));
		if (n > 4) {
			// side1's edge quads close the z=+h and x=−w sides of the slab; side2 closes the z=−h
			// and x=+w sides.
			side1.setCoordinate(4, new Point3d(-w, -t, h));
			side1.setCoordinate(5, new Point3d(w, -t, h));
			side1.setCoordinate(6, new Point3d(w, t, h));
			side1.setCoordinate(7, new Point3d(-w, t, h));
			side1.setCoordinate(8, new Point3d(-w, -t, h));
			side1.setCoordinate(9, new Point3d(-w, t, h));
			side1.setCoordinate(10, new Point3d(-w, t, -h));
			side1.setCoordinate(11, new Point3d(-w, -t, -h));
			// Edge quads sample only a 1% strip at the texture border (v from 0.99 to 1 here, u
			// from 0 to 0.01 below).
			side1.setTextureCoordinate(0, 4 + (0 + textureRotation) % 4, new TexCoord2f(0, 1));
			side1.setTextureCoordinate(0, 4 + (1 + textureRotation) % 4, new TexCoord2f(1, 1));
			side1.setTextureCoordinate(0, 4 + (2 + textureRotation) % 4, new TexCoord2f(1, 0.99f));
			side1.setTextureCoordinate(0, 4 + (3 + textureRotation) % 4, new TexCoord2f(0, 0.99f));
			side1.setTextureCoordinate(0, 8 + (0 + textureRotation) % 4, new TexCoord2f(0.01f, 1));
			side1.setTextureCoordinate(0, 8 + (1 + textureRotation) % 4, new TexCoord2f(0, 1));
			side1.setTextureCoordinate(0, 8 + (2 + textureRotation) % 4, new TexCoord2f(0, 0));
			side1.setTextureCoordinate(0, 8 + (3 + textureRotation) % 4, new TexCoord2f(0.01f, 0));
		}

		QuadArray side2 = new QuadArray(n, QuadArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2);
		// Reverse winding, so the front of this face points toward −y.
		side2.setCoordinate(0, new Point3d(-w, -t, h));
		side2.setCoordinate(1, new Point3d(-w, -t, -h));
		side2.setCoordinate(2, new Point3d(w, -t, -h));
		side2.setCoordinate(3, new Point3d(w, -t, h));
		// Corners shift the other way here, by (4 − r) % 4; r=1 puts (0,1) on vertex 3, (0,0) on
		// vertex 0, (1,0) on vertex 1 and (1,1) on vertex 2.
		side2.setTextureCoordinate(0, (4 - textureRotation) % 4, new TexCoord2f(0, 1));
		side2.setTextureCoordinate(0, (5 - textureRotation) % 4, new TexCoord2f(0, 0));
		side2.setTextureCoordinate(0, (6 - textureRotation) % 4, new TexCoord2f(1, 0));
		side2.setTextureCoordinate(0, (7 - textureRotation) % 4, new TexCoord2f(1, 1));
		if (n > 4) {
			// Closes the z=−h edge first, then the x=+w edge.
			side2.setCoordinate(4, new Point3d(w, -t, -h));
			side2.setCoordinate(5, new Point3d(-w, -t, -h));
			side2.setCoordinate(6, new Point3d(-w, t, -h));
			side2.setCoordinate(7, new Point3d(w, t, -h));
			side2.setCoordinate(8, new Point3d(w, -t, -h));
			side2.setCoordinate(9, new Point3d(w, t, -h));
			side2.setCoordinate(10, new Point3d(w, t, h));
			side2.setCoordinate(11, new Point3d(w, -t, h));
			side2.setTextureCoordinate(0, 4 + (4 - textureRotation) % 4, new TexCoord2f(1, 0));
			side2.setTextureCoordinate(0, 4 + (5 - textureRotation) % 4, new TexCoord2f(0, 0));
			side2.setTextureCoordinate(0, 4 + (6 - textureRotation) % 4, new TexCoord2f(0, 0.01f));
			side2.setTextureCoordinate(0, 4 + (7 - textureRotation) % 4, new TexCoord2f(1, 0.01f));
			side2.setTextureCoordinate(0, 8 + (4 - textureRotation) % 4, new TexCoord2f(1, 0));
			side2.setTextureCoordinate(0, 8 + (5 - textureRotation) % 4, new TexCoord2f(0.99f, 0));
			side2.setTextureCoordinate(0, 8 + (6 - textureRotation) % 4, new TexCoord2f(0.99f, 1));
			side2.setTextureCoordinate(0, 8 + (7 - textureRotation) % 4, new TexCoord2f(1, 1));
		}

		GeometryInfo info1 = new GeometryInfo(side1);
		GeometryInfo info2 = new GeometryInfo(side2);

		// The quads are created without normals, so normals are generated here for lighting;
		// recomputeIndices then re-derives the indices before the arrays are taken out.
		NormalGenerator generator = new NormalGenerator();
		generator.generateNormals(info1);
		generator.generateNormals(info2);

		info1.recomputeIndices();
		info2.recomputeIndices();

		return new Geometry[] { info1.getGeometryArray(), info2.getGeometryArray() };
	}

	/**
	 * Lets RectangularShape reach its enclosing rectangle through a plain method call.
	 */
	private J3DRectangle getThis() {
		return this;
	}
}
