/*
 * Keeps an ordered list of named external commands, each built from a fixed beginning, an element
 * value and a fixed end, and runs them as separate processes. A command can be launched by name,
 * or every command can be tried in list order until one starts. Failures to start come back as an
 * error string; null means success. The same list supplies the item labels of a popup menu that is
 * shown on the component when the right mouse button is pressed.
 */
package lannovo.implclient.toserver.schema;

import java.awt.Component;
import java.awt.PopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import lannovo.util.FatalException;

/**
 * Helper to manage the external commands.
 */
public abstract class AbstractExternalCommand {

	public AbstractExternalCommand() throws FatalException {
		super();
	}

	/**
	 * Add an external command to the list of external commands.
	 */
	public void addExternalCommand(String commandName,
			String commandBegin, String commandEnd) throws FatalException {

		// Duplicate names are not rejected; a lookup by name always picks the first one added.
		this.lstExternalCommand.add(new ExternalCommand(commandName, commandBegin, commandEnd));
	}

	/**
	 * Launch an external action.
	 * @param commandName the name of the external command action to launch. If <code>null</code>,
	 *   the commands are tried in order until one succeeds.
	 * @return a problem : actually, a <code>String</code> containing the error message, or
	 *   <code>null</code> if everything is Ok.
	 */
	public String launchExternalCommand(String elementValue, String commandName) throws FatalException {
		// With no commands there is nothing to run, and null is returned as success.
		if (this.lstExternalCommand.isEmpty()) {
			// No external commands
			return null;
		}

		// Get the command to execute
		if (commandName == null) {
			// Try the commands until one succeeds
			String firstError = null;
			String errorMessage;
			ExternalCommand externalCommand;
			// Returns at the first command that starts; if none does, only the first error is kept
			// and returned, and later errors are dropped.
			for (Iterator i = this.lstExternalCommand.listIterator(); i.hasNext(); ) {
				externalCommand = (ExternalCommand) i.next();
				errorMessage = externalCommand.launch(elementValue);
				if (errorMessage == null) {
					return null;
				}
				if (firstError == null) {
					firstError = errorMessage;
				}
			}

			// Return the first error
			return firstError;
		} else {
			// Search the good command
			ExternalCommand externalCommand = null;
			for (Iterator i = this.lstExternalCommand.listIterator(); i.hasNext(); ) {
				ExternalCommand externalCommandTest = (ExternalCommand) i.next();
				// First command in list order with an equal name wins.
				if (commandName.equals(externalCommandTest.getCommandName())) {
					externalCommand = externalCommandTest;
					break;
				}
			}
			if (externalCommand == null) {
				// An unknown name is a fatal exception, not an error string, unlike a command that
				// fails to start.
				throw new FatalException(this, "The external command action is not found : " + commandName);
			}

			// Launch the command
			return externalCommand.launch(elementValue);
		}
	}

	/**
	 * Add the pop-up menu on the given component and return the created popup menu.
	 */
	public PopupMenu addPopupMenuTo(final Component component) throws FatalException {
		// Create the menu
		final PopupMenu menu = new PopupMenu();
		// Items appear in the order the commands were added.
		for (Iterator i = this.lstExternalCommand.listIterator(); i.hasNext(); ) {
			menu.add(((ExternalCommand) i.next()).getCommandName());
		}
		component.add(menu);

		// Create the mouse adapter
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				// A right-button press opens the menu at the press position (isMetaDown is false
				// on a press here: only the button's extended mask is set).
				if (javax.swing.SwingUtilities.isRightMouseButton(evt)) {
					menu.show(component, evt.getX(), evt.getY());
				}
			}
		});

		// return the menu
		return menu;
	}

	/**
	 * List of the external commands (<code>ExternalCommand</code>)
	 */
	private List lstExternalCommand = new ArrayList();

	/**
	 * One command: its name plus the text placed before and after the element value.
	 */
	protected static class ExternalCommand {
		public ExternalCommand(String cmdName, String cmdBegin, String cmdEnd) throws FatalException {
			super();
			this.cmdName = cmdName;
			this.cmdBegin = cmdBegin;
			this.cmdEnd = cmdEnd;
		}

		public String getCommandName() throws FatalException {
			return this.cmdName;
		}

		public String getCommandBegin() throws FatalException {
			return this.cmdBegin;
		}

		public String getCommandEnd() throws FatalException {
			return this.cmdEnd;
		}

		/**
		 * @return a problem : actually, a <code>String</code> containing the error message, or
		 *   <code>null</code> if everything is Ok.
		 */
		public String launch(String elementValue) throws FatalException {
			// Get the command to launch
			StringBuffer cmdToLaunch = new StringBuffer();
			// The joined string is only used in the error message; the process itself gets the
			// argument array below.
			if (this.cmdBegin != null) {
				cmdToLaunch.append(this.cmdBegin);
			}
			if (elementValue != null) {
				cmdToLaunch.append(elementValue);
			}
			if (this.cmdEnd != null) {
				cmdToLaunch.append(this.cmdEnd);
			}
			String cmdToLaunchStr = cmdToLaunch.toString();

			// Execute the command
			try {
				// Passing an array runs the program directly, without a shell, so the element
				// value stays one argument even when it contains spaces.
				Runtime.getRuntime().exec(buildCommandArray(this.cmdBegin, elementValue, this.cmdEnd));
			} catch (Throwable e) {
				return "Error when executing command '" + cmdToLaunchStr + "' :\n" + e.getMessage();
			}

			// Return ok
			return null;
		}

		/**
		 * Split the command into arguments, keeping the element value inside a single argument.
		 */
		private static String[] buildCommandArray(String begin, String value, String end) {
			// Splits begin and end on whitespace, but glues the value to a begin token that ends
			// right before it and to an end token that starts right after it. For begin "cmd
			// --x=", value "a b" and end ".txt now", the result is [cmd, --x=a b.txt, now]. For
			// begin "open " and value "my file", it is [open, my file].
			String delims = " \t\n\r\f";
			List args = new ArrayList();
			StringBuffer middle = new StringBuffer();
			if (begin != null) {
				List beginTokens = Collections.list(new StringTokenizer(begin, delims));
				// The last begin token is glued only when begin does not end in whitespace.
				if (! beginTokens.isEmpty() && delims.indexOf(begin.charAt(begin.length() - 1)) < 0) {
					middle.append(beginTokens.remove(beginTokens.size() - 1));
				}
				args.addAll(beginTokens);
			}
			if (value != null) {
				middle.append(value);
			}
			List endTokens = new ArrayList();
			if (end != null) {
				endTokens = Collections.list(new StringTokenizer(end, delims));
				// Likewise, the first end token is glued only when end does not start with
				// whitespace.
				if (! endTokens.isEmpty() && delims.indexOf(end.charAt(0)) < 0) {
					middle.append(endTokens.remove(0));
				}
			}
			// Skips the middle when it is empty, so no empty argument is passed.
			if (middle.length() > 0) {
				args.add(middle.toString());
			}
			args.addAll(endTokens);
			return (String[]) args.toArray(new String[args.size()]);
		}

		private String cmdName;
		private String cmdBegin;
		private String cmdEnd;
	}
}
