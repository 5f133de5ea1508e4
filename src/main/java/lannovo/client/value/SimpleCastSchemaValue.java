/*
 * Validates a one-value SchemaValueSet against a column and turns it into a single-value search
 * criterion with a fixed compare mode and case sensitivity. getErrorMessage first asks the column
 * to check the displayable form of the value. For the like mode it then demands a minimum length
 * of the international string, returning a failing ReportMessage with a fixed message when the
 * string is too short. toCriteria runs that check again and throws FatalException unless it
 * passes, so callers test getErrorMessage first.
 */
package lannovo.client.value;

import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.util.Message;
import lannovo.client.util.ReportMessage;
import lannovo.melbapacket.MpCriteria;
import lannovo.util.FatalException;

public class SimpleCastSchemaValue implements MtCastSchemaValue
{
	/**
	 * Two characters, unless setNbLettersMinimumPourLike is called after construction.
	 */
	private static final int nbLettersMinimumPourLikeDefault = 2;
		
	public SimpleCastSchemaValue(MtColumn instColumn, int mpCriteriaCompareMode, boolean bCaseSensitive) throws FatalException
	{
		// The mode is checked before any field is set, so an invalid mode fails construction.
		MpCriteria.checkCompareMode(mpCriteriaCompareMode);
		this.instColumn = instColumn;
		this.mpCriteriaCompareMode = mpCriteriaCompareMode;
		this.bCaseSensitive = bCaseSensitive;
		setNbLettersMinimumPourLike(nbLettersMinimumPourLikeDefault);
	}

	public void setNbLettersMinimumPourLike(int nbLettersMinimumPourLike)
	{
	    this.nbLettersMinimumPourLike = nbLettersMinimumPourLike;
	}

	public int getMpCriteriaCompareMode() throws FatalException
	{
		return mpCriteriaCompareMode;
	}

	public String toString()
	{
		return new StringBuffer().append("SimpleCastSchemaValue, instColumn={").append(instColumn)
			.append("}, compareMode=").append(mpCriteriaCompareMode).toString();
	}

	/**
	 * check the single value of the set against the column
	 * @param valueSet - set containing exactly one value
	 * @throws FatalException
	 */
	public ReportMessage getErrorMessage(SchemaValueSet valueSet) throws FatalException
	{
		// Exactly one value is required; both an empty set and a set of two values throw.
		if (valueSet.size() != 1)
		{
			throw new FatalException(this, "valueSet.size() should be equal to 1 in a SimpleCastSchemaValue, valueSet=" + valueSet);
		}
		SchemaValue schemaValue =  valueSet.getSchemaValue(0);
		// toDisplayableString throws for a predefined value, so such a value fails here rather
		// than producing a message.
		Message msg = instColumn.getErrorMessage(schemaValue.toDisplayableString());
		if (!msg.isEmpty())
		{
			return new ReportMessage(msg, null, null);
		}
		
	    // controle du nb de lettre requis pour la recherche operateur comme
	    if (this.mpCriteriaCompareMode == COMPARE_LIKE)
        {
            // Counts the characters of the international string, which is empty for an undefined
            // value; with the default of 2, a one-letter input such as "a" is refused.
            if (schemaValue.toInternationalString().length() < nbLettersMinimumPourLike)
            {
                // on se pret a afficher un petit message avant le lancement de la recherche
                StringBuffer sb = new StringBuffer();
                sb.append("Recherche impossible :\n\n");
                sb.append("Le nombre de letters requis est\n");
                sb.append("d'au moins ").append(nbLettersMinimumPourLike).append(" pour une comparaison en \"Comme\"");
                return new ReportMessage(new Message(sb.toString()), null, null);
            }
        }

		return new ReportMessage(true);
	}

	/** compare mode "like" */
	private static final int COMPARE_LIKE = MpCriteria.COMPARE_LIKE;

	/**
	 * build the criteria from the single value of the set
	 * @param valueSet - set containing exactly one value
	 * @throws FatalException
	 */
	public Criteria toCriteria(SchemaValueSet valueSet) throws FatalException
	{		
		if (!this.getErrorMessage(valueSet).isOk())
		{
			// The check runs a second time only to put the report into the exception text.
			throw new FatalException(this, "method disabled when error message is existing, ErrorMessage=" + getErrorMessage(valueSet));
		}
		
		// The criterion uses instColumn, not the schema column's default column.
		return Criteria.createValueCriteria(valueSet.getSchemaValue(0).toValue(instColumn),
			mpCriteriaCompareMode, this.bCaseSensitive);
	}

//	attribute classe
	/** instance column for display in error message */
	private MtColumn instColumn;

	/** compareMode required */
	private int mpCriteriaCompareMode;

	/** case senstive */
	private boolean bCaseSensitive;

	/** nb letters minimum pour like */
	private int nbLettersMinimumPourLike;

}
