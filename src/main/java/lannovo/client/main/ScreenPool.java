/*
 * Per-key pool of reusable screens. Each key maps to a list whose first screen, registered by
 * addScreenInstance, serves as the prototype. openScreenInstance reuses the first unopened screen
 * in that list, or clones a new one from the prototype and appends it. screenClosed maps the
 * screen's class back to its key and trims the list toward MAX_BUFFER by dropping one unopened
 * screen.
 */
package lannovo.client.main;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import lannovo.client.screen.MtScreen;
import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.screen.toimpl.MtScreenParent;
import lannovo.util.FatalException;

public class ScreenPool {
	
	private static final int MAX_BUFFER = 3; // max buffered screen per class
	
	private ClientFrame clientFrame; // to set the cursor to wait
	
	/**
	 * A list is never empty once created, since addScreenInstance seeds it with one screen.
	 */
	private HashMap hshScreenListByKey = new HashMap(); // key to LinkedList of MtScreen
	/**
	 * A later key registered with a screen of the same class overwrites this entry, so
	 * screenClosed then resolves to that later key.
	 */
	private HashMap hshKeyByClass = new HashMap(); // MtScreen.class to key
	
	public void setClientFrame(ClientFrame clientFrame) throws FatalException {
		this.clientFrame = clientFrame;
	}

	public boolean isScreenInstanceExisting(String key) throws FatalException {
		return hshScreenListByKey.containsKey(key);
	}
	
	public void addScreenInstance(String key, MtScreen screen) throws FatalException {
		if (hshScreenListByKey.containsKey(key)) {
			throw new FatalException(this, "There is already a screen instance for the key "+key);
		}
		
		LinkedList listOfScreen = new LinkedList();
		listOfScreen.add(screen);
		hshScreenListByKey.put(key, listOfScreen);
		
		hshKeyByClass.put(screen.getClass(), key);
	}
	
	public boolean isFilterRequired(String key) throws FatalException {
		LinkedList listOfScreen = (LinkedList) hshScreenListByKey.get(key);
		if (listOfScreen == null)
			throw new FatalException(this, "There is no screen instance for the key "+key);
		
		return ((MtScreen) listOfScreen.get(0)).isFilterRequired();
	}
	
	public MtScreen openScreenInstance(String key, MtScreenParent parentScreen, MtOpenParameters openParameters) throws FatalException {
		if (clientFrame != null) {
			clientFrame.setCursorWait(true);
		}
		try {
			LinkedList listOfScreen = (LinkedList) hshScreenListByKey.get(key);
			if (listOfScreen == null) {
				throw new FatalException(this, "There is no screen instance for the key "+key);
			}
			
			// Screens are tried in insertion order, so older instances are reused first; customize
			// runs only on a screen not yet customized.
			ListIterator iii = listOfScreen.listIterator();
			while (iii.hasNext()) {
				MtScreen screenOne = (MtScreen) iii.next(); 
				if (! screenOne.isOpened())  {
					if (! screenOne.isCustomized()) {
						screenOne.customize();
					}
					screenOne.open(parentScreen, openParameters);
					return screenOne;
				}
			}
			
			// no screen free for reuse
			MtScreen firstScreen = (MtScreen) listOfScreen.get(0);
			// Every pooled screen is open at this point, so a fresh copy of the prototype is
			// customized, opened and appended.
			MtScreen newScreen = firstScreen.createInstance();
			newScreen.customize();
			newScreen.open(parentScreen, openParameters);
			listOfScreen.add(newScreen); // add the new screen at the end
			return newScreen;
			
		} finally {
			if (clientFrame != null) {
				clientFrame.setCursorWait(false);
			}
		}
	}
	
	public void screenClosed(MtScreen screen) throws FatalException {
		String key = (String) hshKeyByClass.get(screen.getClass());
		if (key == null) {
			throw new FatalException(this, "Cannot close a screen ! The screen class is unknown : "+screen.getClass());
		}
		
		LinkedList listOfScreen = (LinkedList) hshScreenListByKey.get(key);
		if (listOfScreen == null) {
			throw new FatalException(this, "There is no screen instance for the key "+key);
		}
		
		// Example: with MAX_BUFFER 3, a list of 3 is kept whole, and a list of 4 loses its oldest
		// unopened screen and drops back to 3. If every screen is open, nothing is removed.
		if (listOfScreen.size() <= MAX_BUFFER) {
			return; // always buffered
		}
		
		// otherwise explicitly remove the oldest screen not opened
		ListIterator iii = listOfScreen.listIterator();
		while (iii.hasNext()) {
			MtScreen screenOne = (MtScreen) iii.next(); 
			if (! screenOne.isOpened())  {
				iii.remove();
				break;
			}
		}
	}
}
