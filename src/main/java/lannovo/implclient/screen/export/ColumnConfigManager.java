/*
 * Keeps the positions of the included columns numbered 1 to n without gaps or duplicates, where n
 * is countColumnConfigIncluded. It attaches itself to every ColumnConfig, whose widget listeners
 * call back modifyToInclude and modifyPosition. Those methods shift the other included columns by
 * one to open or close a gap. getSortedListColumnToInclude then reads the result in export order,
 * and addComponentsIn lays the widgets out as rows in a panel and records the size used.
 */
package lannovo.implclient.screen.export;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lannovo.client.main.ClientToolkit;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

class ColumnConfigManager {
	private ClientToolkit toolkit ;
	/**
	 * ColumnConfig entries in their default order. That order gives the default positions and the
	 * row order on screen.
	 */
	private ConstList lstColumnConfig ;
	private String labelBefore ;
	private String labelAfter ;

	/** Nombre de colonne à exporter.
	 */
	private int countColumnConfigIncluded = 0 ;
	
	
	/**
	 * Point d'entrée principal de la classe. Création de cet objet et dès maintenant l'utilisation.
	 */
	public ColumnConfigManager (ConstList lstColumnConfig, String labelBefore, String labelAfter) throws FatalException {
		toolkit = ClientToolkit.getDefault() ;
		this.lstColumnConfig = lstColumnConfig ;
		this.labelBefore = labelBefore ;
		this.labelAfter = labelAfter ;
		for (int i=0 ; i < lstColumnConfig.size() ; ++i) {
			ColumnConfig cc = (ColumnConfig)lstColumnConfig.get(i) ;
			// Builds each column's widgets. This must come before the loop below, which writes
			// into the position fields.
			cc.setColumnConfigManager(this) ;
		}
		
		// 1. La liste de colonne elle-même est dans l'ordre. Donc la position est l'indice + 1.
		for (int i=0 ; i < lstColumnConfig.size() ; ++i) {
			ColumnConfig cc = (ColumnConfig)lstColumnConfig.get(i) ;
			cc.setValidePosition(i+1, true) ;
		}
		// 2. Initialiser le compteur
		countColumnConfigIncluded = lstColumnConfig.size() ;
	}
	
	
	/**
	 * Accesseurs
	 */
	public ColumnConfig getColumnConfig(MtColumn column) throws FatalException{
		for (int i=0 ; i < lstColumnConfig.size() ; ++i) {
			ColumnConfig cc = (ColumnConfig)lstColumnConfig.get(i) ;
			// Matches by identity, not equals.
			if (cc.getColumn() == column)return cc ;
		}
		throw new FatalException(this, "Cannot find the column '"+column+"'") ;
	}
	/**
	 * Cette méthode renvoie les colonnes que doit contenir le fichier exporté et dans l'ordre.
	 * Récupérer la liste des colonnes à ne pas inclure n'est pas la peine.
	 */
	public List getSortedListColumnToInclude() throws FatalException{
		List lst = new ArrayList() ;
		// Scans the whole list for each position, so n columns cost about n² checks. isToInclude
		// is tested first because getPosition throws for an excluded column.
		for (int position=1 ; position <= countColumnConfigIncluded ; ++position) {
			for (int i=0 ; i < lstColumnConfig.size() ; ++i) {
				ColumnConfig cc = (ColumnConfig)lstColumnConfig.get(i) ;
				if (cc.isToInclude() && cc.getPosition() == position){
					lst.add(cc) ;
					break ;
				}
			}
		}
		// A gap or a duplicate shows up as a missing position. With n=3 and positions 1,2,2 the
		// search for 3 fails, the list holds 2 entries, and this throws.
		if (lst.size() != countColumnConfigIncluded)
			throw new FatalException(this, "Error in positions. lst="+lst+" lstColumnConfig="+lstColumnConfig) ;
		
		return lst ;
	}
	
	
	
	/**
	 * ceci se fait après la construction de l'objet et est donc facultatif
	 */
	public void addComponentsIn(JPanel jp, int originX, int originY) throws FatalException {
		ArrayList lstLabelColumns = new ArrayList() ;
		for (int i=0 ; i<lstColumnConfig.size() ; ++i) {
			ColumnConfig cc = (ColumnConfig)lstColumnConfig.get(i) ;
			lstLabelColumns.add(cc.getLblTitleColumn()) ;
		}
		// Every title label gets the width of the widest one, so the before and after fields line
		// up across rows.
		int lblColumnWidth = computeCommonWidth( ConstList.createConfidence(lstLabelColumns) ) ;
		int X=originX ;
		int Y=originY ;

		JLabel lblBefore = new JLabel (labelBefore, SwingConstants.CENTER) ;
		lblBefore.setFont(columnTitleFont) ;
		// Puts the heading right above txtBefore in the rows: 30 for the checkbox, 60 for the
		// position plus a 10 gap, then the label width plus 10.
		X = originX+30+70+lblColumnWidth+10 ;
		lblBefore.setBounds(X, Y, 120, 20) ;
		jp.add(lblBefore) ;
		JLabel lblAfter = new JLabel (labelAfter, SwingConstants.CENTER) ;
		lblAfter.setFont(columnTitleFont) ;
		// Moves past the 120-pixel width of txtBefore and its 10 gap.
		X = X + 130 ;
		lblAfter.setBounds(X, Y, 120, 20) ;
		jp.add(lblAfter) ;

		Y = Y + 20 ;				
		for (int i=0 ; i<lstColumnConfig.size() ; ++i) {
			ColumnConfig cc = (ColumnConfig)lstColumnConfig.get(i) ;
			X = originX ;
			cc.getChkIsToInclude().setBounds(X, Y, 30, 25);X=X+30 ;
			cc.getTxtPosition().setBounds(X, Y, 60, 25);X=X+60+10 ; 
			cc.getLblTitleColumn().setBounds(X, Y, lblColumnWidth, 25);X=X+lblColumnWidth+10 ;
			cc.getTxtBefore().setBounds(X, Y, 120, 25);X=X+120+10 ;
			cc.getTxtAfter().setBounds(X, Y, 120, 25);X=X+120 ;
			cc.addComponentsIn(jp) ;
			// width is the rightmost absolute x, with originX included. With an empty list it
			// stays -1, and getWidth keeps throwing.
			if (X > width) width = X ;
			Y = Y + 25 ;
		}
		// One 20-pixel heading row plus 25 pixels per column, so three columns give 95.
		height = Y - originY ;
	}
	public int getHeight() throws FatalException {
		if (height==-1)throw new FatalException(this,"You must call addComponentsIn() before") ;
		return height ;
	}
	public int getWidth() throws FatalException {
		if (width==-1)throw new FatalException(this,"You must call addComponentsIn() before") ;
		return width ;
	}
	
	
	



	
	
	/*
	 * Mutateurs ---------------------------------------------
	 */
	/**
	 * Réinstaurer l'ordre par défaut. Par défaut, c'est tout inclus. 
	 */
	public void doReset() throws FatalException {
		for (int i=0 ; i<lstColumnConfig.size() ; ++i) {
			ColumnConfig cc = (ColumnConfig)lstColumnConfig.get(i) ;
			if (!cc.isToInclude()) {
				// Checking the box fires its item listener, so modifyToInclude restores the
				// counter and a position before the renumbering below.
				cc.setValideToInclude(true, true) ;
			}
		}
		/**
		 * On ne va pas gérer normalement le déplacement des colonnes. Inutile pour cette remise à zéro
		 */
		bModifyPositionIsWorking = true ;
		// With the flag set, modifyPosition returns at once, so nothing is shifted while positions
		// are rewritten 1 to n. setBeforeString and setAfterString need the column to be included,
		// which the loop above ensures.
		for (int i=0 ; i<lstColumnConfig.size() ; ++i) {
			ColumnConfig cc = (ColumnConfig)lstColumnConfig.get(i) ;
			cc.setValidePosition(i+1, true) ;
			cc.setAfterString("") ;
			cc.setBeforeString("") ;
		}
		bModifyPositionIsWorking = false ;
	}
	
	
	/**
	 * Set while positions are being changed, so a position event raised in the meantime, such as a
	 * focus loss, is ignored.
	 */
	private boolean bModifyPositionIsWorking = false ;
	
	public void modifyToInclude(ColumnConfig cc) {
		try {
			// Reads the checkbox, not valideToInclude, which is only updated at the end of each
			// branch.
			if (cc.getChkIsToInclude().isSelected()) {
				//--------------------------------------------
				// Cas d'une réinclusion d'une colonne exclue
				//--------------------------------------------
				cc.setConfigEnabled(true) ;
				// Incremented first, so the old position may equal the new count, which appends
				// the column at the end.
				countColumnConfigIncluded ++ ;
				
				// With four columns, excluding C from 2 leaves the others at 1,2,3 while C keeps
				// 2. Re-including C makes the count 4, increasePosition(2,4) moves 3 to 4 and 2 to
				// 3, and then C takes 2. C is still marked excluded during the shift, so it is not
				// moved itself. A stored -1, or a position beyond the count, sends the column
				// last.
				int position = cc.getPositionEvenIfDisabled() ;
				// La position demandée est-elle possible ?
				if (position >= 1 && position <=countColumnConfigIncluded) {
					// Les autres doivent incrémenter
					increasePosition(position, countColumnConfigIncluded) ;
					cc.setValidePosition(position, true) ;
				} else {
					cc.setValidePosition(countColumnConfigIncluded, true) ;
				}
				cc.setValideToInclude(true, false) ;
			} 
			else {
				//---------------------------------------------------
				// Cas d'une exclusion d'une colonne jusque là incluse
				//---------------------------------------------------
				int myLastPosition = cc.getPosition() ;
				// Marking the column excluded before the shift keeps it out of decreasePosition.
				// Its position was read just above, while getPosition still allowed it.
				cc.setValideToInclude(false, false) ;

				
				// Les autres doivent décrémenter
				decreasePosition(countColumnConfigIncluded, myLastPosition) ;
				// decreasePosition has closed the gap: with a count of 4 and this column at 2, the
				// columns at 3 and 4 moved to 2 and 3, and the count then becomes 3.
				countColumnConfigIncluded -- ;
				cc.setConfigEnabled(false) ;
			}
		} catch(FatalException exc) {toolkit.managementFatalException(exc) ;}
	}
	public void modifyBefore(ColumnConfig cc) {
		try {
			if (!cc.isToInclude())return ;
			
		} catch(FatalException ex) {toolkit.managementFatalException(ex) ;}
	}
	public void modifyAfter(ColumnConfig cc) {
		try {
			if (!cc.isToInclude())return ;
			
		} catch(FatalException ex) {toolkit.managementFatalException(ex) ;}
	}
	
	public void modifyPosition(ColumnConfig cc) {
		try {
			// Text typed for an excluded column is left unchecked. The flag stops a nested call
			// while this one runs.
			if (bModifyPositionIsWorking || !cc.isToInclude())return ;
			bModifyPositionIsWorking = true ;
			
			int position ;
			// Gérer erreur humaine. Par ex s'il n'y a qu'une seule variable incluse hors
			// la position de la boite est changée à 0 ou 2 ou "a".
			String str = cc.getComponentPosition() ;
			try { 
				// Non-numbers and values outside 1 to the count, such as 0 or 2 when only one
				// column is included, restore the shown position and change nothing. The flag is
				// cleared before each early return.
				position = Integer.parseInt(str) ;
				if (position < 1 || position > countColumnConfigIncluded) {
					cc.displayValidePosition() ;
					bModifyPositionIsWorking = false ;
					return ;
				}
			}catch (NumberFormatException e) {
				cc.displayValidePosition() ;
				bModifyPositionIsWorking = false ;
				return ;
			}


			
			
			int myLastPosition = cc.getPosition() ;
			// -1 means the column has no position yet, so it is treated as the last place.
			if (myLastPosition == -1){
				myLastPosition = countColumnConfigIncluded ;
			}
			// Moving later: C at 1 set to 3 moves the columns at 2 and 3 to 1 and 2. Moving
			// earlier: C at 4 set to 2 moves 3 to 4 and 2 to 3. An equal position changes nothing.
			// The field already shows the new value, so false is passed.
			if (position > myLastPosition){
				decreasePosition(position, myLastPosition) ;
				cc.setValidePosition(position, false) ;
			} 
			else if (position < myLastPosition){
				increasePosition(position, myLastPosition) ;
				cc.setValidePosition(position, false) ;
			}
			
			bModifyPositionIsWorking = false ;
		} catch(FatalException ex) {toolkit.managementFatalException(ex) ;}
	}
	
	
	
	
	
	
	
	/*
	 * UTILITAIRES ---------------------------------------------
	 */
	/**
	 * Décale d'un cran vers le haut les colonnes incluses de position myLastPosition+1 à newPosition
	 */
	private void decreasePosition (int newPosition, int myLastPosition) throws FatalException{
		// Goes upward so each column moves only once, since a column moved from p to p-1 sits
		// below the positions still to scan. The range starts after myLastPosition, so the column
		// being moved is never matched.
		for (int position=myLastPosition+1 ; position <= newPosition ; ++position) {
			for (int i=0 ; i<lstColumnConfig.size() ; ++i) {
				ColumnConfig cc = (ColumnConfig)lstColumnConfig.get(i) ;
				if (cc.isToInclude() && cc.getPosition() == position) {
					cc.setValidePosition(position-1, true) ;
					break ;
				}
			}
		}
	}
	/**
	 * Décale d'un cran vers le bas les colonnes incluses de position newPosition à myLastPosition-1
	 */
	private void increasePosition (int newPosition, int myLastPosition) throws FatalException{
		// Goes downward for the same reason: going upward would move a column from 2 to 3, then
		// find it again at 3 and move it to 4.
		for (int position=myLastPosition-1 ; position >= newPosition ; --position) {
			for (int i=0 ; i<lstColumnConfig.size() ; ++i) {
				ColumnConfig cc = (ColumnConfig)lstColumnConfig.get(i) ;
				if (cc.isToInclude() && cc.getPosition() == position) {
					cc.setValidePosition(position+1, true) ;
					break ;
				}
			}
		}
	}
	/**
	 * Largeur commune des libellés de colonnes : le plus large texte, plus une marge
	 */
	private static int computeCommonWidth(ConstList lstLabels) throws FatalException{
		int w = 0 ;
		for (int i=0 ; i < lstLabels.size() ; ++i) {
			JLabel l = (JLabel)lstLabels.get(i) ;
			if (l != null && l.getText() != null) {
				// Pixel width of the text in the label's own font.
				int tmp = l.getFontMetrics(l.getFont()).stringWidth(l.getText()) ;
				if (w < tmp)w=tmp ;
			}
		}
		// Adds an 8-pixel margin, so an empty list gives 8.
		w=w +8;
		return w ;
	}
	/**
	 * Both stay -1 until addComponentsIn runs, which getWidth and getHeight check.
	 */
	private int width = -1 ;
	private int height = -1 ;
	private static Font columnTitleFont = new Font("arial", Font.ITALIC, 10 ) ;
}
