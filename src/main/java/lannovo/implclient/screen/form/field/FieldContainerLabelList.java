/*
 * Holds a container's field labels by field index, together with a flag saying whether labels are
 * shown. When labels are hidden, both getLabel methods return null and count returns -1, so a
 * positioner can tell the hidden mode apart from a list with no labels. The list has no drawing of
 * its own; it only hands out and moves the label components.
 */
package lannovo.implclient.screen.form.field;

import java.awt.Point;

import javax.swing.JLabel;

import lannovo.util.ConstList;
import lannovo.util.FatalException;

/**
 * FieldListLabel
 * Cette classe représente la liste des labels d'un FieldContainer.
 * C'est un objet simple qui n'a pas en tant que tel de représentation graphique.
 * Son positionnement et sa gestion est attribué aux FieldsPositioners.
 */
public class FieldContainerLabelList {
	// ATTRIBUTS
	private boolean bModeAffichageLabel;
	private ConstList lstLabel;
	// CONSTRUCTEUR ============================================================
	public FieldContainerLabelList(boolean bModeAffichageLabel,ConstList lstLabel)
	throws FatalException{
		this.bModeAffichageLabel=bModeAffichageLabel;
		this.lstLabel = lstLabel;
	}
	// getters =================================================================
	public boolean isModeAffichageLabel() throws FatalException{
		return bModeAffichageLabel;
	}
	// methods public ==========================================================
	public JLabel getLabel(int i) throws FatalException{
		if(!isModeAffichageLabel())return(null);
		return (JLabel)lstLabel.get(i);
	}
	public JLabel getLabel(int i,Point ptPos,int iCompHeight) throws FatalException{
		if(!isModeAffichageLabel())return(null);
		JLabel lbl = (JLabel)lstLabel.get(i);
		// A field may have no label component, and then null is returned instead of a label moved
		// to the position.
		if(lbl == null) {
			return null;
		}
		lbl.setLocation(ptPos);
		return lbl;
	}
	public int count() throws FatalException{
		// -1 means labels are hidden, while 0 means they are shown but the list is empty.
		if(!isModeAffichageLabel())return(-1);
		return lstLabel.size();
	}
	public String toString(){
		StringBuffer msg = new StringBuffer();
		msg.append("FieldListLabel: ");
		if(lstLabel.isEmpty()) return msg.toString();
		for(int i=0;i<lstLabel.size();i++){
			msg.append(((JLabel)lstLabel.get(i)).getText());
			msg.append(", ");
		}
		// The final ", " is dropped, so labels "A" and "B" produce "FieldListLabel: A, B".
		return(msg.substring(0,msg.length()-2));
	}
}
