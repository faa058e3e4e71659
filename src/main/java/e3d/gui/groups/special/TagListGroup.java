/*
 * Builds a tag panel with two lists over the same tag names: list 0 is for editing tags and list 1
 * is for selecting objects by tag. Buttons copy the tags of the first taggable selected object
 * into list 0's selection, add or remove list 0's selected tags on every taggable selected object,
 * create a tag from the text field, and delete tags from the tagger. After a tag change on a
 * textured object its textures are reassigned from direction tags. Selecting in list 1, combined
 * with the AND/OR toggles, replaces the scene selection while the canvas is locked.
 */
package e3d.gui.groups.special;

import e3d.gui.J3DEditorGUI;
import e3d.gui.groups.ListGroup;
import e3d.gui.icons.Icons;
import e3d.gui.utils.IconButton;
import e3d.gui.utils.SWTUtils;
import e3d.gui.utils.ToggleButton;
import e3d.j3d.J3DCanvas;
import e3d.j3d.history.J3DHistory;
import e3d.j3d.interfaces.J3DInstance;
import e3d.j3d.interfaces.J3DTexturedObject;
import e3d.j3d.objects.J3DNeedle;
import e3d.j3d.objects.J3DPoint;
import e3d.j3d.objects.J3DSurface;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TagListGroup extends ListGroup
{
	public TagListGroup(final Composite parent, final J3DEditorGUI gui, String[] tags)
	{
		// Both list sections start with the same tag array, so the edit list and the select list
		// show identical items until one of the create or delete handlers rebuilds them together.
		super(parent, "Tags", 
				new String[]
						{
							"Create new tags,\nDelete tags,\nGet tags from an object,\nAdd tags to an object,\nRemove tags from an object",
							"(De-)Select all objects\nSelect objects by selecting tags"},
				Icons.getSWTImages(parent.getDisplay(), "edit_focus.png", "select_focus.png"),
				new String[][] {tags, tags},
				75, 350);
		
		// The left area of section 0 gets a single-column grid, so the get, add and remove buttons
		// stack vertically beside the edit list.
		Composite getSetRmButtons = getLeftGenericSection(0);
		getSetRmButtons.setLayout(SWTUtils.gridLayout(1, true, 0, 0, 0, 0, 0, 0, 0, 0));
		getSetRmButtons.setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.CENTER, 0, 0, -1, -1, false, true));

		Label getTagsButton = new IconButton(getSetRmButtons, true, Icons.getSWTImage(parent.getDisplay(), "get.png"), Icons.getSWTImage(parent.getDisplay(), "get_focus.png"), Icons.getSWTImage(parent.getDisplay(), "get_pressed.png"), "Get tags from (1st) selected object").getButton();
		getTagsButton.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
		getTagsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The loop stops after the first taggable object, so only that object's tags are
				// shown; with no taggable object selected, list 0's selection is left unchanged.
				for(J3DInstance object : gui.getSelected())
					if(isTaggable(object))
					{
						getList(0).setSelection(gui.getTagger().getTags(object).toArray(new String[gui.getTagger().getTags(object).size()]));
						break;
					}
			}
		});
		Label addTagsButton = new IconButton(getSetRmButtons, true, Icons.getSWTImage(parent.getDisplay(), "start.png"), Icons.getSWTImage(parent.getDisplay(), "start_focus.png"), Icons.getSWTImage(parent.getDisplay(), "start_pressed.png"), "Add selected tags for all selected objects").getButton();
		addTagsButton.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
		addTagsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				for(J3DInstance object : gui.getSelected())
					if(isTaggable(object))
					{
						// Adds whatever is currently selected in list 0; selected objects that are
						// not surfaces, needles or points are skipped without notice.
						gui.getTagger().addTags(object, getList(0).getSelection());
						// Textures depend on the direction tags, so they must be recomputed right
						// after the tags change or the object keeps showing its old faces.
						if(object instanceof J3DTexturedObject) updateTextures((J3DTexturedObject)object, gui);
						// Each changed object is reported to the history separately, with the TAGS
						// part.
						gui.getHistory().changed(object, J3DHistory.Part.TAGS);
					}
			}
		});
		Label removeTagsButton = new IconButton(getSetRmButtons, true, Icons.getSWTImage(parent.getDisplay(), "stop.png"), Icons.getSWTImage(parent.getDisplay(), "stop_focus.png"), Icons.getSWTImage(parent.getDisplay(), "stop_pressed.png"), "Remove selected tags from all selected objects").getButton();
		removeTagsButton.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
		removeTagsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				for(J3DInstance object : gui.getSelected())
					if(isTaggable(object))
					{
						// Mirrors the add handler: removal, texture refresh and a history entry
						// per taggable selected object.
						gui.getTagger().removeTags(object, getList(0).getSelection());
						if(object instanceof J3DTexturedObject) updateTextures((J3DTexturedObject)object, gui);
						gui.getHistory().changed(object, J3DHistory.Part.TAGS);
					}
			}
		});
		SWTUtils.space(getGroup());
		
		Composite addDelButtons = new Composite(getGroup(), SWT.NONE);
		addDelButtons.setLayout(SWTUtils.gridLayout(3, false, 0, 0, 0, 0, 0, 0, 5, 0));
		addDelButtons.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.BEGINNING, 0, 0, -1, -1, true, false));
		SWTUtils.space(getGroup());
		
		Label createTagsButton = new IconButton(addDelButtons, true, Icons.getSWTImage(parent.getDisplay(), "add.png"), Icons.getSWTImage(parent.getDisplay(), "add_focus.png"), Icons.getSWTImage(parent.getDisplay(), "add_pressed.png"), "Create a new tag (enter a name for that tag before)").getButton();
		createTagsButton.setLayoutData(SWTUtils.gridData(GridData.BEGINNING, GridData.CENTER, 0, 0, -1, -1, false, false));

		final Text newTagName = new Text(addDelButtons, SWT.BORDER);
		newTagName.setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, -1, -1, true, false));
		
		createTagsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {

				// The name is trimmed before both checks, so "  wall " is stored as "wall" and is
				// rejected if "wall" already exists; a blank field is rejected as empty.
				String tag = newTagName.getText().trim();
				if(tag.length()<=0 || gui.getTagger().getTags().contains(tag))
					gui.showGeneralError(new Exception("Tag must not exist and must not be empty!"));
				else
				{
					gui.getTagger().addTag(tag);
					// Both lists are rebuilt from the sorted tag set, which keeps the two lists
					// identical and in sorted order after the new tag is added.
					final String[] tags = gui.getTagger().getSortedTags().toArray(new String[gui.getTagger().getTags().size()]);
					TagListGroup.this.setContent(0,tags);
					TagListGroup.this.setContent(1,tags);
				}
			}
		});
		Label deleteTagsButton = new IconButton(addDelButtons, true, Icons.getSWTImage(parent.getDisplay(), "delete.png"), Icons.getSWTImage(parent.getDisplay(), "delete_focus.png"), Icons.getSWTImage(parent.getDisplay(), "delete_pressed.png"), "Delete tags (will be removed from all objects!)").getButton();
		deleteTagsButton.setLayoutData(SWTUtils.gridData(GridData.END, GridData.CENTER, 0, 0, -1, -1, false, false));
		deleteTagsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				final String[] selectedTags = getList(0).getSelection();
				List<J3DInstance> affected = new ArrayList<J3DInstance>();
				// Affected objects are collected before the tags are removed, because afterwards
				// the tagger can no longer find them by those tags, yet their textures still need
				// refreshing.
				for(J3DInstance object : gui.getTagger().getObjectsWithAnyTag(selectedTags)) affected.add(object);
				for(String tag : selectedTags) gui.getTagger().removeTag(tag);
				for(J3DInstance object : affected)
					if(object instanceof J3DTexturedObject) updateTextures((J3DTexturedObject)object, gui);
				// As after creation, both lists are refilled from the sorted remaining tags.
				final String[] tags = gui.getTagger().getSortedTags().toArray(new String[gui.getTagger().getTags().size()]);
				TagListGroup.this.setContent(0,tags);
				TagListGroup.this.setContent(1,tags);
			}
		});
		SWTUtils.space(getGroup());
		
		Composite selectButtons = new Composite(getGroup(), SWT.NONE);
		selectButtons.setLayout(SWTUtils.gridLayout(5, true, 0, 0, 0, 0, 0, 0, 5, 0));
		selectButtons.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.BEGINNING, 0, 0, -1, -1, true, false));
		SWTUtils.space(getGroup());
		
		final ToggleButton andButton = new ToggleButton(selectButtons, true, Icons.getSWTImage(parent.getDisplay(), "and.png"), Icons.getSWTImage(parent.getDisplay(), "and_focus.png"), Icons.getSWTImage(parent.getDisplay(), "and_pressed.png"), Icons.getSWTImage(parent.getDisplay(), "and_pressed_focus.png"), "AND-mode: Select all object having ALL the selected tags", true);
		andButton.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
		
		final ToggleButton orButton = new ToggleButton(selectButtons, true, Icons.getSWTImage(parent.getDisplay(), "or.png"), Icons.getSWTImage(parent.getDisplay(), "or_focus.png"), Icons.getSWTImage(parent.getDisplay(), "or_pressed.png"), Icons.getSWTImage(parent.getDisplay(), "or_pressed_focus.png"), "OR-mode: Select all object having ANY of the selected tags", false);
		orButton.getButton().setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
		
		Composite separator = new Composite(selectButtons, SWT.NONE);
		separator.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.BEGINNING, 0, 0, 24, 1, false, false));
		
		Label selectAllTagsButton = new IconButton(selectButtons, true, Icons.getSWTImage(parent.getDisplay(), "all.png"), Icons.getSWTImage(parent.getDisplay(), "all_focus.png"), Icons.getSWTImage(parent.getDisplay(), "all_pressed.png"), "Select all objects").getButton();
		selectAllTagsButton.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
		selectAllTagsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Marks every item of the select list and selects every object in the scene.
				getList(1).setSelection(0, getList(1).getItemCount() - 1);
				gui.selectAll();
			}
		});
		Label deselectAllTagsButton = new IconButton(selectButtons, true, Icons.getSWTImage(parent.getDisplay(), "none.png"), Icons.getSWTImage(parent.getDisplay(), "none_focus.png"), Icons.getSWTImage(parent.getDisplay(), "none_pressed.png"), "Deselect all selected objects").getButton();
		deselectAllTagsButton.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.CENTER, 0, 0, -1, -1, false, false));
		deselectAllTagsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Clears the select list's marks as well as the scene selection, so the two stay
				// consistent.
				getList(1).deselect(0, getList(1).getItemCount() - 1);
				gui.clearSelection();
			}
		});

		// Rebuilds the scene selection from scratch on every change, so objects chosen by hand
		// elsewhere are dropped; the event argument is ignored, which lets the AND/OR handler call
		// it with null.
		final SelectionListener selectionListListener = new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event) {}
			public void widgetSelected(SelectionEvent event)
			{
				// The canvas lock spans the clear and all re-selections, and the finally block
				// releases it even if the tagger throws.
				J3DCanvas.Lock lock = gui.getCanvas().lock();
				try
				{
					gui.clearSelection();
					String[] tags = getList(1).getSelection();
					// With tags {a, b}, OR mode selects objects tagged a or b, while AND mode
					// selects only objects carrying both.
					if(orButton.isOn())
					{
						for(J3DInstance sel : gui.getTagger().getObjectsWithAnyTag(tags)) gui.select(sel);
					}
					else
					{
						for(J3DInstance sel : gui.getTagger().getObjectsWithAllTags(tags)) gui.select(sel);
					}
				}
				finally
				{
					gui.getCanvas().unlock(lock);
				}
			}
		};
		getList(1).addSelectionListener(selectionListListener);
		final MouseListener andOrListener = new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				// Sets the toggle that was not clicked to the opposite of the clicked one's state,
				// then reapplies list 1's selection under the resulting mode.
				if(e.widget == orButton.getButton()) andButton.set(!orButton.isOn());
				else if(e.widget == andButton.getButton()) orButton.set(!andButton.isOn());
				selectionListListener.widgetSelected(null);
			}
		};
		orButton.getButton().addMouseListener(andOrListener);
		andButton.getButton().addMouseListener(andOrListener);
	}

	/**
	 * Derives three texture slots from direction tags: slot 1 from _FRONT (texture 0) or _BACK
	 * (3), slot 3 from _LEFT (2) or _RIGHT (5), and slot 2 from _TOP (1) or _BOTTOM (4). The first
	 * tag of each pair wins if both are present, and null is set when neither is. Example: tags
	 * {_BACK, _TOP} give slot 1 texture 3, slot 2 texture 1 and slot 3 null.
	 */
	private void updateTextures(J3DTexturedObject object, J3DEditorGUI gui)
	{
		Set<String> tags = gui.getTagger().getTags(object);
		object.setTexture(tags.contains("_FRONT") ? gui.getTexture(0) : tags.contains("_BACK") ? gui.getTexture(3) : null, 1);
		object.setTexture(tags.contains("_LEFT")  ? gui.getTexture(2) : tags.contains("_RIGHT") ? gui.getTexture(5) : null, 3);
		object.setTexture(tags.contains("_TOP")   ? gui.getTexture(1) : tags.contains("_BOTTOM") ? gui.getTexture(4) : null, 2);
	}
	
	/**
	 * Only surfaces, needles and points pass, so the add, remove and get buttons ignore every
	 * other selected object type.
	 */
	private boolean isTaggable(Object object)
	{
		return object instanceof J3DSurface || object instanceof J3DNeedle || object instanceof J3DPoint;
	}
}
