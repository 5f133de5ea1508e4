/*
 * The client's labels and dialog boxes, in English, as the framework reads them from the default
 * customization. Each value is stored under the class that reads it.
 */
package lannovo.shop;

import java.awt.Rectangle;

import lannovo.implclient.screen.dialogbox.GeneralSimpleResponseBox;
import lannovo.implclient.screen.dialogbox.UpdSimpleResponseBox;
import lannovo.implclient.toserver.schema.ExternalCommandEmail;
import lannovo.implclient.toserver.schema.ExternalCommandUrl;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * Holds no state: its one public method fills a DefaultCustomization with English labels, dialog
 * boxes, button bounds and mailing-label sizes, each under the fully qualified name of the
 * framework class that reads it.
 */
public class ShopLabels
{
	/**
	 * Each prefix plus a simple class name gives the key that the class reads its parameters
	 * under; for example, SCREEN + "Screen" gives "lannovo.implclient.screen.Screen". The keys
	 * must match those names exactly, or the class will not find its value.
	 */
	private static final String SCREEN = "lannovo.implclient.screen.";
	private static final String FORM = "lannovo.implclient.screen.form.";
	private static final String FIELD = "lannovo.implclient.screen.form.field.";
	private static final String SCHEMA = "lannovo.implclient.toserver.schema.";
	private static final String EXPORT = "lannovo.implclient.screen.export.";
	private static final String PRINT = "lannovo.client.print.";

	/**
	 * Labels and boxes go in with setNewParameter, and the label grid at the end goes in with
	 * setParameter. The external commands are read from ShopSettings during this call, so the
	 * settings must be readable before it runs. Every box is a new object, so no two keys share an
	 * instance.
	 */
	public static void initialiseDefaultCustomization(DefaultCustomization dc) throws FatalException
	{
		// This key is written out in full because its class is outside every prefix above.
		dc.setNewParameter("lannovo.config.configclient.ManageImplClient", "MSG_CONNECTION_ERROR",
			"The connection to the database failed.");

		// screens
		dc.setNewParameter(SCREEN + "Screen", "BUTTON_LABEL_QUIT", "Quit");
		// The two boxes after this one offer to wrap around when the user steps past either end of
		// the records: yes is state 1 and no is state 2.
		dc.setNewParameter(SCREEN + "Screen", "BUTTON_LABEL_COMEBACK", "Back");
		dc.setNewParameter(SCREEN + "Screen", "DIALOG_PREVIOUS_BUT_FIRST_SCREEN",
			box("First record", "This is the first record. Go to the last one?", "Yes", "No", null));
		dc.setNewParameter(SCREEN + "Screen", "DIALOG_NEXT_BUT_LAST_SCREEN",
			box("Last record", "This is the last record. Go to the first one?", "Yes", "No", null));
		// DependentFrame reads its key as BUTTONLABEL_COMEBACK, with no underscore after BUTTON,
		// which differs from the key that Screen reads.
		dc.setNewParameter(SCREEN + "DependentFrame", "BUTTONLABEL_COMEBACK", "Close");
		// the screen buttons stand inside the 800 x 600 window
		dc.setNewParameter(SCREEN + "Screen", "coord_btn_comeback", new Rectangle(660, 520, 100, 25));
		// The buttons share a right-hand column from x 660 to 760. Screen2 spans y 420 to 460.
		// Previous (660 to 708) and next (712 to 760) sit side by side from y 470 to 510, with a 4
		// pixel gap between them. The back button below spans y 520 to 545.
		dc.setNewParameter(SCREEN + "Screen", "bounds_btn_screen2", new Rectangle(660, 420, 100, 40));
		dc.setNewParameter(SCREEN + "Screen", "bounds_btn_preced", new Rectangle(660, 470, 48, 40));
		dc.setNewParameter(SCREEN + "Screen", "bounds_btn_suiv", new Rectangle(712, 470, 48, 40));

		// card forms
		String insert = FORM + "CardFormInsertManager";
		// All three save-then boxes of the insert manager ask the same question. Each saveBox call
		// still builds its own three boxes.
		dc.setNewParameter(insert, "UPDDIALOG_SAVE_THEN_COMEBACK", saveBox("Save the new record?"));
		dc.setNewParameter(insert, "UPDDIALOG_SAVE_THEN_INSERT", saveBox("Save the new record?"));
		dc.setNewParameter(insert, "UPDDIALOG_SAVE_THEN_UPDATE", saveBox("Save the new record?"));
		// Unlike the three boxes above, these two ask whether to save a record that has not been
		// saved yet.
		dc.setNewParameter(insert, "dialsavesiclose", saveBox("The new record is not saved. Save it?"));
		dc.setNewParameter(insert, "dialsavesihide", saveBox("The new record is not saved. Save it?"));
		dc.setNewParameter(insert, "BUTTON_LABEL_SAVE", "Save");
		dc.setNewParameter(insert, "BUTTON_LABEL_SAVE_THEN_UPDATE", "Save, then update");
		dc.setNewParameter(insert, "BUTTON_LABEL_SAVE_THEN_NEXT_INSERT", "Save, then next");

		// The update manager adds a change-of-filter save box and the delete boxes to the same set
		// of save questions.
		String update = FORM + "CardFormUpdateManager";
		dc.setNewParameter(update, "UPDDIALOG_SAVE_THEN_COMEBACK", saveBox("Save the changes?"));
		dc.setNewParameter(update, "UPDDIALOG_SAVE_THEN_INSERT", saveBox("Save the changes?"));
		dc.setNewParameter(update, "dialsavesiclose", saveBox("These fields have changed. Save them?"));
		dc.setNewParameter(update, "dialsavesihide", saveBox("These fields have changed. Save them?"));
		dc.setNewParameter(update, "dialsavesichgfilter", saveBox("These fields have changed. Save them?"));
		// With a null second answer, this delete box has only Delete (state 1) and Cancel (state
		// 3).
		dc.setNewParameter(update, "dialsuppr", deleteBox("Delete this record?", "Delete", null));
		// Here both delete answers are given: yes is "Delete and leave" and no is "Delete and
		// insert another".
		dc.setNewParameter(update, "dialsupprafterinsert", deleteBox("Delete the record just inserted?", "Delete and leave", "Delete and insert another"));
		// No "no" label is given, so this box carries only state 1 (Leave) and state 3 (Stay).
		dc.setNewParameter(update, "NOSAVE_THEN_COMEBACK", box("Nothing to save", "Nothing has changed. Leave the card?", "Leave", null, "Stay"));
		// This box uses all three states: 1 is insert another, 2 is leave and 3 is stay.
		dc.setNewParameter(update, "NOSAVE_THEN_NEXT_INSERT", box("Nothing to save", "Nothing has changed. Insert another record?", "Insert another", "Leave", "Stay"));
		dc.setNewParameter(update, "BUTTON_LABEL_SAVE", "Save");
		dc.setNewParameter(update, "BUTTON_LABEL_DELETE", "Delete");
		dc.setNewParameter(update, "BUTTON_LABEL_END_OF_INSERT", "Done");
		dc.setNewParameter(update, "BUTTON_LABEL_NEXT_INSERT", "Next insert");
		dc.setNewParameter(update, "LABEL_CANNOT_SAVE_BECAUSE_NO_CHANGE", "Nothing to save: no field has changed.");

		// The key is built from the class and its constant, so it follows CustomerCardScreen if
		// that class is renamed or moved. The message ends with a colon and, through box(), a line
		// break.
		dc.setNewParameter(CustomerCardScreen.class.getName(), CustomerCardScreen.DIALOG_LOCKED,
			box("Locked", "Another client is changing this customer,\nthe card is read only. Held by:", "OK", null, null));

		// list forms
		dc.setNewParameter(FORM + "ListForm", "dialsuppr", deleteBox("Delete the selected record?", "Delete", null));
		// This box has a single OK answer.
		dc.setNewParameter(FORM + "ListForm", "dialactimposs", box("Not possible", "This action is not possible here.", "OK", null, null));
		// This label is stored under ImplForm, not ListForm.
		dc.setNewParameter(FORM + "ImplForm", "BUTTON_LABEL_ADD", "New");
		// These are the bare words the list form shows for deleted rows and for its popup and
		// export items.
		dc.setNewParameter(FORM + "ListForm", "LABEL_DELETEDSTATE_ROWCOUNT", "deleted");
		dc.setNewParameter(FORM + "ListForm", "POPUP_ITEM_DEFAULT_PRINT", "Print...");
		dc.setNewParameter(FORM + "ListForm", "POPUP_ITEM_EXPORT", "Export...");
		dc.setNewParameter(FORM + "ListForm", "POPUP_ITEM_EDIT", "View as text");
		dc.setNewParameter(FORM + "ListForm", "EDIT_TITLE", "Text view");
		dc.setNewParameter(FORM + "ListForm", "EXPORT_BUTTON_LABEL_CLIPBOARD_COPY", "Copy");
		dc.setNewParameter(FORM + "ListForm", "EXPORT_BUTTON_LABEL_EDIT_CAPTION", "View");
		// A box with one OK answer shown when a record is needed and none is selected.
		dc.setNewParameter(FORM + "SelectRecordForm", "dialselectmanq", box("No selection", "Select a record in the list first.", "OK", null, null));
		dc.setNewParameter(FORM + "SelectRecordForm", "BUTTON_LABEL_SELECT", "Select");
		dc.setNewParameter(FORM + "SelectRecordForm", "BUTTON_LABEL_UNDEF", "None");

		// fields
		dc.setNewParameter(FIELD + "ImplField", "dialerrrech", box("Search error", null, "OK", null, null));
		// The search-error box keyed above has a null message, so box() sets no top message on it.
		dc.setNewParameter(FIELD + "ImplField", "VALUE_DELETEDSTATE", "(deleted)");
		dc.setNewParameter(FIELD + "FieldContainer", "MSGPART_ERROR_FOR", "Error for");
		// The trailing space here and the leading space in the next value are kept so that the two
		// pieces join into one sentence.
		dc.setNewParameter(FIELD + "HelpFieldTextField", "MSGPART_SUGGESTEDVALUE_ERRSTART", "The value of ");
		dc.setNewParameter(FIELD + "HelpFieldTextField", "MSGPART_SUGGESTEDVALUE_ERREND", " must be one of the suggestions.");
		// Both FkField and ValueFormater carry the same required-value text under their own keys.
		dc.setNewParameter(FIELD + "FkField", "MSGPART_VALUE_REQUIRED", "A value is required.");

		// queries
		dc.setNewParameter("lannovo.implclient.query.selectbuilder.CriteriaResearchUnit", "dialerr", box("Criteria error", null, "OK", null, null));
		// These are single words used inside longer messages built by the query classes.
		dc.setNewParameter("lannovo.implclient.query.selectbuilder.SelectQueryBuilder", "MSG_FILTEREDBY", "for");
		dc.setNewParameter("lannovo.implclient.query.result.QueryResult", "TITLEMESSAGE_ERROR", "Error:");
		dc.setNewParameter("lannovo.implclient.query.result.QueryResult", "TITLEMESSAGE_DONE", "Done:");

		// schema and values
		dc.setNewParameter(SCHEMA + "SchemaTable", "cardtitleprefix", "Card:");
		// These are prefixes for the titles of card and list screens.
		dc.setNewParameter(SCHEMA + "SchemaTable", "listtitleprefix", "List of");
		dc.setNewParameter(SCHEMA + "ValueFormater", "MSGPART_VALUE_REQUIRED", "A value is required.");
		// The opening and closing quote marks are split across the two pieces so that they enclose
		// whatever goes between them.
		dc.setNewParameter(SCHEMA + "ValueFormater", "MSG_ERRSTART", "The value '");
		dc.setNewParameter(SCHEMA + "ValueFormater", "MSG_ERREND", "' is not valid.");
		// A three-part message: start, middle and end, with the closing quote of the text inside
		// the middle piece.
		dc.setNewParameter(SCHEMA + "TextValueFormater", "MSG_ERRTOOBIG_START", "The text '");
		dc.setNewParameter(SCHEMA + "TextValueFormater", "MSG_ERRTOOBIG_MIDDLE", "' is longer than ");
		dc.setNewParameter(SCHEMA + "TextValueFormater", "MSG_ERRTOOBIG_END", " characters.");
		// The telephone pieces follow the same start-and-end quoting as the general error above.
		dc.setNewParameter(SCHEMA + "TextValueFormater", "MSG_TEL_ERRSTART", "The telephone number '");
		dc.setNewParameter(SCHEMA + "TextValueFormater", "MSG_TEL_ERREND", "' is not valid.");
		// the commands of the web site and telephone fields (both URLs), and of the e-mail field
		ExternalCommandUrl url = new ExternalCommandUrl();
		// One URL manager holds two commands, Browser and Call. Their command strings are read
		// from ShopSettings once, at this point.
		url.addExternalCommand("Browser", ShopSettings.get(ShopSettings.COMMAND_BROWSER), null);
		url.addExternalCommand("Call", ShopSettings.get(ShopSettings.COMMAND_PHONE), null);
		ExternalCommandEmail email = new ExternalCommandEmail();
		// The e-mail manager holds a single Mail command, also read from the settings here.
		email.addExternalCommand("Mail", ShopSettings.get(ShopSettings.COMMAND_EMAIL), null);
		// Both managers are stored as parameters of TextValueFormater.
		dc.setNewParameter(SCHEMA + "TextValueFormater", "MANAGER_PREDEFINED_BROWSER", url);
		dc.setNewParameter(SCHEMA + "TextValueFormater", "MANAGER_PREDEFINED_EMAIL", email);

		// export
		String panel = EXPORT + "ExportPanelControl";
		// These are the labels, reset box and title of the export panel.
		dc.setNewParameter(panel, "LABEL_BEFORE", "Before");
		dc.setNewParameter(panel, "LABEL_AFTER", "After");
		dc.setNewParameter(panel, "DIALOG_RESET", box("Reset", "Reset the export settings?", "Yes", "No", null));
		dc.setNewParameter(panel, "FRAME_TITLE", "Export");
		dc.setNewParameter(panel, "LABEL_ONLY_SELECTED_ROWS", "Only the selected rows");
		dc.setNewParameter(panel, "LABEL_COLUMN_NAME_AS_FIRST_ROW", "Column names as first row");
		dc.setNewParameter(panel, "LABEL_COLUMNSEPARATOR", "Column separator");
		dc.setNewParameter(panel, "LABEL_ROWSEPARATOR", "Row separator");
		dc.setNewParameter(panel, "BUTTONLABEL_RESET", "Reset");
		// These are the captions of the save-to-file export.
		String file = EXPORT + "SaveToFileExportManager";
		dc.setNewParameter(file, "CAPTION_SAVE", "Save to file");
		dc.setNewParameter(file, "TITLE", "Save to file");
		dc.setNewParameter(file, "LABEL_FILE", "File");
		dc.setNewParameter(file, "BUTTON_LABEL_SAVE", "Save");

		// printing
		dc.setNewParameter(PRINT + "PrintManager", "dialerror", box("Printing error", null, "OK", null, null));
		// These are the labels of the print preview and its test-page popup item.
		dc.setNewParameter(PRINT + "PrintPreview", "LABEL_TITLE", "Print preview");
		dc.setNewParameter(PRINT + "PrintPreview", "LABEL_PAGES", "page(s)");
		dc.setNewParameter(PRINT + "PrintPreview", "BUTTON_LABEL_PRINT", "Print");
		dc.setNewParameter(PRINT + "PrintPreview", "POPUPITEM_TEST", "Print a test page");
		// This literal must stay equal to ShopPrints' class name, because ShopPrints looks the box
		// up with getParameter(ShopPrints.class, DIALOG_NO_SELECTION).
		dc.setNewParameter("lannovo.shop.ShopPrints", ShopPrints.DIALOG_NO_SELECTION,
			box("No customer", "Select a customer in the list first.", "OK", null, null));
		// mailing labels: two across and eight down an A4 page, 250 x 80 each
		String labels = PRINT + "MailingLabelDistribution";
		// The values are stored as Integer objects. The 250 x 80 cells hold the 240 x 60 cards
		// that ShopPrints.mailingLabels draws.
		dc.setParameter(labels, "numberfichinwidth", Integer.valueOf(2));
		dc.setParameter(labels, "numberfichinheight", Integer.valueOf(8));
		dc.setParameter(labels, "cardwidth", Integer.valueOf(250));
		dc.setParameter(labels, "cardheight", Integer.valueOf(80));
		dc.setParameter(labels, "firstwidthgap", Integer.valueOf(10));
		dc.setParameter(labels, "firstheightgap", Integer.valueOf(10));
		dc.setParameter(labels, "widthgap", Integer.valueOf(15));
		dc.setParameter(labels, "heightgap", Integer.valueOf(10));
	}

	/**
	 * A box with up to three answers: yes (1), no (2) and cancel (3); a null label leaves the
	 * answer out.
	 */
	private static GeneralSimpleResponseBox box(String title, String message, String yes, String no, String cancel)
		throws FatalException
	{
		// A non-null message gets a line break appended. The states are added in the order yes,
		// no, cancel, and only for non-null labels. For example, box("Nothing to save", ...,
		// "Leave", null, "Stay") adds states 1 and 3 only.
		GeneralSimpleResponseBox box = new GeneralSimpleResponseBox(title);
		if (message != null)   box.setMessageHaut(message + "\n");
		if (yes != null)       box.addEtat(UpdSimpleResponseBox.STATE_YES, yes);
		if (no != null)        box.addEtat(UpdSimpleResponseBox.STATE_NO, no);
		if (cancel != null)    box.addEtat(UpdSimpleResponseBox.STATE_CANCEL, cancel);
		return box;
	}

	/**
	 * A one-answer OK box, used as the follow-up report of the save and delete boxes.
	 */
	private static GeneralSimpleResponseBox reportBox(String title) throws FatalException
	{
		return box(title, null, "OK", null, null);
	}

	/**
	 * Wraps a Save / Don't save / Cancel question with two report boxes, "Saved" and "Not saved",
	 * in that order. Every call builds three new boxes.
	 */
	private static UpdSimpleResponseBox saveBox(String question) throws FatalException
	{
		return new UpdSimpleResponseBox(box("Save", question, "Save", "Don't save", "Cancel"),
			reportBox("Saved"), reportBox("Not saved"));
	}

	/**
	 * A null deleteThenInsert drops the "no" state and leaves only delete and Cancel. The reports
	 * are "Deleted" and "Not deleted".
	 */
	private static UpdSimpleResponseBox deleteBox(String question, String delete, String deleteThenInsert)
		throws FatalException
	{
		return new UpdSimpleResponseBox(box("Delete", question, delete, deleteThenInsert, "Cancel"),
			reportBox("Deleted"), reportBox("Not deleted"));
	}
}
