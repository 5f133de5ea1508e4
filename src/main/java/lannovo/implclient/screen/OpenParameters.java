/*
 * Describes how a screen is opened: either FILTERED, with a filter and an optional filter list, or
 * NONFILTERED, optionally tied to a foreign key. Each object has an init phase, where only
 * setOverFilter and setEndOfInit are allowed, and a read phase afterwards. changeFilter,
 * setEmptyFilter and filterWithOverFilter never modify the object; they return a new copy already
 * in the read phase. Calls in the wrong type or phase throw FatalException.
 */
package lannovo.implclient.screen;

import lannovo.client.screen.toimpl.MtOpenParameters;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.value.Filter;
import lannovo.client.value.MtFilterList;
import lannovo.util.FatalException;

public class OpenParameters implements MtOpenParameters {

	public static OpenParameters createNonFiltered()
		throws FatalException {			
				return new OpenParameters(NONFILTERED);
	}
	
	/**
	 * Only objects made here carry a foreign key; copies from changeFilter and
	 * filterWithOverFilter do not pass it on.
	 */
	public static OpenParameters createNonFiltered(MtSchemaForeignKey SFK)
		throws FatalException {			
				OpenParameters opParam = new OpenParameters(NONFILTERED);
				opParam.insertSchemaFkFilter = SFK;
				return opParam;			
	}


	public static OpenParameters createFiltered(MtFilterList FL, Filter F)
		throws FatalException {
			// A filter list without a filter is refused, while a null filter with a null list is
			// accepted.
			if (F==null && FL!=null) {
				throw FatalException.createFromAnonymous("the filter is null but FilterSet is not null!!");
			}
			OpenParameters opParam = new OpenParameters(FILTERED);
			opParam.filterList = FL;
			opParam.filter = F;
			return opParam;
	}

	public static OpenParameters createFiltered(Filter F)
		throws FatalException {
			OpenParameters opParam = new OpenParameters(FILTERED);
			opParam.filterList = null;
			opParam.filter = F;
			return opParam;

	}
	
	/**
	 * Allowed only before setEndOfInit.
	 */
	public void setOverFilter(Filter aFilter) throws FatalException {
		checkInitState();
		overFilter = aFilter;
    }
	
	
	///// private
	private boolean bInitState = true;
	/**
	 * A second call throws, because the check requires the init phase.
	 */
	public void setEndOfInit() throws FatalException {
		checkInitState();
		bInitState = false;
	}

	
	public MtOpenParameters setEmptyFilter() throws FatalException {
		checkFiltered();
		checkReadState();

		
		// The empty filter is a new Filter(), and it goes through changeFilter, so the result is a
		// finished copy.
		return changeFilter(new Filter());
	}
	/**
	 * The copy keeps the type, list and over-filter but swaps in F, and is sealed before it is
	 * returned so it can be read at once.
	 */
	public MtOpenParameters changeFilter(Filter F) throws FatalException {

		checkFiltered();
		checkReadState();

		OpenParameters opParam = new OpenParameters(type);
		opParam.filterList = filterList;
		opParam.filter = F;
		opParam.overFilter = overFilter;
		opParam.setEndOfInit();
		return opParam;
		
	} 


	/**
	 * Works on both types. With an over-filter the copy is FILTERED and uses the over-filter as
	 * its filter. Without one it is NONFILTERED with an empty Filter, while the over-filter field
	 * itself is copied unchanged.
	 */
	public MtOpenParameters filterWithOverFilter() throws FatalException {
		checkReadState();

        int newType = FILTERED;
        if (overFilter==null) {
          newType = NONFILTERED;
        }
        OpenParameters opParam = new OpenParameters(newType);

		opParam.filterList = filterList;
        Filter oFilter = overFilter;
        if (oFilter==null) {
          oFilter = new Filter();
        }
		opParam.filter = oFilter;
		opParam.overFilter = overFilter;
		opParam.setEndOfInit();
		return opParam;		
	}
	private static final int FILTERED = 2;
	private static final int NONFILTERED = 1;
	/**
	 * Only the factories and the copy methods call this, always with one of the two constants, so
	 * type never stays at -1.
	 */
	private OpenParameters(int iType) throws FatalException {
		type = iType;
	}
	
	public int getType() throws FatalException {
		return type;
	}

	public boolean isNonFiltered() throws FatalException {
		return type == NONFILTERED;
	}
	public boolean isFiltered() throws FatalException {
		return type == FILTERED;
	}

	public MtFilterList getFilteredFilterList() throws FatalException {
		checkFiltered();
		return filterList;
	}
	
	public Filter getFilteredFilter() throws FatalException {
		checkFiltered();
		return filter;
	}

    public Filter getFilteredOverFilter(MtSchemaForeignKey fkschema) throws FatalException {
        checkFiltered();
        checkReadState();
		// The over-filter is returned only when the stored foreign key equals the given one;
		// otherwise, including when no key was stored, the result is null.
		if (insertSchemaFkFilter==null || !(insertSchemaFkFilter.equals(fkschema))) {
		  	return null;
        }
    	return overFilter;
    }
    
    /**
     * Same foreign-key match as the FILTERED variant, but allowed only for NONFILTERED objects.
     */
    public Filter getNonFilteredOverFilter(MtSchemaForeignKey fkschema) throws FatalException {
       checkNonFiltered();
       checkReadState();
	   if (insertSchemaFkFilter==null || !(insertSchemaFkFilter.equals(fkschema))) {
		  	return null;
       }
    	return overFilter;
    }
    
	/**
	 * Both answers are constants and do not depend on type or phase.
	 */
	public boolean isFirstScreen() throws FatalException {
		return false;
	}

	public boolean isComebackAuthorized() throws FatalException {
		return true;
	}
	
	
	/////////////////////
	

	private int type = -1;	
	private MtFilterList filterList;
	private Filter filter;
	private Filter overFilter;
    private MtSchemaForeignKey insertSchemaFkFilter;
	
    private void checkInitState() throws FatalException    {
		if (!bInitState) {
			throw new FatalException(this, "State should be 'init' here");
		}
	}

	private void checkReadState() throws FatalException    {
		if (bInitState) {
			throw new FatalException(this, "State should be 'read' here");
		}
	}

	
	
	private void checkFiltered() throws FatalException {
		if (type!=FILTERED) {
			throw new FatalException(this, "Type should be 'FILTERED' here");
		}
	}
	
	private void checkNonFiltered() throws FatalException {
		if (type!=NONFILTERED) {
			throw new FatalException(this, "Type should be 'NONFILTERED' here");
		}
	}
}
