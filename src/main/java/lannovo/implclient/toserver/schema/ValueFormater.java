package lannovo.implclient.toserver.schema;

import lannovo.client.main.ClientToolkit;
import lannovo.client.toserver.schema.MtValueFormater;
import lannovo.client.util.Message;
import lannovo.client.value.util.MtSchemaValueModifier;
import lannovo.melbapacket.MpCriteria;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;
import lannovo.util.MelbaToolkit;

public abstract class ValueFormater implements MtValueFormater {
	public static final int BASEDON_LOCALE = 1;
	public static final int BASEDON_INTERNATIONAL = 2;

	public ValueFormater(int mpSelectColumnType) throws FatalException {
		// Validates the type before storing it, so an invalid type aborts construction.
		MpSelectColumn.checkColumnType(mpSelectColumnType);
		this.mpSelectColumnType=mpSelectColumnType;
		// The casts require the customization to hold a Boolean, a MtSchemaValueModifier, an
		// Integer and a Boolean under these tags; a missing Boolean or Integer fails when unboxed.
		// The non-final setters called here run any subclass override before the subclass
		// constructor body.
		setConstraintNotNull( (Boolean) getDefaultCustomization(DEFAULT_CONSTRAINT_NOT_NULL));
		setDefaultSchemaValueModifier( (MtSchemaValueModifier) getDefaultCustomization(DEFAULT_VALUE_MODIFIER));
		setDefaultMpCriteriaCompare((Integer) getDefaultCustomization(DEFAULT_CRITERIA_COMPARE_MODE));
		setDefaultCriteriaCaseSensitive( (Boolean) getDefaultCustomization(CRITERIA_CASESENSITIVE));
	}
    protected void setSelectColumnType(int mpSelectColumnType) throws FatalException {
    	// Unlike the constructor, this does not call MpSelectColumn.checkColumnType.
    	this.mpSelectColumnType=mpSelectColumnType;
    }
    public void setDefaultMpCriteriaCompare(int defaultMpCriteriaCompare) throws FatalException {
        // Checked before assignment, so an invalid mode throws and the previous mode is kept.
        MpCriteria.checkCompareMode(defaultMpCriteriaCompare);
        this.defaultMpCriteriaCompare=defaultMpCriteriaCompare;
    }
	public final void setDefaultCriteriaCaseSensitive(boolean bDefaultCriteriaCaseSensitive) throws FatalException {
		this.bDefaultCriteriaCaseSensitive=bDefaultCriteriaCaseSensitive;
	}
	public final void setDefaultSchemaValueModifier(MtSchemaValueModifier defaultSchemaValueModifier) throws FatalException {
		this.defaultSchemaValueModifier=defaultSchemaValueModifier;
	}

	public void setConstraintNotNull(boolean bConstraintNotNull) throws FatalException {
		this.bConstraintNotNull=bConstraintNotNull;
	}
	/**
	 * Empty hook for the customization life cycle; subclasses may override it to finish setup.
	 */
	public void endOfCustomization() throws FatalException {

	}

	public final int getMpSelectColumnType() throws FatalException {
		return mpSelectColumnType;
	}

	public final Message getErrorMessage(String initialValue) throws FatalException {
		// Trimming makes whitespace-only input count as empty; for example, "  " on a not-null
		// formatter returns the value-required label. Subclasses only ever receive the trimmed,
		// non-empty value.
		String value=initialValue.trim();
		if (value.equals("")) { //No value
			if (isConstraintNotNull()) {
				return new Message(getDefaultCustomizationLabel( MSGPART_VALUE_REQUIRED));
			} else {
				// An empty Message means no error for an optional value.
				return new Message(); //RETURNS NOT ERROR
			}
		} else {
			return internalGetErrorMessage(value);
		}
	}

    public final MtSchemaValueModifier getDefaultSchemaValueModifier() throws FatalException {
        return defaultSchemaValueModifier;
    }

    public final int getDefaultMpCriteriaCompare() throws FatalException {
        return defaultMpCriteriaCompare;
    }
	public final boolean isDefaultCriteriaCaseSensitive() throws FatalException {
		return bDefaultCriteriaCaseSensitive;
	}
	public final boolean isConstraintNotNull() throws FatalException {
		return bConstraintNotNull;
	}

    //--------------------------------------------------------------------------------------
    //---
    //---  IMPLEMENTATION of java.lang.Object
    //---
    //--------------------------------------------------------------------------------------
    public String toString() {
        return "ValueFormater for columnType="+mpSelectColumnType;
    }

    public int hashCode() {
        // Each field contributes only when set; -1 marks an unset column type or compare mode. The
        // case-sensitivity flag is excluded here and in equals.
        int ret = this.getClass().toString().hashCode() * -1;
        if (bConstraintNotNull) {
            ret+=3;
        }
        if (defaultMpCriteriaCompare!=-1) {
        ret+=defaultMpCriteriaCompare * 5;
        }
        if (defaultSchemaValueModifier!=null) {
            ret+=defaultSchemaValueModifier.hashCode() * 7;
        }
        if (mpSelectColumnType!=-1) {
            ret+=mpSelectColumnType * 11;
        }
        return ret;
    }
    public boolean equals(Object o) {
        if (o==this) {
            return true;
        } else {
            if (!(o instanceof ValueFormater)) {
                return false;
            }
            ValueFormater ts= (ValueFormater)o;
            if ( this.bConstraintNotNull != ts.bConstraintNotNull) {
            	return false;
            }
            if ( this.defaultMpCriteriaCompare != ts.defaultMpCriteriaCompare ) {
            	return false;
            }
            if (MelbaToolkit.notEquals(this.defaultSchemaValueModifier,ts.defaultSchemaValueModifier)) {
                return false;
            }
            if (this.mpSelectColumnType != ts.mpSelectColumnType ) {
            	return false;
            }
            return true;
        }
    }



	/**
	 * The international string is the pivot form: displayable strings and Java objects convert to
	 * and from it, and export strings are derived from it.
	 */
	public abstract String convertInternationalToExportString(String internationalString) throws FatalException;
	public abstract String convertDisplayableToInternationalString(String displayableString) throws FatalException;
	public abstract String convertInternationalToDisplayableString(String internationalString) throws FatalException;
	public abstract String convertJavaObjectToInternationalString(Object javaObject) throws FatalException ;
	public abstract Object convertInternationalStringToJavaObject(String internationalString) throws FatalException;
	protected abstract Message internalGetErrorMessage(String initialValue) throws FatalException;



	/**
	 * Stays -1 only until the constructor assigns the checked type.
	 */
	private int mpSelectColumnType=-1;
	private int defaultMpCriteriaCompare;
	private boolean bDefaultCriteriaCaseSensitive;
	private MtSchemaValueModifier defaultSchemaValueModifier;
	private boolean bConstraintNotNull;

	//	TAG's OF CUSTOMIZATION
	public final static String DEFAULT_CRITERIA_COMPARE_MODE="defcriteriacomparemode";
	/**
	 * Customization tags read by the constructor, together with DEFAULT_CRITERIA_COMPARE_MODE
	 * above.
	 */
	public final static String CRITERIA_CASESENSITIVE="CRITERIA_CASESENSITIVE";
	public final static String DEFAULT_VALUE_MODIFIER="defvalmodif";
	public final static String DEFAULT_CONSTRAINT_NOT_NULL="defconstraintnotnull";

	public final static String MSG_ERRSTART="MSG_ERRSTART";
	public final static String MSG_ERREND="MSG_ERREND";

	/**
	 * Label key fetched by getErrorMessage when a required value is empty.
	 */
	public final static String MSGPART_VALUE_REQUIRED="MSGPART_VALUE_REQUIRED";



    protected Object getDefaultCustomization(String paramName)  throws FatalException {
        return getDefaultCustomization().getParameter(  getClass(), paramName );
    }
	protected String getDefaultCustomizationLabel(String labelName) throws FatalException {
        // Labels are resolved under the runtime class, like the parameters.
        return getDefaultCustomization().getLabel(getClass(),labelName);
    }
    protected DefaultCustomization getDefaultCustomization() throws FatalException {
        return ClientToolkit.getDefault().getDefaultCustomization();
    }


}
