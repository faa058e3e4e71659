/*
 * Bundles the point meshes, needle meshes, surfaces, texture planes and tagger given at
 * construction and hands each back unchanged through its getter; every field is final, so the held
 * references never change after the constructor runs.
 */
package e3d.io.xml;

import e3d.bezier.NeedleMeshes;
import e3d.bezier.PointMeshes;
import e3d.bezier.Surfaces;
import e3d.texture.TexturePlanes;
import e3d.utils.Tagger;

/**
 * Holds the mesh objects and the tagger used when reading and writing XML.
 */
public class XMLMeshObjects {

    protected final PointMeshes pointMeshes;

    protected final NeedleMeshes needleMeshes;

    @Deprecated
    protected final Surfaces surfaces;

    protected final TexturePlanes texturePlanes;

    protected final Tagger<Object> tagger;

    /**
     * The parameters take needle meshes before point meshes, unlike the field order; each argument
     * is stored as given, with no null check.
     */
    public XMLMeshObjects(NeedleMeshes needleMeshes, PointMeshes pointMeshes, Surfaces surfaces, TexturePlanes texturePlanes,
            Tagger<Object> tagger) {
        this.pointMeshes = pointMeshes;
        this.needleMeshes = needleMeshes;
        this.surfaces = surfaces;
        this.texturePlanes = texturePlanes;
        this.tagger = tagger;
    }

    public PointMeshes getPointMeshes() {
        return pointMeshes;
    }

    public NeedleMeshes getNeedleMeshes() {
        return needleMeshes;
    }

    @Deprecated
    public Surfaces getSurfaces() {
        return surfaces;
    }

    public TexturePlanes getTexturePlanes() {
        return texturePlanes;
    }

    public Tagger<Object> getTagger() {
        return tagger;
    }

}
