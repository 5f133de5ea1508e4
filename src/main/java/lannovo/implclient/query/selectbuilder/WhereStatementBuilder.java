/*
 * Combines search conditions from three sources (fixed Criteria, ResearchCriteriaBuilder instances
 * and MtCriteriaProvider instances) with an optional current Filter into one Criteria. The Filter
 * only takes part after a matching MtCastFilter converts it. The builder registers itself on each
 * research builder, and any refresh signal it receives is relayed to its own registered
 * refreshables. Callers set modes and add sources first, then call endOfCustomization, then
 * setFilter. They should check isStuck before buildCriteria, because buildCriteria throws when the
 * builder is stuck.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.ArrayList;

import lannovo.client.query.search.MtCriteriaProvider;
import lannovo.client.query.search.MtRefreshable;
import lannovo.client.query.search.MtSourceRefresh;
import lannovo.client.query.toimpl.MtFilterable;
import lannovo.client.value.Criteria;
import lannovo.client.value.Filter;
import lannovo.client.value.MtCastFilter;
import lannovo.util.ConstList;
import lannovo.util.FatalException;


public class WhereStatementBuilder implements MtFilterable,MtRefreshable,MtSourceRefresh{
    public void addCriteria(ResearchCriteriaBuilder resCriteriaBuilder)throws FatalException{
	// ConstList.add returns the list to keep, so its result must be reassigned, otherwise the
	// builder would be lost.
	lstCriteriaBuilder = lstCriteriaBuilder.add(resCriteriaBuilder);
	// Registering this builder routes the builder's refresh signals into signalRefresh below.
	resCriteriaBuilder.addRefreshable(this);
    }

    public void addCriteria(Criteria criteria)throws FatalException{
	lstStaticCriteria = lstStaticCriteria.add(criteria);
    }

    public void addCriteria(MtCriteriaProvider criteriaProvider)throws FatalException{
	lstCriteriaProvider = lstCriteriaProvider.add(criteriaProvider);
    }

    public void setModeStuckWhenNoFilter(boolean mode)throws FatalException{
	bStuckWhenNoFilter = mode;
    }

    public void setTemplateStatement(Criteria criteria)throws FatalException{
	// An empty template is skipped, so it never becomes an empty entry in the built list.
	if(criteria.isEmpty()==false){
	    addCriteria(criteria);
	}
    }

    public void endOfCustomization()throws FatalException{
	// Stuck mode and obligatory mode may not be combined, so this throws before any builder is
	// finalized.
	if(bStuckWhenNoFilter && isObligatoryFilter){
	    throw new FatalException(this,"impossible status: bStuckWhenNoFilter && isObligatoryFilter");
	}
	for(int i=0;i<lstCriteriaBuilder.size();++i){
	    ResearchCriteriaBuilder pList=(ResearchCriteriaBuilder)lstCriteriaBuilder.get(i);
	    pList.endOfCustomization();
	}
    }

    public void setModeObligatoryFilter(boolean mode)throws FatalException{
	isObligatoryFilter=mode;
 	if(mode==true){
	    // Turning obligatory mode on also disables the null-filter authorization used by
	    // isSensibleToFilter. Turning it off again does not restore that authorization.
	    bModeNullFilterAuthorized = false;
	}
    }

    public void addCastFilter(MtCastFilter castFilter)throws FatalException{
	lstCastFilter=lstCastFilter.add(castFilter).removeDoublons();
    }

    public void removeAllCastFilter()throws FatalException{
	lstCastFilter=ConstList.createEmpty();
    }

    public final void setFilter(Filter filter)throws FatalException{
	if(filter==null){
	    throw new FatalException(this,"filter null !!!");
	}
	// Passing the same instance again is a no-op. An equal but distinct filter is checked again.
	if(filter==currentFilter){
	    return;
	}
	
	// A filter without a primary-key value clears the current filter, even in obligatory mode, and
	// throws nothing.
	if(!filter.isExistsPrimaryKeySchemaValue()){
	    currentFilter = null;
	    return;
	}
	
	
	// The filter is kept only if filtering is enabled, the filter is not on the ignore list, and
	// some cast filter matches it. For example, with no cast filters added, the check at 82 fails,
	// so the current filter becomes null, or the call throws if obligatory mode is on.
	boolean sensible = (isInsensibleToFilter==false);
	sensible = sensible && (!isFilterToIgnore(filter));
	sensible = sensible && (getCastFilter(filter)!=null);
	
	if(sensible){
	    currentFilter = filter;
	}else{
	    if(isObligatoryFilter){
		throw new FatalException(this,
					 "mode is Obligatory Filter but filter ("+
					 filter+") is not recognize! ... cast-filters: "+lstCastFilter);
	    }else{
		currentFilter = null;
	    }
	}
    }
    
    /**
     * This answers without changing state. Filters without a primary-key value pass the ignore
     * check, because isFilterToIgnore returns false for them. They then get whatever
     * bModeNullFilterAuthorized holds.
     */
    public final boolean isSensibleToFilter(Filter filter)throws FatalException{
	if(filter==null){
	    throw new FatalException(this,"filter null !!!");
	}
	if(isInsensibleToFilter==true){
	    return false;
	}
	if(isFilterToIgnore(filter)){
	    return false;
	}
	
	if(!filter.isExistsPrimaryKeySchemaValue()){
	    return bModeNullFilterAuthorized;
	}

	if(getCastFilter(filter)!=null){
	    return true;
	}
	return false;
    }

    public final Filter getCurrentFilter()throws FatalException{
	return currentFilter;
    }

    private Filter currentFilter;


    public final void addIgnoreCastFilter(MtCastFilter castFilter)throws FatalException{
	lstIgnoreCastFilter=lstIgnoreCastFilter.add(castFilter);
    }

    public final void setModeInsensibleToFilter(boolean mode)throws FatalException{
	isInsensibleToFilter=mode;
    }

    private boolean isFilterToIgnore(Filter filter)throws FatalException{
	// The ignore list is only consulted for filters that carry a primary-key value.
	if(filter.isExistsPrimaryKeySchemaValue()==false){
	    return false;
	}
	for(int i=0;i<lstIgnoreCastFilter.size();++i){
	    MtCastFilter cfilter=(MtCastFilter)lstIgnoreCastFilter.get(i);
	    if(cfilter.isCorrespondingTo(filter)){
		return true;
	    }
	}
	return false;
    }

    private boolean isInsensibleToFilter=false;
    private ConstList lstIgnoreCastFilter=ConstList.createEmpty();

    private MtCastFilter getCastFilter(Filter filter)throws FatalException{
	if(filter==null){
	    throw new FatalException(this,"filter null !!!");
	}
	// The first matching cast filter, in the order they were added, is the one used.
	for(int i=0;i<lstCastFilter.size();++i){
	    MtCastFilter cfilter=(MtCastFilter)lstCastFilter.get(i);
	    if(cfilter.isCorrespondingTo(filter)){
		return cfilter;
	    }
	}
	return null;
    }


    private boolean isObligatoryFilter=false;
    private ConstList lstCastFilter=ConstList.createEmpty();

    private boolean bModeNullFilterAuthorized = true;


    public void addRefreshable(MtRefreshable refreshable)throws FatalException{
	lstRefreshable = lstRefreshable.add(refreshable);
    }

    public void signalRefresh(MtSourceRefresh sourceRefresh)throws FatalException{
	// Receiving a signal with no registered refreshables is a fatal error. The signal is forwarded
	// with this builder as its source, not the sourceRefresh it received.
	if(lstRefreshable.size()<1){
	    throw new FatalException(this,"Pas de MtRefreshable saveistr\u00e9s\n"+sourceRefresh);
	}
	for(int i=0;i<lstRefreshable.size();++i){
	    MtRefreshable refreshable=(MtRefreshable)lstRefreshable.get(i);
	    refreshable.signalRefresh(this);
	}
    }

    private ConstList lstRefreshable = ConstList.createEmpty();


    private ConstList lstStaticCriteria = ConstList.createEmpty();
    private ConstList lstCriteriaProvider = ConstList.createEmpty();


    private boolean bStuckWhenNoFilter = false;
    private ConstList lstCriteriaBuilder = ConstList.createEmpty();



    public boolean isStuck()throws FatalException{
	Filter filter = getCurrentFilter();
	// In stuck mode, the builder is stuck when there is no current filter or no cast filter
	// matches it. The second case can still happen after removeAllCastFilter.
	if(bStuckWhenNoFilter && ((filter==null)||(getCastFilter(filter)==null))){
	    return true;
	}
	// The builder is also stuck as soon as any research builder or criteria provider reports it is
	// stuck.
	for(int i=0;i<lstCriteriaBuilder.size();++i){
	    ResearchCriteriaBuilder builder=(ResearchCriteriaBuilder)lstCriteriaBuilder.get(i);
	    if(builder.isStuck()==true){
		return true;
	    }
	}
	for(int i=0;i<lstCriteriaProvider.size();++i){
	    MtCriteriaProvider provider=(MtCriteriaProvider)lstCriteriaProvider.get(i);
	    if(provider.isStuck()==true){
		return true;
	    }
	}
	return false;
    }


    public Criteria buildCriteria()throws FatalException{
	if(isStuck()==true){
	    throw new FatalException(this,"Method disabled because isStuck == true !!!");
	}

	// Entries are collected in a fixed order: static criteria, then non-empty builder criteria,
	// then non-empty provider criteria, and the cast filter comes last.
	ArrayList list = lstStaticCriteria.toArrayList();
	
	for(int i=0;i<lstCriteriaBuilder.size();++i){
	    ResearchCriteriaBuilder builder=(ResearchCriteriaBuilder)lstCriteriaBuilder.get(i);
	    if(builder.isEmpty()==false){
		list.add(builder.getCriteria());
	    }
	}

	for(int i=0;i<lstCriteriaProvider.size();++i){
	    MtCriteriaProvider provider =(MtCriteriaProvider)lstCriteriaProvider.get(i);
	    Criteria cr = provider.getCriteria();
	    if(cr.isEmpty()==false){
		list.add(cr);
	    }
	}

	Filter filter = getCurrentFilter();
	if(filter!=null){
	    MtCastFilter cfilter = getCastFilter(filter);
	    if(cfilter!=null){
		list.add(cfilter.castFilter(filter));
	    }else{
		if(isObligatoryFilter){
		    throw new FatalException(this,
					     "mode is ObligatoryFilter, but this filter ("+
					     filter+") have no castFilter ("+lstCastFilter+")");
		}
	    }
	}else{
	    if(isObligatoryFilter){
		throw new FatalException(this,
					 "mode is ObligatoryFilter, but there is no current filter");
	    }
	}
	
	// For example, one static criteria plus a matched filter gives a two-entry list, which is
	// wrapped in one createOverCriteria call. No entries at all gives the empty criteria instead.
	if(list.isEmpty()){
	    return Criteria.createEmptyCriteria();
	}else{
	    return Criteria.createOverCriteria(ConstList.createConfidence(list),false);
	}
    }

    
    final public boolean isModeInsensibleToAllFilters()throws FatalException{
	return isInsensibleToFilter;
    }

    public String toString(){
	return "WhereStatement: "+lstStaticCriteria+"...";
    }

    /**
     * Public switch read by checkDebug. While it is false, checkDebug prints nothing.
     */
    public boolean DEBUG = false;
    public void checkDebug(){
	if(DEBUG){
	    System.out.println("*******\n"+toString()+"\n*******\n");
	}
    }

    
}
