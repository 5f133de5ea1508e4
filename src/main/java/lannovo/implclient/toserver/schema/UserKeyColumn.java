/*
 * Represents a table's user-visible key as one composite column built from an ordered list of
 * sub-columns. It delegates dataset containment, select-column generation and value formatting to
 * those sub-columns. Display names start as the table's singular and plural names and can be
 * overridden through the setters, and the display width starts as adaptive. Operations that need
 * one physical column work only when the list holds exactly one sub-column; schema-only queries
 * always throw FatalException. equals and hashCode compare the table, names, width and default
 * order, but not the sub-column list.
 */
package lannovo.implclient.toserver.schema;

import java.util.ArrayList;
import java.util.List;

import lannovo.client.main.ClientToolkit;
import lannovo.client.query.MtSelectQueryBuilder;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.toserver.schema.MtValueFormater;
import lannovo.client.util.Message;
import lannovo.client.value.MtCastSchemaValue;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.util.ConstList;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public class UserKeyColumn implements MtColumn {
	/**
	 * setNbLettersForDisplaying(-1) stores this value and isAdapteNbLettersForDisplaying tests
	 * equality with it, so passing 100000 explicitly also selects adaptive width.
	 */
	public static final int UNDEF_CHARACTERS_TO_DISPLAY_IN_LIST=100000; //marks an adaptative number of letters

	/**
	 * The names are read from the table once here. Calling setNbLettersForDisplaying(-1) replaces
	 * the field's initial 0 with the adaptive sentinel.
	 */
	public UserKeyColumn(MtTable table,ConstList lstColumn) throws FatalException {
		this.table=table;
		this.lstColumn=lstColumn;
		this.nameInCardForm=table.getSingularName();
		this.nameInList=table.getPluralName();
		setNbLettersForDisplaying(-1);
	}

    public void setNameInCardForm(String nameInCardForm) throws FatalException {
        this.nameInCardForm=nameInCardForm;
    }

    public void setNameInList(String nameInList) throws FatalException {
        this.nameInList=nameInList;
    }

    /**
     * int nbLettersForDisplaying
     *  if nbLettersForDisplaying == X (>0): alway displayed on X chars
     *
     *  @param nbLettersForDisplaying -1 for adaptative
     */
      public void setNbLettersForDisplaying(int nbLettersForDisplaying) throws FatalException {
        // Only -1 is translated. Any other value, including 0 or other negatives, is stored as is
        // and treated as a fixed width by getNbLettersForDisplaying.
        if (nbLettersForDisplaying==-1) {
            nbLettersForDisplaying=UNDEF_CHARACTERS_TO_DISPLAY_IN_LIST;
        }
        this.nbLettersForDisplaying=nbLettersForDisplaying;
      }

    /**
     * INDICATE WHICH COLUMN IS THE FIRST ONE (if more than one) OR IF IT IS ANORDER
     */
    public void setDefaultOrder(int defaultOrder) throws FatalException {
        this.defaultOrder=defaultOrder;
    }

	/**
	 * Every sub-column must be contained, and the first missing one ends the scan; an empty
	 * sub-column list yields true.
	 */
	public boolean isContainedBy(MpSelectDataset ds) throws FatalException {
		//TODO accéléré l'algorithme en logarithme et non pas en linéaire
		for (int i=0;i<lstColumn.size();i++) {
			Column c=(Column)lstColumn.get(i);
			if (!c.isContainedBy(ds)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Concatenates the sub-columns' results in list order; for example, sub-columns giving 1 and 2
	 * select columns produce a list of 3.
	 */
	public List toMpSelectColumns(MpSelectDataset ds) throws FatalException {
		ArrayList ret=new ArrayList();
		for (int i=0;i<lstColumn.size();i++) {
			Column c=(Column)lstColumn.get(i);
			ret.addAll(c.toMpSelectColumns(ds));
		}
		return ret;
	}

	public MpSelectColumn toSingleMpSelectColumn(MpSelectDataset ds,MpSelectDataset grouperBy) throws FatalException {
		// A composite of two or more sub-columns has no single select column, and neither does an
		// empty one, so only a one-element list is accepted.
		if (lstColumn.size()!=1) {
			throw new FatalException(this,"Method is not available in UserKeyColumn");
		}
		Column c=(Column)lstColumn.get(0);
		return c.toSingleMpSelectColumn(ds,grouperBy);
	}


	public String getDbSchemaName() throws FatalException {
		throw new FatalException(this,"Method is unavailable in UserKeyColumn");
	}


	public boolean isExistsDbNickname() throws FatalException {
		return false;
	}
	public String getDbNickname() throws FatalException {
		throw new FatalException(this,"dbNickname is not defined, call isExistsDbNickname() before");
	}

	public String getNameInCardForm() throws FatalException {
		return nameInCardForm;
	}
	public String getNameInList() throws FatalException {
		return nameInList;
	}
	/**
	 * These answers are fixed for a user key: never part of the primary key, never an aggregate,
	 * never descending by default, always visible.
	 */
	public boolean isPartOfPrimaryKey() throws FatalException {
		return false;
	}
	public boolean isAgregat() throws FatalException {
		return false;
	}
	public boolean isVisible() throws FatalException {
		return true;
	}

	/**
	 * True exactly when the stored width equals the sentinel, i.e. after -1 or 100000 was set.
	 */
	public boolean isAdapteNbLettersForDisplaying() throws FatalException {
	    return nbLettersForDisplaying==UNDEF_CHARACTERS_TO_DISPLAY_IN_LIST;
	}

    public int getNbLettersForDisplaying() throws FatalException {
        // Callers must test isAdapteNbLettersForDisplaying first, because an adaptive width has no
        // number to return.
        if (isAdapteNbLettersForDisplaying()) {
            throw new FatalException(this,"Cannot call this method because isAdapteNbLettersForDisplaying() == true");
        }
        return nbLettersForDisplaying;
    }

	public boolean isDefaultDesc() throws FatalException {
		return false;
	}
	public MtCastSchemaValue getDefaultCastSchemaValue()  throws FatalException {
		throw new FatalException(this,"Method is unavailable in UserKeyColumn");
	}

	public Message getErrorMessage(String value) throws FatalException {
		throw new FatalException(this,"Method is unavailable in UserKeyColumn");
	}
	public boolean isCorrespondingTo(MtSchemaColumn sc) throws FatalException {
		return false;
	}

	public boolean extractSameData(MtColumn column) throws FatalException {
		// Uses identity rather than equals, so two distinct UserKeyColumns with identical fields
		// are not treated as extracting the same data.
		return (column==this);
	}

	public final  MtValueFormater getSingleValueFormater()  throws FatalException {
		// Same one-sub-column rule as toSingleMpSelectColumn; with exactly one sub-column this
		// delegates to index 0.
		if (lstColumn.size() != 1) {
			throw new FatalException(this, "Method is unavailable in UserKeyColumn");
		}
		return getValueFormater(0);
	}
	/**
	 * return le valueFormater du sous element 
	 * @param fieldNumber int
	 */
	public final  MtValueFormater getValueFormater(int fieldNumber) throws FatalException {
	    // fieldNumber indexes the sub-column list and must lie between 0 and size-1. The
	    // sub-column supplies its own single formatter.
	    Column c=(Column)lstColumn.get(fieldNumber);
	    return c.getSingleValueFormater();
	}

	//	fa-t-on une dependence d'une table de niveau supérieur
	public boolean isExistsDependentForeignKey() throws FatalException {
		return false;
	}

	public void declareDependentForeignKeyJoin(MtSelectQueryBuilder qryB) throws FatalException {
		throw new FatalException(this,"There is no dependentForeignKey, please call isExistsDependentForeignKey() before");
	}

	/**
	 * Liste des tables associées
	 */
    public ConstList getListTable() throws FatalException {
    	// Builds a new one-element list on each call that holds only the owning table.
    	return ConstList.createWithOneObject(table);
    }

	/**
	 * INDICATE WHICH COLUMN IS THE FIRST ONE (if more than one) OR IF IT IS AN ORDER
	 */
    public int getDefaultOrder() throws FatalException {
        return defaultOrder;
    }

    public boolean containsSubColumns() throws FatalException {
        return true;
    }

    public ConstList getSubColumns() throws FatalException  {
        // Returns the same list that was passed to the constructor.
        return lstColumn;
    }

    public String toString() {
        return "UserKey("+table.toString()+")";
    }

//--------------------------------------------------------------------------------------
//---
//---  IMPLEMENTATION of java.lang.Object interface
//---
//--------------------------------------------------------------------------------------
    public int hashCode() {
        // Starts from the negated hash of the runtime class name and adds weighted field hashes.
        // The sub-column list is left out, matching equals.
        int ret = this.getClass().toString().hashCode() * -1;

        if (table!=null) {
            ret+=table.hashCode() *10;
        }
        if (nameInCardForm!=null) {
            ret+=nameInCardForm.hashCode() *47;
        }
        if (nameInList!=null) {
        ret+=nameInList.hashCode() *49;
        }

        if (nbLettersForDisplaying!=-1) {
            ret+=nbLettersForDisplaying *55;
        }
        // defaultOrder starts at -1, so an order that was never set adds nothing to the hash.
        if (defaultOrder!=-1) {
            ret+=defaultOrder *87;
        }
        return ret;

    }
    public boolean equals(Object o) {
        if (o==this) {
            return true;

        } else {
            if (!(o instanceof UserKeyColumn)) {
                return false;
            }
            UserKeyColumn ts= (UserKeyColumn)o;
            // Fields are compared in the same set that hashCode uses, keeping equal objects' hash
            // codes equal.
            if (MelbaToolkit.notEquals(this.table,ts.table)) {
                return false;
            }
            if (MelbaToolkit.notEquals(this.nameInCardForm,ts.nameInCardForm)) {
                return false;
            }
            if (MelbaToolkit.notEquals(this.nameInList,ts.nameInList)) {
                return false;
            }
            if (this.nbLettersForDisplaying!=ts.nbLettersForDisplaying) {
                return false;
            }
            if (this.defaultOrder!=ts.defaultOrder) {
                return false;
            }

            return true;
        }
    }





    //--------------------------------------------------------------------------------------
    //---
    //---  PRIVATE
    //---
    //--------------------------------------------------------------------------------------
    private ConstList lstColumn;
    private MtTable table;
    private String nameInCardForm;
    private String nameInList;
    // Number of characters that will be print  in list of records
    private int nbLettersForDisplaying=0;

    // Number of the default order of the column (helping for building defaut SchemaSimpleOrder)
    private int defaultOrder=-1;



    protected Object getDefaultCustomization(String paramName)  throws FatalException {
        // The parameter is looked up under the runtime class, so a subclass reads its own
        // customization entries.
        return getDefaultCustomization().getParameter(  getClass(), paramName );
    }
    protected DefaultCustomization getDefaultCustomization() throws FatalException {
        return ClientToolkit.getDefault().getDefaultCustomization();
    }




}
