/*
 * Builds the shell's menu bar and ties each entry to a callback on the given E3DGUI, whose
 * hasLoadItem, hasEditMenu, hasViewMenu and hasOptionsMenu answers decide which optional parts are
 * built. The constructor adds headers in bar order File, Edit, View, Options, Help. File, Edit and
 * Help get push items whose listeners just forward to gui, while View and Options stay empty and
 * are exposed as public menus for other code to fill. Parts left out are held as null. Save, and
 * Paste when Edit exists, start disabled; setSavable, setCopyable and the copy and cut listeners
 * change enablement afterwards.
 */
package e3d.gui.utils;

import e3d.gui.E3DGUI;
import e3d.gui.icons.Icons;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class E3DMenu
{
	/**
	 * The bar itself; each menu title is a cascade item inside it, and titles appear in the order
	 * they are created.
	 */
	private final Menu menu;
	
	/**
	 * Public so outside code can add items; Edit, View and Options follow the same pattern but are
	 * null when gui does not want them, while File and Help always exist.
	 */
	public final Menu fileMenu;
	/**
	 * Null when gui.hasLoadItem() is false.
	 */
	private final MenuItem loadItem;
	private final MenuItem saveItem;
	private final MenuItem exitItem;
	
	public final Menu editMenu;
	/**
	 * The six Edit items are either all created or all null, together with editMenu.
	 */
	private final MenuItem undoItem;
	private final MenuItem redoItem;
	private final MenuItem copyItem;
	private final MenuItem cutItem;
	private final MenuItem pasteItem;
	private final MenuItem deleteItem;
	
	public final Menu viewMenu;
	
	public final Menu optionsMenu;
	
	public final Menu helpMenu;
	private final MenuItem helpItem;
	private final MenuItem aboutItem;
	
	/**
	 * Creates SWT widgets, so it must run on the display thread, and it asks gui which optional
	 * parts to build only once; later changes to those answers do not rebuild the menu.
	 */
	public E3DMenu(final Shell shell, final E3DGUI gui)
	{
		/************************************************************************************************************
		 ******************************************************Menu**************************************************
		 ************************************************************************************************************/

		menu = new Menu(shell, SWT.BAR);
		// Attaching the bar first lets every header added below show up in the shell's window.
		shell.setMenuBar(menu);
		
		/************************************************************************************************************
		 ****************************************************FileMenu**************************************************
		 ************************************************************************************************************/

		final MenuItem fileMenuHeader = new MenuItem(menu, SWT.CASCADE);
		// Drop-down menus are parented to the shell; setMenu on the cascade header is what hangs
		// this one under the File title.
		fileMenu = new Menu (shell, SWT.DROP_DOWN);
		fileMenuHeader.setText("File");
		fileMenuHeader.setMenu(fileMenu);
		
		/************************************************************************************************************
		 **************************************************** loadItem **********************************************
		 ************************************************************************************************************/
		if(gui.hasLoadItem())
		{
			// Items appear in creation order, so Load, when present, sits above Save.
			loadItem = new MenuItem(fileMenu, SWT.PUSH);
			loadItem.setImage(Icons.getSWTImage(shell.getDisplay(), "load_focus.png"));
			// The text after the tab only displays the shortcut; the accelerator on the next line
			// does the binding, so the two must be edited together.
			loadItem.setText("Load\tCtrl+O");
			// SWT.MOD1 is the platform's primary modifier, Ctrl on Windows and Linux and Command
			// on macOS.
			loadItem.setAccelerator(SWT.MOD1 + 'O');
			loadItem.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(final SelectionEvent e)
				{
					// Selection listeners run on the UI thread, so the menu and window stay
					// blocked until gui.load() returns.
					gui.load();
				}
			});
		}
		else
		{
			// The final field must be assigned on both branches, so absence is recorded as null.
			loadItem = null;
		}
		
		/************************************************************************************************************
		 **************************************************** saveItem **********************************************
		 ************************************************************************************************************/
		saveItem = new MenuItem(fileMenu, SWT.PUSH);
		// Starts disabled and stays so until setSavable(true) is called.
		saveItem.setEnabled(false);
		saveItem.setImage(Icons.getSWTImage(shell.getDisplay(), "save_focus.png"));
		saveItem.setText("Save...\tCtrl+S");
		saveItem.setAccelerator(SWT.MOD1 + 'S');			
		saveItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				gui.save();
			}
		});
		
		// Separators are not kept in fields; this one only splits Save from Exit.
		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		/************************************************************************************************************
		 **************************************************** exitItem **********************************************
		 ************************************************************************************************************/
		exitItem = new MenuItem(fileMenu, SWT.PUSH);
		exitItem.setEnabled(true);
		exitItem.setImage(Icons.getSWTImage(shell.getDisplay(), "power_focus.png"));
		exitItem.setText("Exit...\tCtrl+Q");
		exitItem.setAccelerator(SWT.MOD1 + 'Q');			
		exitItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// Only forwards to gui; this listener neither closes the shell nor asks for
				// confirmation itself.
				gui.exit();
			}
		});

		/************************************************************************************************************
		 ****************************************************EditMenu**************************************************
		 ************************************************************************************************************/

		if(gui.hasEditMenu())
		{
			// Built before the View and Options headers, so Edit keeps second place on the bar.
			final MenuItem editMenuHeader = new MenuItem(menu, SWT.CASCADE);
			editMenu = new Menu(shell, SWT.DROP_DOWN);
			editMenuHeader.setText("Edit");
			editMenuHeader.setMenu(editMenu);
			
			/************************************************************************************************************
			 ****************************************************undoItem************************************************
			 ************************************************************************************************************/
			undoItem = new MenuItem(editMenu, SWT.PUSH);
			undoItem.setImage(Icons.getSWTImage(shell.getDisplay(), "etator_focus.png"));
			undoItem.setText("Undo\tCtrl+Z");
			undoItem.setAccelerator(SWT.MOD1 + 'Z');			
			undoItem.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(final SelectionEvent e)
				{
					gui.undo();
				}
			});
			
			/************************************************************************************************************
			 ****************************************************redoItem************************************************
			 ************************************************************************************************************/
			redoItem = new MenuItem(editMenu, SWT.PUSH);
			redoItem.setImage(Icons.getSWTImage(shell.getDisplay(), "rotate_focus.png"));
			redoItem.setText("Redo\tCtrl+Y");
			redoItem.setAccelerator(SWT.MOD1 + 'Y');			
			redoItem.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(final SelectionEvent e)
				{
					gui.redo();
				}
			});
			
			// Splits undo and redo from the clipboard actions.
			new MenuItem(editMenu, SWT.SEPARATOR);
			
			/************************************************************************************************************
			 ****************************************************copyItem************************************************
			 ************************************************************************************************************/
			copyItem = new MenuItem(editMenu, SWT.PUSH);
			copyItem.setImage(Icons.getSWTImage(shell.getDisplay(), "get_focus.png"));
			copyItem.setText("Copy\tCtrl+C");
			copyItem.setAccelerator(SWT.MOD1 + 'C');			
			copyItem.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(final SelectionEvent e)
				{
					gui.copy();
					// pasteItem is assigned further down the constructor, but this listener reads
					// the field only when clicked, after construction is over; nothing in this
					// class turns Paste off again.
					pasteItem.setEnabled(true);
				}
			});
			
			/************************************************************************************************************
			 ****************************************************cutItem*************************************************
			 ************************************************************************************************************/
			cutItem = new MenuItem(editMenu, SWT.PUSH);
			cutItem.setImage(Icons.getSWTImage(shell.getDisplay(), "stop_focus.png"));
			cutItem.setText("Cut...\tCtrl+X");
			cutItem.setAccelerator(SWT.MOD1 + 'X');			
			cutItem.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(final SelectionEvent e)
				{
					gui.cut();
					// A cut enables Paste just as a copy does.
					pasteItem.setEnabled(true);
				}
			});
			
			/************************************************************************************************************
			 ***************************************************pasteItem************************************************
			 ************************************************************************************************************/
			pasteItem = new MenuItem(editMenu, SWT.PUSH);
			// Disabled until the first copy or cut made through this menu.
			pasteItem.setEnabled(false);
			pasteItem.setImage(Icons.getSWTImage(shell.getDisplay(), "add_focus.png"));
			pasteItem.setText("Paste...\tCtrl+V");
			pasteItem.setAccelerator(SWT.MOD1 + 'V');			
			pasteItem.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(final SelectionEvent e)
				{
					gui.paste();
				}
			});
			
			new MenuItem(editMenu, SWT.SEPARATOR);
			
			/************************************************************************************************************
			 *****************************************************deleteItem********************************************
			 ************************************************************************************************************/
			deleteItem = new MenuItem(editMenu, SWT.PUSH);
			deleteItem.setImage(Icons.getSWTImage(shell.getDisplay(), "delete_focus.png"));
			deleteItem.setText("Delete\tDelete");
			// 127 is the DEL character code, the value of SWT.DEL, given with no modifier, so the
			// bare Delete key fires it.
			deleteItem.setAccelerator(127);
			deleteItem.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(final SelectionEvent e)
				{
					gui.delete();
				}
			});
		}
		else
		{
			// editMenu stays null, so code adding items to it must check first.
			editMenu = null;
			undoItem = null;
			redoItem = null;
			copyItem = null;
			cutItem = null;
			deleteItem = null;
			pasteItem = null;
		}
		/**************************************************************************************************************
		 ******************************************************ViewMenu************************************************
		 **************************************************************************************************************/
		if(gui.hasViewMenu())
		{
			// Only a header and an empty drop-down are made; items come from code that fills the
			// public viewMenu, and Options below works the same way.
			final MenuItem viewMenuHeader = new MenuItem(menu, SWT.CASCADE);
			viewMenu = new Menu(shell, SWT.DROP_DOWN);
			viewMenuHeader.setText("View");
			viewMenuHeader.setMenu(viewMenu);
		}
		else
		{
			viewMenu = null;
		}
		
		/**************************************************************************************************************
		 *****************************************************OptionsMenu**********************************************
		 **************************************************************************************************************/
		
		if(gui.hasOptionsMenu())
		{
			final MenuItem optionsMenuHeader = new MenuItem(menu, SWT.CASCADE);
			optionsMenu = new Menu(shell, SWT.DROP_DOWN);
			optionsMenuHeader.setText("Options");
			optionsMenuHeader.setMenu(optionsMenu);
		}
		else
		{
			optionsMenu = null;
		}
		
		/****************************************************************************************************************
		 ****************************************************helpMenu****************************************************
		 ****************************************************************************************************************/
		
		final MenuItem helpMenuHeader = new MenuItem(menu, SWT.CASCADE);
		// Help is built unconditionally and added last, so it ends the bar.
		helpMenu = new Menu(shell, SWT.DROP_DOWN);
		helpMenuHeader.setText("Help");
		helpMenuHeader.setMenu(helpMenu);
		
		/****************************************************************************************************************
		 ******************************************************helpItem**************************************************
		 ****************************************************************************************************************/
		helpItem = new MenuItem(helpMenu, SWT.PUSH);
		helpItem.setImage(Icons.getSWTImage(shell.getDisplay(), "help_focus.png"));
		helpItem.setText("Help");
		// Help and About have no accelerator, so only the menu reaches them; About also has no
		// image.
		helpItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				gui.help();
			}
		});
		
		/****************************************************************************************************************
		 ******************************************************aboutItem**************************************************
		 ****************************************************************************************************************/		
		aboutItem = new MenuItem(helpMenu, SWT.PUSH);
		aboutItem.setText("About");
		aboutItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				gui.about();
			}
		});
	}
	
	/**
	 * saveItem always exists, so this works whatever optional parts were built; only enablement
	 * changes.
	 */
	public void setSavable(boolean savable)
	{
		saveItem.setEnabled(savable);
	}
	
	/**
	 * Copy and Cut share one flag and Paste is untouched; this needs the Edit menu, since without
	 * it copyItem is null and the call throws NullPointerException.
	 */
	public void setCopyable(boolean copyable)
	{
		copyItem.setEnabled(copyable);
		cutItem.setEnabled(copyable);
	}
}
