package e3d.gui.groups;

import e3d.gui.utils.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Group showing one or more lists side by side,
 * each headed by a text or image label.
 */
public class ListGroup extends WidgetGroup {
	
	
	/**
	 * Field 0: List
	 */
	public static final int FIELD_LIST = 0;

	
	protected final List[] lists;
	protected final String[][] contents;
	protected final Composite[] leftGenericSections, rightGenericSections;

	
	/**
	 * Constructor.
	 * @param parent Parent.
	 * @param title Title.
	 * @param labels Label texts (tool tips where an image is given).
	 * @param labelImages Label images, may contain null entries.
	 * @param contents List contents.
	 * @param listWidth List width.
	 * @param listHeight List height.
	 */
	public ListGroup(Composite parent, String title, String [] labels, Image [] labelImages, String [][] contents,
			int listWidth, int listHeight) {
		
		// Each list takes three columns: spacer, label or list, spacer. The first loop fills one
		// row of headings and the second one row of lists, so 2 lists give 6 columns with each
		// list under its heading.
		super(parent, title, contents.length * 3, true, false);
		this.leftGenericSections = new Composite[contents.length];
		this.rightGenericSections = new Composite[contents.length];
		lists = new List[contents.length];
		this.contents = contents;
		
		
		// Labels
		for(int i=0; i<contents.length; i++) {
			SWTUtils.space(group);
			Label l = new Label(group, SWT.CENTER);
			l.setLayoutData(SWTUtils.gridData(GridData.CENTER, GridData.END, 0, 0, -1, -1, false, false));
			// labels and labelImages need at least contents.length entries. A null image falls
			// back to the text.
			if(labelImages[i] == null) {
				l.setText(labels[i]);
			} else {
				l.setImage(labelImages[i]);
				l.setToolTipText(labels[i]);
			}
			SWTUtils.space(group);
		}
		
		// Lists.
		for(int i=0; i<contents.length; i++) {
			
			leftGenericSections[i] = SWTUtils.space(group);
			
			lists[i] = new List(group,  SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
			lists[i].setLayoutData(SWTUtils.gridData(GridData.FILL, GridData.CENTER, 0, 0, listWidth, listHeight, true, false));
			
			rightGenericSections[i] = SWTUtils.space(group);
			
			for(String s: contents[i]) lists[i].add(s);
		}
	}
	
	
	public List getList(int index) {
		return lists[index];
	}
	
	public String [] getContent(int index) {
		return contents[index];
	}
	
	/**
	 * Also replaces the entry in the caller's contents array, since that array is kept, not
	 * copied. The list is cleared first so old items do not remain.
	 */
	public void setContent(int index, String[] newItems) {
		lists[index].removeAll();
		this.contents[index] = newItems;
		for(String s: newItems) lists[index].add(s);
	}
	
	
	public Composite getLeftGenericSection(int index) {
		return leftGenericSections[index];
	}
	
	public Composite getRightGenericSection(int index) {
		return rightGenericSections[index];
	}
	
}
