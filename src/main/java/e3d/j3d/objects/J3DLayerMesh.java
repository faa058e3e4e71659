/*
 * Renders a LayerMesh model as a Java 3D surface: a SurfaceShape inside a detachable BranchGroup
 * under a LayerMeshAnchor. createSides must run before createShapes, because the second sets
 * geometry on the shape the first creates. The setters for color, transparency, material and
 * texture change both the appearance and the LayerMesh, which keeps the two in step. The anchor
 * displays the stored transform after the group correction of createTransformation. Anchor events
 * come back to transformed and transformationFinished, which rebuild the transform and notify the
 * listeners.
 */
package e3d.j3d.objects;

import e3d.bezier.LayerMesh;
import e3d.bezier.Position;
import e3d.j3d.interfaces.J3DOrientedObject;
import e3d.j3d.objects.util.J3DAnchor;
import e3d.j3d.util.J3DEventListener;
import e3d.texture.E3DTextureFile;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;
import e3d.visualization.util.Matrix2D;

import java.util.HashMap;
import java.util.Map;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;

public class J3DLayerMesh extends J3DSurface implements J3DOrientedObject
{
	// --- members ---

	final LayerMeshAnchor anchor;

	protected SurfaceShape shape;
	protected final Parameters parameters;
	protected final Transform3D transform;
	protected LayerMesh layerMesh;

	/**
	 * Only the INDIVIDUAL side is ever written, by setTexture. createSides replays the stored
	 * entries onto each newly built shape.
	 */
	protected final Map<Integer, Texture2D> side2Texture;

	/**
	 * This is filled by createGeometry() from layerMesh.getMesh(); orientate changes it in place,
	 * so it must be set first, as the constructor does.
	 */
	protected Matrix2D<Position> mesh;

	// --- classes ---

	/** Anchor wrapper using the own children structure to handle events. */
	protected class LayerMeshAnchor extends J3DAnchor
	{
		/** Constructor. */
		protected LayerMeshAnchor(Transform3D t3d)
		{
			super(t3d);
		}

		/** Listen to changes. */
		public void transformed(int axis)
		{
			getThis().transformed(this, axis);
		}

		/** Listen to changes. */
		public void transformationFinished(int axis)
		{
			getThis().transformationFinished(this, axis);
		}
	}

	// --- nested classes ---

	public static class Parameters
	{
		public int polygonMode = PolygonAttributes.POLYGON_FILL;
		public int shadeModel = ColoringAttributes.FASTEST;
		public double creaseAngle = Math.PI / 3;
	}

	public static Parameters getDefaultParameters()
	{
		return new Parameters();
	}

	// --- constructors ---

	/** Constructor. */
	public J3DLayerMesh(LayerMesh layerMesh, Parameters parameters)
	{
		// Channels go from 0–255 to 0–1; a red of 255 gives 1.0.
		super(new Color3f(layerMesh.color.getRed() / 255f, layerMesh.color.getGreen() / 255f, layerMesh.color.getBlue() / 255f));
		this.parameters = parameters;
		this.layerMesh = layerMesh;
		this.transform = new Transform3D(layerMesh.transform.getMatrix());
		// Alpha is turned into transparency: an alpha of 255 gives 0, opaque, and 0 gives 1.
		this.transparency = (255 - layerMesh.color.getAlpha()) / 255f;
		this.individualTexture = layerMesh.texture;

		this.side2Texture = new HashMap<Integer, Texture2D>();

		this.anchor = new LayerMeshAnchor(transform);

		anchor.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		anchor.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		anchor.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		setCapability(BranchGroup.ALLOW_DETACH);

		createSides();
		createShapes();

		addChild(anchor);
	}

	// --- J3DSurface Interface ---

	public void dispose()
	{
	}

	public void recreate()
	{
		createSides();
		createShapes();
	}

	protected BranchGroup createSides()
	{
		// create mesh
		this.shape = new SurfaceShape(this.color, parameters.polygonMode, parameters.shadeModel);
		this.shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);

		// This needs this.shape to be assigned first. It also writes the alpha back into
		// layerMesh.color.
		setTransparency(transparency);

		if (parameters.polygonMode == PolygonAttributes.POLYGON_FILL)
		{
			// Putting a value under a key that already exists does not change the map's structure,
			// so this loop can call setTexture without breaking the iteration.
			for (Map.Entry<Integer, Texture2D> sideTexture : side2Texture.entrySet())
			{
				int side = sideTexture.getKey();
				Texture2D texture = sideTexture.getValue();

				setTexture(texture, side);
			}

		}

		// display
		BranchGroup surface = new BranchGroup();
		surface.setCapability(BranchGroup.ALLOW_DETACH);
		surface.addChild(shape);

		// Any earlier surface is detached, so a repeated call replaces the shape and does not add
		// a second one.
		anchor.removeAllChildren();
		anchor.addChild(surface);

		return surface;
	}

	public Parameters getParameters()
	{
		return parameters;
	}

	public LayerMesh getMeshAttributes()
	{
		return layerMesh;
	}

	public void setSelected(boolean select)
	{
		super.setSelected(select);

		if (select)
		{
			// A selected mesh glows red through its emissive color, and deselecting sets the
			// emission back to black.
			shape.getAppearance().getMaterial().setEmissiveColor(1f, 0f, 0f);
		}
		else
		{
			shape.getAppearance().getMaterial().setEmissiveColor(0f, 0f, 0f);
		}
	}

	public void setTransparency(float transparency)
	{
		super.setTransparency(transparency);

		shape.setTransparency(transparency);

		// The alpha is truncated. For example, a transparency of 0.5 gives 0.5 × 255 = 127.5,
		// which becomes 127.
		layerMesh.color = new E3DColor(layerMesh.color.getRed(), layerMesh.color.getGreen(), layerMesh.color.getBlue(), (int) ((1f - transparency) * 255));
	}

	public void setColor(Color3f color)
	{
		// All three material colors are set to 70% of the color: (1, 0.5, 0) becomes (0.7, 0.35,
		// 0). The exact color goes to the coloring attributes.
		Color3f specularColor = new Color3f(color.x * 0.7f, color.y * 0.7f, color.z * 0.7f);

		shape.getAppearance().getMaterial().setAmbientColor(specularColor);
		shape.getAppearance().getMaterial().setDiffuseColor(specularColor);
		shape.getAppearance().getMaterial().setSpecularColor(specularColor);
		shape.getAppearance().getColoringAttributes().setColor(color);

		this.layerMesh.color = new E3DColor((int) (255 * color.x), (int) (255 * color.y), (int) (255 * color.z), this.layerMesh.color.getAlpha());
		this.color.set(color);
	}

	public void setMaterial(E3DMaterial material)
	{
		// A glossiness of 0 maps to 1 and a glossiness of 1 maps to 128, the ends of the range
		// Java 3D accepts. With no material the shininess is 64.
		float shininess = material == null ? 64f : (float) (material.getGlossiness() * 127.0 + 1.0);

		shape.getAppearance().getMaterial().setShininess(shininess);

		layerMesh.material = material;
		this.material = material;
	}

	public void setIndividualTexture(E3DTextureFile individualTexture)
	{
		this.layerMesh.texture = individualTexture;
		this.individualTexture = individualTexture;
	}

	public void setTexture(Texture2D texture, int side)
	{
		// Every other side is ignored. The texture is stored even when no texture unit state
		// exists at that index, and createSides applies it again later.
		if (side == INDIVIDUAL)
		{
			if (texture == null)
			{
				side2Texture.remove(side);
			}
			else
			{
				side2Texture.put(side, texture);
			}

			if (parameters.polygonMode == PolygonAttributes.POLYGON_FILL)
			{
				if (texture == null)
				{
					if (shape.getAppearance().getTextureUnitState(side) != null)
					{
						shape.getAppearance().getTextureUnitState(side).setTexture(null);
					}
				}
				else
				{
					if (shape.getAppearance().getTextureUnitState(side) != null)
					{
						shape.getAppearance().getTextureUnitState(side).setTexture(texture);
					}
				}
			}
		}
	}

	public Texture2D getTexture(int side)
	{
		return side2Texture.get(side);
	}

	/** Set/unset the group.*/
	public void setGroup(J3DGroup group)
	{
		this.group = group;

		// The transform is adjusted for the new group right away, so the displayed position
		// follows the change of group.
		anchor.setTransform(createTransformation());
	}

	protected J3DAnchor getAnchor()
	{
		return anchor;
	}

	public void setRoundness(double roundness)
	{
		this.roundness = roundness;
	}

	public void setTransform(Transform3D transform)
	{
		this.transform.set(transform);

		anchor.setTransform(createTransformation());
	}

	public Transform3D getTransform()
	{
		return transform;
	}

	public void orientate(Orientation orientation)
	{
		switch (orientation)
		{
			case HORIZONTAL_MIRRORING:
				mesh.mirrorHorizontal();
				break;

			case VERTICAL_MIRRORING:
				mesh.mirrorVertical();
				break;

			case ROTATE_LEFT:
				mesh.rotateLeft();
				break;

			case ROTATE_RIGHT:
				mesh.rotateRight();
				break;
		}

		// The geometry is rebuilt whatever the orientation. If it comes back null, the old
		// geometry stays on screen.
		Geometry geometry = createGeometry(mesh, 0, 0, 1, 1, parameters.creaseAngle);

		if (geometry != null)
		{
			shape.setGeometry(geometry);
		}
	}

	/** Listen to changes. */
	public void reshape()
	{
		// This applies the stored transform with the group correction of
		// createTransformation.
		anchor.setTransform(createTransformation());

		// inform all listeners
		for (J3DEventListener l : listeners)
		{
			l.reshaped(this);
		}
	}

	public void restore(LayerMesh layerMesh) throws Exception
	{
		this.layerMesh = layerMesh;
		// setColor and setTransparency each rebuild layerMesh.color from rounded float values, so
		// the original is kept here and put back afterwards. This stops the channels from
		// drifting, for example from 127 to 126.
		E3DColor restoredColor = layerMesh.color;

		this.color.set(layerMesh.color.getRed() / 255f, layerMesh.color.getGreen() / 255f, layerMesh.color.getBlue() / 255f);
		// A copy is passed because setColor writes into this.color.
		setColor(new Color3f(this.color));
		setTransparency((255 - restoredColor.getAlpha()) / 255f);
		layerMesh.color = restoredColor;
		this.material = layerMesh.material;
		this.individualTexture = layerMesh.texture;
		this.transform.set(layerMesh.transform.getMatrix());
		this.anchor.setTransform(createTransformation());

		createShapes();
	}

	private void createShapes()
	{
		Geometry geometry = createGeometry();

		if (geometry != null)
		{
			shape.setGeometry(geometry);
		}
	}

	/** Listen to changes. */
	public void updated()
	{
		// update transformation
		update();

		// inform all listeners
		for (J3DEventListener l : listeners)
		{
			l.updated(this);
		}

		// inform all listeners
		for (J3DEventListener l : listeners)
		{
			l.reshaped(this);
		}
	}

	/** Listen to changes. */
	public void transformed(TransformGroup transformGroup, int axis)
	{
		// update transformation
		update();

		// Events from other transform groups still refresh the transform and cause reshaped, but
		// they are not passed on as transformed.
		if (transformGroup == anchor)
		{
			// inform all listeners
			for (J3DEventListener l : listeners)
			{
				l.transformed(this, transformGroup, axis);
			}
		}

		// inform all listeners
		for (J3DEventListener l : listeners)
		{
			l.reshaped(this);
		}
	}

	private void update()
	{
		// The transform is reset to identity before it goes to transform, so the result does not
		// build on the previous value.
		this.transform.setIdentity();
		transform(this.transform);
	}

	/** Finished a transformation. */
	public void transformationFinished(TransformGroup transformGroup, int axis)
	{
		if (transformGroup == anchor)
		{
			// inform all listeners
			for (J3DEventListener l : listeners)
			{
				l.transformationFinished(this, transformGroup, axis);
			}
		}
	}

	// --- J3DLayerMesh Interface ---

	protected Transform3D createTransformation()
	{
		// The group works on a copy, so the stored transform, which getTransform returns, never
		// holds the group correction.
		Transform3D trans = new Transform3D(this.transform);

		if (group != null)
		{
			group.untransform(trans);
		}

		return trans;
	}

	protected Geometry createGeometry()
	{
		try
		{
			// If this fails, the stack trace is printed and mesh keeps its previous value, which
			// is null on the first call. Geometry is then built from that value.
			mesh = layerMesh.getMesh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return createGeometry(mesh, 0, 0, 1, 1, parameters.creaseAngle);
	}

	private J3DLayerMesh getThis()
	{
		// LayerMeshAnchor uses this to pass its events to the enclosing mesh.
		return this;
	}
}
