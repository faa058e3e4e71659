package e3d.gui;
import e3d.gui.groups.FileGroup;
import e3d.gui.groups.ListGroup;
import e3d.gui.groups.special.CircleTemplateGroup;
import e3d.gui.groups.special.CylinderTemplateGroup;
import e3d.gui.groups.special.LayerMeshTemplateGroup;
import e3d.gui.groups.special.RectangleTemplateGroup;
import e3d.gui.groups.special.ShapeTemplateGroup;
import e3d.gui.groups.special.SphereTemplateGroup;
import e3d.gui.groups.special.TagListGroup;
import e3d.gui.groups.special.VolumeTemplateGroup;
import e3d.gui.icons.Icons;
import e3d.gui.utils.E3DFileDialog;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;
import e3d.gui.utils.ToggleButton;
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DTexturedObject;
import e3d.j3d.objects.J3DVolume;
import e3d.j3d.util.J3DTextureUtils;
import e3d.texture.E3DTextureFile;
import e3d.utils.Tagger;
import e3d.visualization.image.E3DImageAWT;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Texture3D;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Editor window that adds texture, tag list and template controls to the base GUI.
 */
public class J3DEditorGUI extends E3DGUI {

	protected enum ViewDirection {
		FRONT, BACK, LEFT, RIGHT, TOP, BOTTOM
	}	
	
	
	protected final J3DCanvas canvas;
	protected final J3DHistory history;
	
	protected final ListGroup tagLists;
	
	protected final Tagger<J3DInstance> tagger = new Tagger<J3DInstance>();		
	
	/*
	 * File group for an individual texture file, with buttons to get, set, remove and save the texture of the selected objects.
	 */
	protected FileGroup createIndividualTextureFileGroup(Composite parent) {
		// The group has one file row, index 0, which every handler below reads and writes.
		final FileGroup fileGroup = new FileGroup(parent, "Inidvidual Files", new String[]{"Texture:"}, new String[1], new File[1][],
				new String[][]{{"Supported Files", "All Files"}}, new String[][]{{"*.png;*.jpg;*.JPG;*.PNG", "*.*"}}, new Boolean[]{true}, new Boolean[]{true}, new Boolean[1],
		75, 350, false, false);
		
		Composite leftButtons = fileGroup.getLeftGenericSection(0);
		leftButtons.setLayout(SWTUtils.gridLayout(1, true, 0, 0, 0, 0, 0, 0, 0, 0));
		leftButtons.setLayoutData(SWTUtils.gridData(3, 2, 0, 0, -1, -1, false, false));
		
		Composite rightButtons = fileGroup.getRightGenericSection(0);
		rightButtons.setLayout(SWTUtils.gridLayout(3, true, 0, 0, 0, 0, 0, 0, 0, 0));
		rightButtons.setLayoutData(SWTUtils.gridData(3, 2, 0, 0, -1, -1, false, false));
		
		Label getTextureButton = new IconButton(leftButtons, true, Icons.getSWTImage(display, "get.png"),
				Icons.getSWTImage(display, "get_focus.png"), Icons.getSWTImage(display, "get_pressed.png"), "Get texture file from (1st) selected shape").getButton();
		
		
		getTextureButton.setLayoutData(SWTUtils.gridData(2, 2, 0, 0, -1, -1, false, false));
		getTextureButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				// Only the first textured object in the selection is read; the loop ends there.
				for (J3DInstance object : getSelected()) {
					if (object instanceof J3DTexturedObject) {
						File file = ((J3DTexturedObject) object).getIndividualTexture();
						fileGroup.setFiles(new File[] { file }, true, 0);
						break;
					}
				}
			}
		});
		

		
		Label setTextureButton = new IconButton(rightButtons, true, Icons.getSWTImage(display, "start.png"),
				Icons.getSWTImage(display, "start_focus.png"), Icons.getSWTImage(display, "start_pressed.png"), "Set texture for all selected shapes").getButton();
		setTextureButton.setLayoutData(SWTUtils.gridData(SWT.CENTER, SWT.CENTER, 0, 0, -1, -1, false, false));
		setTextureButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				synchronized (canvas) {
					// The canvas monitor and its own lock are both held while textures change, and
					// the lock is released in finally so a failed load cannot leave the canvas
					// locked.
					J3DCanvas.Lock lock = canvas.lock();
					try {
						File[] files = fileGroup.getFiles(0);
						// A 2D texture is only built when exactly one non-null file is chosen;
						// otherwise file and texture2D stay null and textured objects lose their
						// texture.
						E3DTextureFile file = files != null && files.length == 1 && files[0] != null ? new E3DTextureFile(files[0].getPath()) : null;
						Texture2D texture2D = file == null ? null : J3DTextureUtils.createTexture2D(file, true, false, false, true);
						// Volumes get a 3D texture built from every chosen file, so one file or
						// several both work for them.
						Texture3D texture3D = files != null && files.length > 0 ? J3DTextureUtils
								.createTexture3D(files, true, false, false, false) : null;
						
						for (J3DInstance object : getSelected()) {
							if (object instanceof J3DTexturedObject) {
								((J3DTexturedObject) object).setIndividualTexture(file);
								((J3DTexturedObject) object).setTexture(texture2D, 0);
								history.changed(object, J3DHistory.Part.TEXTURE);
							}
							else if (object instanceof J3DVolume) {
								((J3DVolume) object).setTexture(texture3D);
							}
						}
					}
					catch (IOException exception) {
						showGeneralError(exception);
					}
					finally {
						// The history step is closed even when loading fails, so the steps
						// recorded before the error still form one undoable change.
						history.next();
						canvas.unlock(lock);
					}
				}
			}
		});
		
		Label rmTextureButton = new IconButton(rightButtons, true, Icons.getSWTImage(display, "stop.png"),
				Icons.getSWTImage(display, "stop_focus.png"), Icons.getSWTImage(display, "stop_pressed.png"), "Remove textures from all selected shapes").getButton();
		rmTextureButton.setLayoutData(SWTUtils.gridData(SWT.CENTER, SWT.CENTER, 0, 0, -1, -1, false, false));		
		rmTextureButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				synchronized (canvas) {
					J3DCanvas.Lock lock = canvas.lock();
					try {
						// A single null entry clears the texture field shown for row 0.
						fileGroup.setFiles(new File[1], true, 0);
						
						for (J3DInstance object : getSelected()) {
							if (object instanceof J3DTexturedObject) {
								((J3DTexturedObject) object).setIndividualTexture(null);
								((J3DTexturedObject) object).setTexture(null, 0);
							}
							else if (object instanceof J3DVolume) {
								((J3DVolume) object).setTexture(null);
							}
						}
					}
					finally {
						// All removals in one click form a single history step.
						history.next();
						canvas.unlock(lock);
					}
				}
			}
		});
		
		Label saveTextureButton = new IconButton(rightButtons, true, Icons.getSWTImage(display, "save.png"),
				Icons.getSWTImage(display, "save_focus.png"), Icons.getSWTImage(display, "save_pressed.png"), "Save textures of all selected objects").getButton();
		saveTextureButton.setLayoutData(SWTUtils.gridData(2, 2, 0, 0, -1, -1, false, false));
		saveTextureButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				synchronized (canvas) {
					J3DCanvas.Lock lock = canvas.lock();
					try {
						// Null covers no textured object, more than one, or one without a texture.
						J3DTexturedObject object = getOneAndOnlySelectedTexturedObject();
						if (object == null) {
							MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							msgBox.setText("Select exactly one textured object!");
							msgBox.setMessage("Exactly one object must be selected, which must be textured to do this.");
							msgBox.open();
						}
						else {
							E3DTextureFile file = object.getIndividualTexture();
							E3DFileDialog dialog = new E3DFileDialog(shell, "Save Texture", SWT.SAVE, new File[] { file }, new String[] { "Supported Files",
									"All Files" }, new String[] { "*.png;*.jpg;*.JPG;*.PNG", "*.*" });
							File[] files = dialog.open();
							if (files != null) {
								Texture2D texture = object.getTexture(0);  
								// The texture's user data holds the image as first loaded, which
								// gives the size to restore.
								BufferedImage origImage = (BufferedImage)texture.getUserData();
								
								ImageComponent2D imageComponent = (ImageComponent2D)texture.getImage(0);
								E3DImageAWT currImage = new E3DImageAWT(imageComponent.getImage());
								//scale back to the size of the original image
								E3DImageAWT image = currImage.scale(origImage.getWidth(), origImage.getHeight());
								image.setJPGQuality(0.9f);
								// Only the first file returned by the dialog is written.
								image.save(files[0]);
								// The field now shows the saved file, so a later set loads that
								// file.
								fileGroup.setFiles(files, true, 0);
							}
						}
					}
					catch (Exception exception) {
						showGeneralError(exception);
					}
					finally {
						// Saving changes no object, so no history step is closed here.
						canvas.unlock(lock);
					}
				}
			}
		});
				
		return fileGroup;
	}
	
	
	/**
	 * Returns the textured object only if it is the sole textured one in the selection and its
	 * texture 0 is set; other selected objects are ignored. For example, a volume plus one
	 * textured shape gives that shape, two textured shapes give null.
	 */
	private J3DTexturedObject getOneAndOnlySelectedTexturedObject() {
		J3DTexturedObject object = null;
		for(J3DInstance sel : getSelected()) {
			if(sel instanceof J3DTexturedObject) {
				if(object != null) {
					object = null;
					break;
				}
				else object = (J3DTexturedObject)sel;//first entry
				
				if(object.getTexture(0) == null) {object = null;break;}//texture must be set
			}
		}
		return object;
	}
	
	protected ListGroup createTagListGroup(Composite parent) {
		// The array is sized to the tag count so toArray fills it directly.
		String[] tags = tagger.getSortedTags().toArray(new String[tagger.getTags().size()]);
		return new TagListGroup(parent, this, tags);
	}
	
	protected void updateTagLists() {
		String[] tagArray = tagger.getSortedTags().toArray(new String[tagger.getTags().size()]);
		// Both tag lists always show the same sorted tags.
		tagLists.setContent(0, tagArray);
		tagLists.setContent(1, tagArray);
	}
	
	protected void createTemplateGroups(Composite parent) {
		final SphereTemplateGroup sphereTemplateGroup = new SphereTemplateGroup(this, parent);		
		final CylinderTemplateGroup cylinderTemplateGroup = new CylinderTemplateGroup(this, parent);
		final RectangleTemplateGroup rectangleTemplateGroup = new RectangleTemplateGroup(this, parent);
		final CircleTemplateGroup circleTemplateGroup = new CircleTemplateGroup(this, parent);

		SWTUtils.space(parent).setLayoutData(SWTUtils.gridData(1, 1, 0, 0, -1, 50, false, false));
		
		new VolumeTemplateGroup(this, parent);
		
		SWTUtils.space(parent).setLayoutData(SWTUtils.gridData(1, 1, 0, 0, -1, 50, false, false));
		
		new LayerMeshTemplateGroup(this, parent);

		Composite shapeTypeButtons = new Composite(parent, SWT.NONE);
		shapeTypeButtons.setLayout(SWTUtils.gridLayout(2, true, 0, 0, 0, 0, 0, 0, 5, 0));
		shapeTypeButtons.setLayoutData(SWTUtils.gridData(2, 4, 0, 0, -1, -1, false, true));

		final ToggleButton bezierButton;
		bezierButton = new ToggleButton(shapeTypeButtons, true, Icons.getSWTImage(parent.getDisplay(), "bezier.png"), Icons.getSWTImage(parent.getDisplay(), "bezier_focus.png"),
				Icons.getSWTImage(parent.getDisplay(), "bezier_pressed.png"), Icons.getSWTImage(parent.getDisplay(), "bezier_pressed_focus.png"),
				"Use multiple bezier surfaces for each template object", false);
		bezierButton.getButton().setLayoutData(SWTUtils.gridData(2, 3, 0, 0, -1, -1, false, true));

		final ToggleButton meshButton;
		meshButton = new ToggleButton(shapeTypeButtons, true, Icons.getSWTImage(parent.getDisplay(), "mesh.png"), Icons.getSWTImage(parent.getDisplay(), "mesh_focus.png"),
				Icons.getSWTImage(parent.getDisplay(), "mesh_pressed.png"), Icons.getSWTImage(parent.getDisplay(), "mesh_pressed_focus.png"), "Use one mesh for each template", true);
		meshButton.getButton().setLayoutData(SWTUtils.gridData(2, 3, 0, 0, -1, -1, false, true));

		MouseListener shapeTypeListener = new MouseAdapter() {
			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent event) {
				// keep the two toggle buttons mutually exclusive
				if (event.widget == bezierButton.getButton()) meshButton.set(!bezierButton.isOn());
				else if (event.widget == meshButton.getButton()) bezierButton.set(!meshButton.isOn());

				// The shape type follows the bezier toggle: on gives BEZIER, off gives MESH. Only
				// these four template groups receive it; the volume and layer mesh groups are left
				// unchanged.
				ShapeTemplateGroup.ShapeType shapeType = bezierButton.isOn() ? ShapeTemplateGroup.ShapeType.BEZIER : ShapeTemplateGroup.ShapeType.MESH;
				sphereTemplateGroup.setShapeType(shapeType);
				cylinderTemplateGroup.setShapeType(shapeType);
				rectangleTemplateGroup.setShapeType(shapeType);
				circleTemplateGroup.setShapeType(shapeType);
			}
		};
		bezierButton.getButton().addMouseListener(shapeTypeListener);
		meshButton.getButton().addMouseListener(shapeTypeListener);
	}
	
	
	public static void main(String[] args) {
		try {
			// The constructor may throw IOException, which is only printed here.
			new J3DEditorGUI();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
}
