/*
 * Converts a scene of Bezier needle meshes, point meshes, texture planes and their string tags to
 * and from a JDOM element tree rooted at Scene. Writing with toXML first numbers tags, then shared
 * tangents and points, from one counter, so that meshes and textures refer to them by ref instead
 * of repeating coordinates or tag text. Reading with fromXML rebuilds the same ID maps section by
 * section and resolves every ref, throwing IOException on missing parts, unknown refs or duplicate
 * IDs. Tags are read first because every other section resolves tag refs through them, and
 * tangents and points are read before the meshes that reference them. The base directory makes
 * texture paths relative when writing and resolves them again when reading.
 */
package e3d.io.xml;

import e3d.bezier.Needle;
import e3d.bezier.NeedleMesh;
import e3d.bezier.NeedleMeshes;
import e3d.bezier.PointMesh;
import e3d.bezier.PointMeshes;
import e3d.bezier.Position;
import e3d.bezier.Surfaces;
import e3d.euclidean.E3DVector;
import e3d.texture.E3DTextureFile;
import e3d.texture.TexturePlane;
import e3d.texture.TexturePlanes;
import e3d.utils.FileUtils;
import e3d.utils.Tagger;
import e3d.visualization.util.E3DColor;
import e3d.visualization.util.E3DMaterial;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.DataConversionException;
import org.jdom2.Element;

/**
 * Supplies the root element name and schema path to the XMLParser base and implements both
 * conversion directions; an instance carries state in id and base, so a base directory set once
 * applies to every later call.
 */
public class XMLMeshParser extends XMLParser<XMLMeshObjects> {

	private static final String SCHEMA = "xsd/E3DBezierMesh.xsd";

	public static final String ROOT = "Scene";

	/**
	 * Attribute name for element IDs and also the prefix of every generated ID, so the first ID
	 * made by toXML is "id1".
	 */
	public static final String ID = "id";
	public static final String ID_REF = "ref";
	/**
	 * The needle constants name Tangent and Tangents elements, and the needle mesh constants
	 * further down name BezierMesh and BezierMeshes, so the Java names differ from the XML names.
	 */
	public static final String NEEDLES = "Tangents";
	public static final String NEEDLE = "Tangent";
	public static final String POINTS = "Points";
	public static final String POINT = "Point";
	public static final String POSITION = "Position";
	public static final String NORMAL = "Normal";
	public static final String PLANE = "Plane";
	public static final String COLS = "cols";
	public static final String ROWS = "rows";
	public static final String ROUNDNESS = "roundness";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String Z = "z";
	public static final String D = "d";
	/**
	 * Bezier and Beziers are only read, by the deprecated beziersFromXML; toXML never writes them.
	 */
	public static final String BEZIERS = "Beziers";
	public static final String BEZIER = "Bezier";
	public static final String POINTMESHES = "PointMeshes";
	public static final String POINTMESH = "PointMesh";
	public static final String NEEDLEMESHES = "BezierMeshes";
	public static final String NEEDLEMESH = "BezierMesh";
	public static final String COLOR = "Color";
	public static final String RED = "r";
	public static final String GREEN = "g";
	public static final String BLUE = "b";
	public static final String ALPHA = "a";
	public static final String MATERIAL = "Material";
	public static final String TEXTUREFILE = "TextureFile";
	public static final String GLOSS = "gloss";
	public static final String MIRROR = "mirror";
	public static final String GLOW = "glow";
	public static final String GLOWCOLOR = "glowcolor";
	public static final String REFRACTIVITY = "refractivity";
	public static final String POINT_REFS = "PointRefs";
	public static final String POINT_REF = "PointRef";
	/**
	 * Attribute on PointRef, TangentRef and TagRef elements holding the ID of the referenced
	 * element; on PointRef and TangentRef its absence stands for an empty mesh cell.
	 */
	public static final String REF = "ref";
	public static final String NEEDLE_REFS = "TangentRefs";
	public static final String NEEDLE_REF = "TangentRef";
	/**
	 * ref1 to ref4 are attributes of TangentRefs in the old Bezier format, read only by
	 * beziersFromXML to fill the four corners of a 2x2 mesh.
	 */
	@Deprecated 
	public static final String NEEDLE1 = "ref1";
	@Deprecated 
	public static final String NEEDLE2 = "ref2";
	@Deprecated 
	public static final String NEEDLE3 = "ref3";
	@Deprecated 
	public static final String NEEDLE4 = "ref4";
	public static final String TAGS = "Tags";
	public static final String TAG = "Tag";
	public static final String TAG_REFS = "TagRefs";
	public static final String TAG_REF = "TagRef";
	public static final String TEXTURES = "Textures";
	public static final String TEXTURE = "Texture";
	public static final String FILE = "File";
	public static final String ENABLED = "enabled";
	/**
	 * On reading, only the exact text "true" enables a texture; any other enabled value, including
	 * "TRUE", leaves it disabled.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";

	/**
	 * Running counter behind every generated ID; toXML resets it to 0 and each ++id hands out the
	 * next number, so tags, tangents, meshes, points and textures never share an ID within one
	 * document.
	 */
	private int id = 0;
	/**
	 * Directory against which texture file paths are made relative on writing and resolved on
	 * reading; null until setBaseDirectory is called.
	 */
	protected File base = null;

	@Override
	public String getRootElementName() {
		return ROOT;
	}

	@Override
	public String getSchemaFileName() {
		return SCHEMA;
	}

	public File getBaseDirectory() {
		return base;
	}

	/**
	 * Call this before toXML or fromXML when meshes or texture planes carry texture files, with
	 * the same directory on both sides so the stored relative paths lead back to the same files.
	 */
	public void setBaseDirectory(File baseDirectory) {
		base = baseDirectory;
	}

	@Override
	public Content toXML(XMLMeshObjects objects, String name) {

		// Without this reset a second call would continue numbering from where the previous call
		// stopped; after it the first ID handed out is "id1".
		id = 0;
		NeedleMeshes needleMeshes = objects.getNeedleMeshes();
		PointMeshes pointMeshes = objects.getPointMeshes();
		TexturePlanes texturePlanes = objects.getTexturePlanes();
		Tagger<Object> tagger = objects.getTagger();

		// create tags and tag IDs from objects
		Map<String, String> tag2id = craeteTagIDs(needleMeshes, pointMeshes, texturePlanes, tagger);

		// create root XML element
		Element rootXML = new Element(name);

		// create Tags XML element and add directly to root
		rootXML.addContent(tagsToXML(tag2id));

		// create individual Tangents XML elements and add directly to root
		Map<Needle, String> tangent2id = createNeedleIDs(needleMeshes);
		// Tangent elements come out in HashMap order rather than mesh order; readers find them by
		// ID, so their order in the document does not matter.
		rootXML.addContent(needlesToXML(needleMeshes, tagger, tangent2id, tag2id));

		// create Bezier Meshes XML elements referencing the tangents and add directly to root
		rootXML.addContent(needleMeshesToXML(needleMeshes, tagger, tangent2id, tag2id));

		// create individual Points XML elements and add directly to root
		Map<Position, String> point2id = createPointIDs(pointMeshes);
		rootXML.addContent(pointsToXML(pointMeshes, tagger, point2id, tag2id));

		// create Point Meshes XML elements referencing the points and add directly to root
		rootXML.addContent(pointMeshesToXML(pointMeshes, tagger, point2id, tag2id));

		// create Texture XML elements and add directly to root
		rootXML.addContent(texturesToXML(texturePlanes, tag2id));

		// return root XML element
		return rootXML;	
	}

	/**
	 * Writes one Tag element per distinct tag, with the tag text as content and its generated ID
	 * as attribute; tagsFromXML requires the Tags element, so it is written even when there are no
	 * tags.
	 */
	private Element tagsToXML(Map<String, String> tag2id) {
		Element tagsXML = new Element(TAGS);
		for (Map.Entry<String, String> tagID : tag2id.entrySet()) {
			Element tagXML = new Element(TAG);
			tagXML.setAttribute(ID, tagID.getValue());
			tagXML.setText(tagID.getKey());
			tagsXML.addContent(tagXML);
		}
		return tagsXML;
	}

	/**
	 * Writes each distinct needle once with its point and normal coordinates, so meshes sharing a
	 * needle refer to a single Tangent; the map keys already cover every non-null cell of every
	 * mesh.
	 */
	private Element needlesToXML(NeedleMeshes meshes, Tagger<Object> tagger, Map<Needle, String> needle2id, Map<String, String> tag2id) {
		Element needlesXML = new Element(NEEDLES);
		for (Map.Entry<Needle, String> needleID : needle2id.entrySet()) {
					Element needleXML = new Element(NEEDLE);
					needleXML.setAttribute(ID, needleID.getValue());
					Element pointXML = new Element(POINT);
					pointXML.setAttribute(X, String.valueOf(needleID.getKey().point.x));
					pointXML.setAttribute(Y, String.valueOf(needleID.getKey().point.y));
					pointXML.setAttribute(Z, String.valueOf(needleID.getKey().point.z));
					needleXML.addContent(pointXML);
					Element normalXML = new Element(NORMAL);
					normalXML.setAttribute(X, String.valueOf(needleID.getKey().normal.x));
					normalXML.setAttribute(Y, String.valueOf(needleID.getKey().normal.y));
					normalXML.setAttribute(Z, String.valueOf(needleID.getKey().normal.z));
					needleXML.addContent(normalXML);

					// add tag references 
					Element tagRefsXML = tagRefsToXML(needleID.getKey(), tag2id, tagger);
					if (tagRefsXML != null) {
						needleXML.addContent(tagRefsXML);
					}

					needlesXML.addContent(needleXML);
		}
		return needlesXML;
	}

	/**
	 * Same scheme as needlesToXML for point meshes: one Point element per distinct Position,
	 * holding its coordinates in a Position child plus its tag references.
	 */
	private Element pointsToXML(PointMeshes meshes, Tagger<Object> tagger, Map<Position, String> point2id, Map<String, String> tag2id) {
		Element pointsXML = new Element(POINTS);
		for (Map.Entry<Position, String> pointID : point2id.entrySet()) {
			Element pointXML = new Element(POINT);
			pointXML.setAttribute(ID, pointID.getValue());
			Element positionXML = new Element(POSITION);
			positionXML.setAttribute(X, String.valueOf(pointID.getKey().x));
			positionXML.setAttribute(Y, String.valueOf(pointID.getKey().y));
			positionXML.setAttribute(Z, String.valueOf(pointID.getKey().z));
			pointXML.addContent(positionXML);
			// add tag references
			Element tagRefsXML = tagRefsToXML(pointID.getKey(), tag2id, tagger);
			if (tagRefsXML != null) {
				pointXML.addContent(tagRefsXML);
			}
			pointsXML.addContent(pointXML);
		}
		return pointsXML;
	}

	/**
	 * Each mesh gets its size, roundness, color, optional material and texture and one TangentRef
	 * per cell; color is written unconditionally because colorFromXML rejects a mesh without one.
	 */
	private Element needleMeshesToXML(NeedleMeshes meshes, Tagger<Object> tagger, Map<Needle, String> needle2id, Map<String, String> tag2id) {
		Element meshesXML = new Element(NEEDLEMESHES);
		for (NeedleMesh mesh : meshes) {
			Element meshXML = new Element(NEEDLEMESH);
			// The mesh ID comes from the same counter as tangent IDs, so it never equals one; on
			// reading, mesh IDs only appear in error messages.
			meshXML.setAttribute(ID, ID + ++id);
			meshXML.setAttribute(COLS, String.valueOf(mesh.width()));
			meshXML.setAttribute(ROWS, String.valueOf(mesh.height()));
			meshXML.setAttribute(ROUNDNESS, String.valueOf(mesh.getRoundness()));
			Element colorXML = new Element(COLOR);
			colorXML.setAttribute(RED, String.valueOf(mesh.getColor().getRed()));
			colorXML.setAttribute(GREEN, String.valueOf(mesh.getColor().getGreen()));
			colorXML.setAttribute(BLUE, String.valueOf(mesh.getColor().getBlue()));
			colorXML.setAttribute(ALPHA, String.valueOf(mesh.getColor().getAlpha()));
			meshXML.addContent(colorXML);
			if (mesh.getMaterial() != null) {
				Element materialXML = new Element(MATERIAL);
				materialXML.setAttribute(GLOSS, String.valueOf(mesh.getMaterial().getGlossiness()));
				materialXML.setAttribute(MIRROR, String.valueOf(mesh.getMaterial().getReflectivity()));
				materialXML.setAttribute(REFRACTIVITY, String.valueOf(mesh.getMaterial().getRefractivity()));
				materialXML.setAttribute(GLOW, String.valueOf(mesh.getMaterial().getGlow()));
				if (mesh.getMaterial().getGlowColor() != null) {
					// The glow color is written by string concatenation and read back with
					// getIntValue, so its text form has to be an integer.
					materialXML.setAttribute(GLOWCOLOR, "" + mesh.getMaterial().getGlowColor());
				}
				meshXML.addContent(materialXML);
			}
			if (mesh.getTexture() != null) {
				Element textureXML = new Element(TEXTUREFILE);
				// Stored relative to base; individualTextureFromXML resolves the text against base
				// again.
				textureXML.setText(FileUtils.getRelativePath(mesh.getTexture(), base).getPath());
				meshXML.addContent(textureXML);
			}
			// Cells are written row by row with x running fastest, giving width*height refs; in a
			// 3x2 mesh cell (1,1) is ref index 4, which the reader maps back with 4 % 3 = 1 and 4
			// / 3 = 1.
			Element pointRefsXML = new Element(NEEDLE_REFS);
			for (int y = 0; y < mesh.height(); y++) {
				for (int x = 0; x < mesh.width(); x++) {
					Element pointRefXML = new Element(NEEDLE_REF);
					Needle needle = mesh.get(x, y);
					// A null cell still gets a TangentRef, just without ref; needleMeshesFromXML
					// turns it back into a null cell, and keeping the element holds later cells in
					// their positions.
					if (needle != null) {
						// Every non-null needle has an ID here because createNeedleIDs walked the
						// same cells of the same meshes.
						pointRefXML.setAttribute(REF, String.valueOf(needle2id.get(needle)));
					}
					pointRefsXML.addContent(pointRefXML);
				}
			}
			meshXML.addContent(pointRefsXML);
			Element tagRefsXML = tagRefsToXML(mesh, tag2id, tagger);
			if (tagRefsXML != null) {
				meshXML.addContent(tagRefsXML);
			}
			meshesXML.addContent(meshXML);
		}
		return meshesXML;
	}

	/**
	 * Mirror of needleMeshesToXML for point meshes, writing PointRef elements that name the IDs
	 * from createPointIDs, with the same row-major order and ref-less elements for null cells.
	 */
	private Element pointMeshesToXML(PointMeshes meshes, Tagger<Object> tagger, Map<Position, String> point2id, Map<String, String> tag2id) {
		Element meshesXML = new Element(POINTMESHES);
		for (PointMesh mesh : meshes) {
			Element meshXML = new Element(POINTMESH);
			meshXML.setAttribute(ID, ID + ++id);
			meshXML.setAttribute(COLS, String.valueOf(mesh.width()));
			meshXML.setAttribute(ROWS, String.valueOf(mesh.height()));
			meshXML.setAttribute(ROUNDNESS, String.valueOf(mesh.getRoundness()));
			Element colorXML = new Element(COLOR);
			colorXML.setAttribute(RED, String.valueOf(mesh.getColor().getRed()));
			colorXML.setAttribute(GREEN, String.valueOf(mesh.getColor().getGreen()));
			colorXML.setAttribute(BLUE, String.valueOf(mesh.getColor().getBlue()));
			colorXML.setAttribute(ALPHA, String.valueOf(mesh.getColor().getAlpha()));
			meshXML.addContent(colorXML);
			if (mesh.getMaterial() != null) {
				Element materialXML = new Element(MATERIAL);
				materialXML.setAttribute(GLOSS, String.valueOf(mesh.getMaterial().getGlossiness()));
				materialXML.setAttribute(MIRROR, String.valueOf(mesh.getMaterial().getReflectivity()));
				materialXML.setAttribute(REFRACTIVITY, String.valueOf(mesh.getMaterial().getRefractivity()));
				materialXML.setAttribute(GLOW, String.valueOf(mesh.getMaterial().getGlow()));
				if (mesh.getMaterial().getGlowColor() != null) {
					materialXML.setAttribute(GLOWCOLOR, "" + mesh.getMaterial().getGlowColor());
				}
				meshXML.addContent(materialXML);
			}
			if (mesh.getTexture() != null) {
				Element textureXML = new Element(TEXTUREFILE);
				textureXML.setText(FileUtils.getRelativePath(mesh.getTexture(), base).getPath());
				meshXML.addContent(textureXML);
			}
			Element pointRefsXML = new Element(POINT_REFS);
			for (int y = 0; y < mesh.height(); y++) {
				for (int x = 0; x < mesh.width(); x++) {
					Element pointRefXML = new Element(POINT_REF);
					Position point = mesh.get(x, y);
					if (point != null) {
						pointRefXML.setAttribute(REF, String.valueOf(point2id.get(point)));
					}
					pointRefsXML.addContent(pointRefXML);
				}
			}
			meshXML.addContent(pointRefsXML);
			Element tagRefsXML = tagRefsToXML(mesh, tag2id, tagger);
			if (tagRefsXML != null) {
				meshXML.addContent(tagRefsXML);
			}
			meshesXML.addContent(meshXML);
		}
		return meshesXML;
	}

	/**
	 * Returns null rather than an empty element when there is no tagger or the object has no tags,
	 * so callers add nothing; each ref is looked up in tag2id, which craeteTagIDs filled from the
	 * same objects.
	 */
	private Element tagRefsToXML(Object object, Map<String, String> tag2id, Tagger<Object> tagger) {
		Element tagRefsXML = null;
		if (tagger != null) {
			Set<String> tags = tagger.getTags(object);
			if (!tags.isEmpty()) {
				tagRefsXML = new Element(TAG_REFS);
				for (String tag : tags) {
					Element tagRefXML = new Element(TAG_REF);
					tagRefXML.setAttribute(REF, tag2id.get(tag));	
					tagRefsXML.addContent(tagRefXML);
				}
			}
		}
		return tagRefsXML;
	}

	/**
	 * Texture planes without a file are skipped; each written texture carries a single TagRef
	 * directly rather than a TagRefs list, because texturesFromXML reads exactly one TagRef child.
	 */
	private Element texturesToXML(List<TexturePlane> texturePlanes, Map<String, String> tag2id) {
		Element texturesXML = new Element(TEXTURES);
		for (TexturePlane texture : texturePlanes) {
			if (texture.getFile() != null) {
				Element textureXML = new Element(TEXTURE);
				textureXML.setAttribute(ID, ID + ++id);
				textureXML.setAttribute(ENABLED, texture.isEnabled() ? TRUE : FALSE);
				Element tagRefXML = new Element(TAG_REF);
				tagRefXML.setAttribute(REF, tag2id.get(texture.getTag()));
				textureXML.addContent(tagRefXML);
				Element planeXML = new Element(PLANE);
				// The plane is stored as distance d plus normal n, the same pair texturesFromXML
				// hands back to TexturePlane.set.
				planeXML.setAttribute(D, String.valueOf(texture.d));
				Element normalXML = new Element(NORMAL);
				normalXML.setAttribute(X, String.valueOf(texture.n.x));
				normalXML.setAttribute(Y, String.valueOf(texture.n.y));
				normalXML.setAttribute(Z, String.valueOf(texture.n.z));
				planeXML.addContent(normalXML);
				textureXML.addContent(planeXML);
				Element fileXML = new Element(FILE);
				fileXML.addContent(FileUtils.getRelativePath(texture.getFile(), base).getPath());
				textureXML.addContent(fileXML);
				texturesXML.addContent(textureXML);
			}
		}
		return texturesXML;
	}

	/**
	 * Walks every cell of every mesh in mesh order, row by row, and gives a needle the next ID the
	 * first time it is met; later cells holding a needle equal under the map's key rules reuse
	 * that ID, so a needle shared by two meshes is written once, and null cells get no ID.
	 */
	private Map<Needle, String> createNeedleIDs(NeedleMeshes meshes) {
		Map<Needle, String> needle2id = new HashMap<Needle, String>();
		for (NeedleMesh mesh : meshes) {
			for (int y = 0; y < mesh.height(); y++) {
				for (int x = 0; x < mesh.width(); x++) {
					Needle needle = mesh.get(x, y);
					if ((needle != null) && (!needle2id.containsKey(needle))) {
						needle2id.put(needle, ID + ++id);
					}
				}
			}
		}
		return needle2id;
	}

	/**
	 * Same walk as createNeedleIDs for point meshes, giving each distinct Position one ID.
	 */
	private Map<Position, String> createPointIDs(PointMeshes meshes) {
		Map<Position, String> point2id = new HashMap<Position, String>();
		for (PointMesh mesh : meshes) {
			for (int y = 0; y < mesh.height(); y++) {
				for (int x = 0; x < mesh.width(); x++) {
					Position point = mesh.get(x, y);
					if ((point != null) && (!point2id.containsKey(point))) {
						point2id.put(point, ID + ++id);
					}
				}
			}
		}
		return point2id;
	}

	/**
	 * Visits each needle mesh and its cells, then each point mesh and its cells, then each texture
	 * plane, numbering every distinct tag string once in that order; with id at 0, a mesh tagged
	 * "a" whose first needle is tagged "b" yields a = "id1" and b = "id2".
	 */
	private Map<String, String> craeteTagIDs(NeedleMeshes needleMeshes, PointMeshes pointMeshes, TexturePlanes texturePlanes, Tagger<Object> tagger) {
		Map<String, String> tag2id = new HashMap<String, String>();
		for (NeedleMesh needleMesh : needleMeshes) {
			for (String tag : tagger.getTags(needleMesh)) {
				if (!tag2id.containsKey(tag)) {
					tag2id.put(tag, ID + ++id);
				}
			}
			for (int y = 0; y < needleMesh.height(); y++) {
				for (int x = 0; x < needleMesh.width(); x++) {
					Needle needle = needleMesh.get(x, y);
					for (String tag : tagger.getTags(needle)) {
						if (!tag2id.containsKey(tag)) {
							tag2id.put(tag, ID + ++id);
						}
					}
				}
			}
		}
		for (PointMesh pointMesh : pointMeshes) {
			for (String tag : tagger.getTags(pointMesh)) {
				if (!tag2id.containsKey(tag)) {
					tag2id.put(tag, ID + ++id);
				}
			}
			for (int y = 0; y < pointMesh.height(); y++) {
				for (int x = 0; x < pointMesh.width(); x++) {
					Position position = pointMesh.get(x, y);
					for (String tag : tagger.getTags(position)) {
						if (!tag2id.containsKey(tag)) {
							tag2id.put(tag, ID + ++id);
						}
					}
				}
			}
		}
		// A texture's tag gets an ID even when the plane has no file and texturesToXML skips it,
		// so that tag still appears under Tags.
		for (TexturePlane texture : texturePlanes) {
			if (!tag2id.containsKey(texture.getTag())) {
				tag2id.put(texture.getTag(), ID + ++id);
			}
		}
		return tag2id;
	}

	@Override
	public XMLMeshObjects fromXML(Content element) throws IOException, DataConversionException {

		NeedleMeshes needleMeshes = new NeedleMeshes();
		PointMeshes pointMeshes = new PointMeshes();
		Surfaces surfaces = new Surfaces();
		TexturePlanes texturePlanes = new TexturePlanes();
		Tagger<Object> tagger = new Tagger<Object>();

		// parse XML tree
		Element rootXML = (Element) element;
		Map<String, String> id2tag = tagsFromXML(rootXML.getChild(TAGS));
		Map<String, Needle> id2needle = needlesFromXML(rootXML.getChild(NEEDLES), id2tag, surfaces, tagger);
		needleMeshesFromXML(rootXML.getChild(NEEDLEMESHES), id2tag, id2needle, needleMeshes, tagger);
		// Meshes from BezierMeshes are added first, followed by any converted from the old Beziers
		// section.
		beziersFromXML(rootXML.getChild(BEZIERS), id2tag, id2needle, needleMeshes, tagger); // deprecated <Beziers> element
		Map<String, Position> id2position = pointsFromXML(rootXML.getChild(POINTS), id2tag, tagger);
		pointMeshesFromXML(rootXML.getChild(POINTMESHES), id2tag, id2position, pointMeshes, tagger);
		texturesFromXML(rootXML.getChild(TEXTURES), id2tag, texturePlanes);

		// construct mesh objects and return them
		return new XMLMeshObjects(needleMeshes, pointMeshes, surfaces, texturePlanes, tagger);
	}

	/**
	 * Builds the ID-to-text map; every Tag needs an ID and non-blank text, and each ID may occur
	 * only once, while the same text under two different IDs is accepted.
	 */
	private Map<String, String> tagsFromXML(Element tagsXML) throws IOException {
		Map<String, String> id2tag = new HashMap<String, String>();
		if (tagsXML == null) {
			throw new IOException("Missing <" + TAGS + ">");
		}
		for (Object objectXML : tagsXML.getChildren()) {
			Element tagXML = (Element) objectXML;
			Attribute idXML = tagXML.getAttribute(ID);
			if (idXML == null) {
				throw new IOException("Missing ID for a <" + TAG + ">");
			}
			// getTextTrim strips surrounding whitespace, so text made only of spaces counts as
			// empty and is rejected.
			String tag = tagXML.getTextTrim();
			if ((tag == null) || (tag.length() == 0)) {
				throw new IOException("Missing or empty text for a <" + TAG + "> (ID=" + idXML.getValue() + ")");
			}
			if (id2tag.containsKey(idXML.getValue())) {
				throw new IOException("Ambiguous ID for a <" + TAG + "> (ID=" + idXML.getValue() + ")");
			}
			id2tag.put(idXML.getValue(), tag);
		}
		return id2tag;
	}

	/**
	 * Builds one Needle per Tangent from its Point and Normal children, attaches its tags and maps
	 * it by ID for the mesh readers; non-numeric coordinates raise DataConversionException from
	 * getDoubleValue.
	 */
	private Map<String, Needle> needlesFromXML(Element needlesXML, Map<String, String> id2tag, Surfaces surfaces, Tagger<Object> tagger) throws IOException, DataConversionException {
		Map<String, Needle> id2needle = new HashMap<String, Needle>();
		if (needlesXML == null) {
			return id2needle; // not required
		}
		for (Object objectXML : needlesXML.getChildren()) {
			Element needleXML = (Element) objectXML;
			Attribute idXML = needleXML.getAttribute(ID);
			if (idXML == null) {
				throw new IOException("Missing ID for a <" + NEEDLE + ">");
			}
			Element pointXML = needleXML.getChild(POINT);
			if (pointXML == null) {
				throw new IOException("Missing <" + POINT + "> for a <" + NEEDLE + "> (ID=" + idXML.getValue() + ")");
			}
			Attribute pxXML = pointXML.getAttribute(X);
			Attribute pyXML = pointXML.getAttribute(Y);
			Attribute pzXML = pointXML.getAttribute(Z);
			if ((pxXML == null) || (pyXML == null) || (pzXML == null)) {
				throw new IOException("Missing coordinate in <" + POINT + "> for a <" + NEEDLE + "> (ID=" + idXML.getValue() + ")");
			}
			Position point = new Position(pxXML.getDoubleValue(), pyXML.getDoubleValue(), pzXML.getDoubleValue());
			Element normalXML = needleXML.getChild(NORMAL);
			if (normalXML == null) {
				throw new IOException("Missing <" + NORMAL + "> for a <" + NEEDLE + "> (ID=" + idXML.getValue() + ")");
			}
			Attribute nxXML = normalXML.getAttribute(X);
			Attribute nyXML = normalXML.getAttribute(Y);
			Attribute nzXML = normalXML.getAttribute(Z);
			if ((nxXML == null) || (nyXML == null) || (nzXML == null)) {
				throw new IOException("Missing coordinate in <" + NORMAL + "> for a <" + NEEDLE + "> (ID=" + idXML.getValue() + ")");
			}
			E3DVector normal = new E3DVector(nxXML.getDoubleValue(), nyXML.getDoubleValue(), nzXML.getDoubleValue());
			Needle needle = new Needle(point, normal);
			tagRefsFromXML(needleXML.getChild(TAG_REFS), id2tag, needle, tagger, NEEDLE, idXML.getValue());
			// Tags are attached before this duplicate check, but a duplicate ends the whole parse
			// with IOException, so the partly filled tagger is never returned.
			if (id2needle.containsKey(idXML.getValue())) {
				throw new IOException("Ambiguous ID for a <" + NEEDLE + "> (ID=" + idXML.getValue() + ")");				
			}
			id2needle.put(idXML.getValue(), needle);
		}
		return id2needle;
	}

	// each <Bezier> becomes a 2x2 needle mesh built from four referenced tangents
	@Deprecated
	private void beziersFromXML(Element beziersXML, Map<String, String> id2tag, Map<String, Needle> id2needle, NeedleMeshes meshes, Tagger<Object> tagger) throws IOException, DataConversionException {
		if (beziersXML == null) {
			return;
		}
		// Each Bezier needs an ID, a Color and four known tangent refs given as ref1 to ref4
		// attributes on its TangentRefs element; Material, TextureFile and TagRefs are optional.
		for (Object bezierXML : beziersXML.getChildren()) {
			Attribute idXML = ((Element) bezierXML).getAttribute(ID);
			if (idXML == null) {
				throw new IOException("Missing ID for a <" + BEZIER + ">");
			}
			E3DColor color = colorFromXML(((Element) bezierXML).getChild(COLOR), BEZIER, idXML.getValue());
			E3DMaterial material = materialFromXML(((Element) bezierXML).getChild(MATERIAL), BEZIER, idXML.getValue());
			E3DTextureFile texture = individualTextureFromXML(((Element) bezierXML).getChild(TEXTUREFILE));
			Element needleefsXML = ((Element) bezierXML).getChild(NEEDLE_REFS);
			if (needleefsXML == null) {
				throw new IOException("Missing <" + NEEDLE_REFS + "> for a <" + BEZIER + "> (ID=" + idXML.getValue() + ")");
			}
			Attribute needleRef1XML = needleefsXML.getAttribute(NEEDLE1);
			Attribute needleRef2XML = needleefsXML.getAttribute(NEEDLE2);
			Attribute needleRef3XML = needleefsXML.getAttribute(NEEDLE3);
			Attribute needleRef4XML = needleefsXML.getAttribute(NEEDLE4);
			if ((needleRef1XML == null) || (needleRef2XML == null) || (needleRef3XML == null) || (needleRef4XML == null)) {
				throw new IOException("Missing needle Id(s) in <" + NEEDLE_REFS + "> for a <" + BEZIER + "> (ID=" + idXML.getValue() + ")");
			}			
			Needle needle1 = id2needle.get(needleRef1XML.getValue());
			Needle needle2 = id2needle.get(needleRef2XML.getValue());
			Needle needle3 = id2needle.get(needleRef3XML.getValue());
			Needle needle4 = id2needle.get(needleRef4XML.getValue());
			if ((needle1 == null) || (needle2 == null) || (needle3 == null) || (needle4 == null)) {
				throw new IOException("Unkown needle ID in <" + NEEDLE_REFS + "> for a <" + BEZIER + "> (ID=" + idXML.getValue() + ")");				
			}
			// Corners are placed going round the square, ref1 at (0,0), ref2 at (1,0), ref3 at
			// (1,1), ref4 at (0,1), so ref3 and ref4 do not follow the row-major order used for
			// BezierMesh refs.
			NeedleMesh mesh = new NeedleMesh(2, 2);
			mesh.set(0, 0, needle1);
			mesh.set(1, 0, needle2);
			mesh.set(1, 1, needle3);
			mesh.set(0, 1, needle4);
			mesh.setColor(color);
			mesh.setMaterial(material);
			mesh.setTexture(texture);
			// The old format has no roundness, so converted meshes get 1.0, the same default a
			// BezierMesh without a roundness attribute receives.
			mesh.setRoundness(1.0);
			tagRefsFromXML(((Element) bezierXML).getChild(TAG_REFS), id2tag, mesh, tagger, BEZIER, idXML.getValue());
			meshes.add(mesh);
		}
	}

	/**
	 * Counterpart of needlesFromXML for point data: each Point needs an ID and a Position with x,
	 * y and z, and IDs have to be unique.
	 */
	private Map<String, Position> pointsFromXML(Element pointsXML, Map<String, String> id2tag, Tagger<Object> tagger) throws IOException, DataConversionException {
		Map<String, Position> id2position = new HashMap<String, Position>();
		if (pointsXML == null) {
			return id2position; // not required
		}
		for (Object objectXML : pointsXML.getChildren()) {
			Element pointXML = (Element) objectXML;
			Attribute idXML = pointXML.getAttribute(ID);
			if (idXML == null) {
				throw new IOException("Missing ID for a <" + POINT + ">");
			}
			Element positionXML = pointXML.getChild(POSITION);
			if (positionXML == null) {
				throw new IOException("Missing <" + POSITION + "> for a <" + POINT + "> (ID=" + idXML.getValue() + ")");
			}
			Attribute xXML = positionXML.getAttribute(X);
			Attribute yXML = positionXML.getAttribute(Y);
			Attribute zXML = positionXML.getAttribute(Z);
			if ((xXML == null) || (yXML == null) || (zXML == null)) {
				throw new IOException("Missing coordinate for a <" + POINT + "> (ID=" + idXML.getValue() + ")");
			}
			Position position = new Position(xXML.getDoubleValue(), yXML.getDoubleValue(), zXML.getDoubleValue());
			tagRefsFromXML(pointXML.getChild(TAG_REFS), id2tag, position, tagger, POINT, idXML.getValue());
			if (id2position.containsKey(idXML.getValue())) {
				throw new IOException("Ambiguous ID for a <" + POINT + "> (ID=" + idXML.getValue() + ")");				
			}
			id2position.put(idXML.getValue(), position);
		}
		return id2position;
	}

	/**
	 * Rebuilds each BezierMesh from its size, appearance and TangentRefs; ID, cols, rows, Color
	 * and TangentRefs are required, roundness defaults to 1.0, and Material and TextureFile may be
	 * absent.
	 */
	private void needleMeshesFromXML(Element needleMeshesXML, Map<String, String> id2tag, Map<String, Needle> id2needle, NeedleMeshes needleMeshes, Tagger<Object> tagger) throws IOException, DataConversionException {
		if (needleMeshesXML == null) {
			return; // not required
		}
		for (Object objectXML : needleMeshesXML.getChildren()) {
			Element meshXML = (Element) objectXML;
			Attribute idXML = meshXML.getAttribute(ID);
			Attribute colsXML = meshXML.getAttribute(COLS);
			Attribute rowsXML = meshXML.getAttribute(ROWS);
			Attribute roundnessXML = meshXML.getAttribute(ROUNDNESS);
			if (idXML == null) {
				throw new IOException("Missing ID for a <" + POINTMESH + ">");
			}
			if ((colsXML == null) || (rowsXML == null)) {
				throw new IOException("Missing size for a <" + POINTMESH + "> (ID=" + idXML.getValue() + ")");
			}
			// getIntValue throws DataConversionException for non-integer sizes; no lower bound is
			// checked here, and with cols 0 any ref makes i % width throw ArithmeticException.
			int width = colsXML.getIntValue();
			int height = rowsXML.getIntValue();
			double roundness = roundnessXML == null ? 1.0 : roundnessXML.getDoubleValue();
			E3DColor color = colorFromXML(meshXML.getChild(COLOR), POINTMESH, idXML.getValue());
			E3DMaterial material = materialFromXML(meshXML.getChild(MATERIAL), POINTMESH, idXML.getValue());
			E3DTextureFile texture = individualTextureFromXML(meshXML.getChild(TEXTUREFILE));
			NeedleMesh mesh = new NeedleMesh(width, height);
			mesh.setColor(color);
			mesh.setTexture(texture);
			mesh.setMaterial(material);
			mesh.setRoundness(roundness);
			// i counts refs in document order and becomes the cell at column i % width and row i /
			// width; with width 4, ref index 6 lands at (2, 1).
			int i = 0;
			Element needleRefsXML = meshXML.getChild(NEEDLE_REFS);
			if (needleRefsXML == null) {
				throw new IOException("Missing <" + NEEDLE_REFS + "> for a <" + NEEDLEMESH + "> (ID=" + idXML.getValue() + ")");
			}
			for (Object subObjectXML : needleRefsXML.getChildren()) {
				Element needleRefXML = (Element) subObjectXML;
				Attribute refXML = needleRefXML.getAttribute(REF);
				if (refXML == null) {
					// A ref-less TangentRef still occupies its cell and advances i, keeping later
					// refs aligned with the grid.
					mesh.set(i % width, i / width, null);
				} else {
					Needle needle = id2needle.get(refXML.getValue());
					if (needle == null) {
						throw new IOException("Missing referenced needle (ID = " + refXML.getValue() + ") for a <" + NEEDLEMESH + "> (ID=" + idXML.getValue() + ")");
					}
					mesh.set(i % width, i / width, needle);
				}
				i++;
			}
			// The count is compared only after the loop; a 3x2 mesh needs exactly 6 TangentRef
			// elements, empty ones included.
			if (i != width * height) {
				throw new IOException("Missing/to many needle references for a <" + NEEDLEMESH + "> (ID=" + idXML.getValue() + "): " + (width * height) + " expected, found " + i);
			}
			tagRefsFromXML(meshXML.getChild(TAG_REFS), id2tag, mesh, tagger, POINTMESH, idXML.getValue());
			needleMeshes.add(mesh);
		}
	}

	/**
	 * Same rules and row-major filling as needleMeshesFromXML, with PointRef elements resolved
	 * through id2position.
	 */
	private void pointMeshesFromXML(Element pointMeshesXML, Map<String, String> id2tag, Map<String, Position> id2position, PointMeshes pointMeshes, Tagger<Object> tagger) throws IOException, DataConversionException {
		if (pointMeshesXML == null) {
			return; // not required
		}
		for (Object objectXML : pointMeshesXML.getChildren()) {
			Element meshXML = (Element) objectXML;
			Attribute idXML = meshXML.getAttribute(ID);
			Attribute colsXML = meshXML.getAttribute(COLS);
			Attribute rowsXML = meshXML.getAttribute(ROWS);
			Attribute roundnessXML = meshXML.getAttribute(ROUNDNESS);
			if (idXML == null) {
				throw new IOException("Missing ID for a <" + POINTMESH + ">");
			}
			if ((colsXML == null) || (rowsXML == null)) {
				throw new IOException("Missing size for a <" + POINTMESH + "> (ID=" + idXML.getValue() + ")");
			}
			int width = colsXML.getIntValue();
			int height = rowsXML.getIntValue();
			double roundness = roundnessXML == null ? 1.0 : roundnessXML.getDoubleValue();
			E3DColor color = colorFromXML(meshXML.getChild(COLOR), POINTMESH, idXML.getValue());
			E3DMaterial material = materialFromXML(meshXML.getChild(MATERIAL), POINTMESH, idXML.getValue());
			E3DTextureFile texture = individualTextureFromXML(meshXML.getChild(TEXTUREFILE));
			PointMesh mesh = new PointMesh(width, height);
			mesh.setColor(color);
			mesh.setTexture(texture);
			mesh.setMaterial(material);
			mesh.setRoundness(roundness);
			int i = 0;
			Element pointRefsXML = meshXML.getChild(POINT_REFS);
			if (pointRefsXML == null) {
				throw new IOException("Missing <" + POINT_REFS + "> for a <" + POINTMESH + "> (ID=" + idXML.getValue() + ")");
			}
			for (Object subObjectXML : pointRefsXML.getChildren()) {
				Element pointRefXML = (Element) subObjectXML;
				Attribute refXML = pointRefXML.getAttribute(REF);
				if (refXML == null) {
					mesh.set(i % width, i / width, null);
				} else {
					Position position = id2position.get(refXML.getValue());
					if (position == null) {
						throw new IOException("Missing referenced point (ID = " + refXML.getValue() + ") for a <" + POINTMESH + "> (ID=" + idXML.getValue() + ")");
					}
					mesh.set(i % width, i / width, position);
				}
				i++;
			}
			if (i != width * height) {
				throw new IOException("Missing/to many point references for a <" + POINTMESH + "> (ID=" + idXML.getValue() + "): " + (width * height) + " expected, found " + i);
			}
			tagRefsFromXML(meshXML.getChild(TAG_REFS), id2tag, mesh, tagger, POINTMESH, idXML.getValue());
			pointMeshes.add(mesh);
		}
	}

	/**
	 * Color is mandatory for every mesh and Bezier; all four channels must be present and parse as
	 * integers, and no range is checked here.
	 */
	private E3DColor colorFromXML(Element colorXML, String parentName, String id) throws IOException, DataConversionException {
		if (colorXML == null) {
			throw new IOException("Missing <" + COLOR + "> for a <" + parentName + "> (ID=" + id + ")");
		}
		Attribute redXML = colorXML.getAttribute(RED);
		Attribute greenXML = colorXML.getAttribute(GREEN);
		Attribute blueXML = colorXML.getAttribute(BLUE);
		Attribute alphaXML = colorXML.getAttribute(ALPHA);
		if ((redXML == null) || (greenXML == null) || (blueXML == null) || (alphaXML == null)) {
			throw new IOException("Missing channel attribute in <" + COLOR + "> for a <" + parentName + "> (ID=" + id + ")");
		}
		return new E3DColor(redXML.getIntValue(), greenXML.getIntValue(), blueXML.getIntValue(), alphaXML.getIntValue());
	}

	/**
	 * Returns null when there is no Material element, leaving the mesh without one; gloss and
	 * mirror are required, glow and refractivity default to 0.0, and a missing glowcolor stays
	 * null.
	 */
	private E3DMaterial materialFromXML(Element materialXML, String parentName, String id) throws IOException, DataConversionException {
		E3DMaterial material = null;
		if (materialXML != null) {
			Attribute glossinessXML = materialXML.getAttribute(GLOSS);
			Attribute reflectivityXML = materialXML.getAttribute(MIRROR);
			Attribute glowXML = materialXML.getAttribute(GLOW);
			Attribute glowColorXML = materialXML.getAttribute(GLOWCOLOR);
			Attribute refractivityXML = materialXML.getAttribute(REFRACTIVITY);
			if ((glossinessXML == null) || (reflectivityXML == null)) {
				throw new IOException("Missing attribute in <" + MATERIAL + "> for a <" + parentName + "> (ID=" + id + ")");
			}
			// Argument order is glossiness, reflectivity from the mirror attribute, glow, glow
			// color, refractivity, matching the getters toXML writes from.
			material = new E3DMaterial(
					glossinessXML.getDoubleValue(),
					reflectivityXML.getDoubleValue(),
					glowXML == null ? 0.0 : glowXML.getDoubleValue(),
							glowColorXML == null ? null : glowColorXML.getIntValue(),
									refractivityXML == null ? 0.0 : refractivityXML.getDoubleValue());
		}
		return material;
	}

	/**
	 * The element's text content is taken as a path relative to base; without the element the
	 * texture is null.
	 */
	private E3DTextureFile individualTextureFromXML(Element fileXML) {
		E3DTextureFile texture = null;
		if (fileXML != null) {
			texture = new E3DTextureFile(base, fileXML.getValue());
		}
		return texture;
	}

	/**
	 * Optional for every owner: without a TagRefs element nothing is tagged. Each TagRef needs a
	 * ref naming an ID from the Tags section, whose text is then added as a tag of object;
	 * parentName and id only feed error messages.
	 */
	private void tagRefsFromXML(Element tagRefsXML, Map<String, String> id2tag, Object object, Tagger<Object> tagger, String parentName, String id) throws IOException {
		if (tagRefsXML != null) {
			for (Object objectXML : tagRefsXML.getChildren()) {
				Element tagRefXML = (Element) objectXML;
				Attribute tagIDXML = tagRefXML.getAttribute(REF);
				if (tagIDXML == null) {
					throw new IOException("Missing '" + REF + "' in <" + TAG_REF + "> for a <" + parentName + "> (ID=" + id + ")");
				}
				String tag = id2tag.get(tagIDXML.getValue());
				if (tag == null) {
					throw new IOException("Unnown tag ID='" + tagIDXML.getValue() + "' in <" + TAG_REF + "> for a <" + parentName + "> (ID=" + id + ")");				
				}
				tagger.addTag(object, tag);
			}
		}
	}

	/**
	 * Every part of a Texture is required: ID, enabled, one TagRef with ref, a Plane with d and a
	 * Normal of three coordinates, and File. The texture ID is checked but only used in messages,
	 * since TexturePlane is built without it.
	 */
	private void texturesFromXML(Element texturesXML, Map<String, String> id2tag, TexturePlanes texturePlanes) throws IOException, DataConversionException {
		if (texturesXML != null) {
			for (Object objectXML : texturesXML.getChildren()) {
				Element textureXML = (Element) objectXML;
				Attribute idXML = textureXML.getAttribute(ID);
				if (idXML == null) {
					throw new IOException("Missing ID for a <" + TEXTURE + ">");
				}
				Attribute enabledXML = textureXML.getAttribute(ENABLED);
				if (enabledXML == null) {
					throw new IOException("Missing attribute <" + ENABLED + "> for a <" + TEXTURE + "> (ID=" + idXML.getValue() + ")");
				}
				Element tagRefXML = textureXML.getChild(TAG_REF);
				if (tagRefXML == null) {
					throw new IOException("Missing <" + TAG_REF + "> for a <" + TEXTURE + "> (ID=" + idXML.getValue() + ")");
				}
				Attribute tagIDRefXML = tagRefXML.getAttribute(REF);
				if (tagIDRefXML == null) {
					throw new IOException("Missing attribute <" + REF + "> in <" + TAG_REF + "> for a <" + TEXTURE + "> (ID=" + idXML.getValue() + ")");
				}
				Element planeXML = textureXML.getChild(PLANE);
				if (planeXML == null) {
					throw new IOException("Missing <" + PLANE + "> for a <" + TEXTURE + "> (ID=" + idXML.getValue() + ")");
				}
				Attribute distXML = planeXML.getAttribute(D);
				if (distXML == null) {
					throw new IOException("Missing attribute <" + D + "> in <" + PLANE + "> for a <" + TEXTURE + "> (ID=" + idXML.getValue() + ")");
				}
				Element normalXML = planeXML.getChild(NORMAL);
				if (normalXML == null) {
					throw new IOException("Missing <" + NORMAL + "> for the <" + PLANE + "> of a <" + TEXTURE + "> (ID=" + idXML.getValue() + ")");
				}
				Attribute nxXML = normalXML.getAttribute(X);
				Attribute nyXML = normalXML.getAttribute(Y);
				Attribute nzXML = normalXML.getAttribute(Z);
				if ((nxXML == null) || (nyXML == null) || (nzXML == null)) {
					throw new IOException("Missing coordinate in <" + NORMAL + "> for the <" + PLANE + "> of a <" + TEXTURE + "> (ID=" + idXML.getValue() + ")");
				}
				E3DVector normal = new E3DVector(nxXML.getDoubleValue(), nyXML.getDoubleValue(), nzXML.getDoubleValue());
				Element fileXML = textureXML.getChild(FILE);
				if (fileXML == null) {
					throw new IOException("Missing <" + FILE + "> for a <" + TEXTURE + "> (ID=" + idXML.getValue() + ")");
				}
				// The tag is resolved only after all structural checks, so an unknown tag ID is
				// reported after any missing element.
				String tag = id2tag.get(tagIDRefXML.getValue());
				if (tag == null) {
					throw new IOException("Unknown tag ID='" + tagIDRefXML.getValue() + "' in <" + TAG_REF + "> for a <" + TEXTURE + "> (ID=" + idXML.getValue() + ")");
				}
				// The File text is used untrimmed and resolved against base, and the tag is stored
				// on the plane itself rather than in the tagger.
				TexturePlane texturePlane = new TexturePlane(new File(base, fileXML.getText()), tag, enabledXML.getValue().equals(TRUE));
				texturePlane.set(normal, distXML.getDoubleValue());
				texturePlanes.add(texturePlane);
			}
		}
	}
}
