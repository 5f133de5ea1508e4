/*
 * Builds one Criteria from static criteria, nested ResearchCriteriaBuilder children and
 * CriteriaResearchUnit entries, joined with OR or AND. The result is cached in criteria and
 * rebuilt lazily by internalUpdateCriteria whenever bToTime is false. signalRefresh forces a
 * rebuild and notifies listeners only if the result changed. Children and units register this
 * builder as their refreshable, so changes travel up the tree. endOfCustomization requires a
 * parent listener and then runs the same step on all children and units.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.ArrayList;

import lannovo.client.query.MtResearchCriteriaBuilder;
import lannovo.client.query.search.MtRefreshable;
import lannovo.client.query.search.MtSourceRefresh;
import lannovo.client.util.MtCustomizable;
import lannovo.client.value.Criteria;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class ResearchCriteriaBuilder implements MtResearchCriteriaBuilder,MtCustomizable{

    /**
     * Applied only to units added after it is set, and only to those without a null mode of their
     * own. Units already added are not affected.
     */
    private int defaultResearchUnitNullMode = CriteriaResearchUnit.NULL_BLOQUANT;

	private ConstList lstSubCriteriaBuilder;

	private ConstList lstResearch;

	private ConstList lstStaticCriteria;

	/**
	 * false combines the parts with AND, true combines them with OR.
	 */
	private boolean bModeOr;

	/**
	 * When true, an empty result makes the builder stuck and getCriteria refuses to return it.
	 */
	private boolean bVideBloquant;

	private Criteria criteria;//est toujours instancié (évite les tests à null)

	/**
	 * Set to true after every rebuild, including the early return when a child or unit is stuck.
	 */
	private boolean bToTime;//si false on doit recalculer criteria

	/**
	 * Guards internalUpdateCriteria against being entered again through a child that calls back
	 * into this builder.
	 */
	private boolean recursiveInternalBuildCriteria = false;

	public ResearchCriteriaBuilder(boolean videBloquant) throws FatalException {
		lstSubCriteriaBuilder = ConstList.createEmpty();
		lstStaticCriteria = ConstList.createEmpty();
		lstResearch = ConstList.createEmpty();
		bModeOr = false;
		setVideBloquant(videBloquant);
		criteria = Criteria.createEmptyCriteria();//important ne peut pas etre Null
		bToTime = false;
	}

	public ResearchCriteriaBuilder(boolean videBloquant,
      CriteriaResearchUnit researchUnit) throws FatalException {
		this(videBloquant);
    addCriteria(researchUnit);
	}

	public void setModeOr() throws FatalException{
		bModeOr = true;
	}

	public void setModeAnd() throws FatalException{
		bModeOr = false;
	}

	public void setVideBloquant(boolean videBloquant) throws FatalException {
		bVideBloquant = videBloquant;
	}

	public void setDefaultResearchUnitNullMode(
      int defaultResearchUnitNullMode)
		throws FatalException {
		this.defaultResearchUnitNullMode = defaultResearchUnitNullMode;
	}

	public void addCriteria(CriteriaResearchUnit researchUnit) throws FatalException {
    // The default null mode is applied before the unit is registered and stored.
    researchUnit.setNullModeIfNotDefined(defaultResearchUnitNullMode);
    researchUnit.addRefreshable(this);
		lstResearch = lstResearch.add(researchUnit);
	}

  public void addCriteria(ResearchCriteriaBuilder sub) throws FatalException {
    lstSubCriteriaBuilder = lstSubCriteriaBuilder.add(sub);
    // The child now signals this builder whenever its criteria changes.
    sub.addRefreshable(this);
  }

  public void addCriteria(Criteria staticCriteria) throws FatalException {
    lstStaticCriteria = lstStaticCriteria.add(staticCriteria);
  }

  public void endOfCustomization() throws FatalException {
    // Every builder must have a parent listener before its setup ends.
    if (lstRefreshable.size() < 1)
      throw new FatalException(this, "parent manquant");
    for (int i = 0; i < lstSubCriteriaBuilder.size(); i++) {
      //On garanti que tous les criteriaBuilder subissent un endOfCustomization
      ResearchCriteriaBuilder scb = (ResearchCriteriaBuilder) lstSubCriteriaBuilder.get(
          i);
      scb.endOfCustomization();
    }
    for (int i = 0; i < lstResearch.size(); i++) {
      CriteriaResearchUnit cru = (CriteriaResearchUnit) lstResearch.get(i);
      cru.endOfCustomization();
    }
  }

	public boolean isModeOr(){
		return(bModeOr);
	}

   public boolean isStuck() throws FatalException {
    if (!bToTime) {
      internalUpdateCriteria();
    }
    // A stuck child also leaves this criteria empty. So when bVideBloquant is true, one stuck
    // child makes the parent stuck as well.
    return bVideBloquant && criteria.isEmpty();
  }

  public boolean isEmpty() throws FatalException {
    if (!bToTime) {
      internalUpdateCriteria();
    }
    return criteria.isEmpty();
  }

	public Criteria getCriteria() throws FatalException {
		if (!bToTime)
			internalUpdateCriteria();
		// When empty results are blocking, callers must check isEmpty or isStuck before calling
		// this.
		if (bVideBloquant && criteria.isEmpty())
			throw new FatalException(this,
					"Method disabled when is empty, please check isEmpty() before");
		return criteria;
	}

	//-----------------------------------------------------------------------------

	public void addRefreshable(MtRefreshable refreshable) throws FatalException {
			lstRefreshable = lstRefreshable.add(refreshable);
	}

	public void signalRefresh(MtSourceRefresh source) throws FatalException {
		// The old value is kept to tell whether the rebuild changed anything.
		Criteria oldCriteria = criteria;
		//On notifie que quelque chose a change !!!
		if (lstRefreshable.size() < 1)
			throw new FatalException(this,"Pas de MtRefreshable saveistr\ufffds\n" +
                                               source);
		// Clearing the flag forces a rebuild even if the cache was current.
		bToTime = false;
		internalUpdateCriteria();
		//On ne notifie ceux qui ecoutent ResearchCriteriaBuilder que si le Criteria a change
		if (!criteria.equals(oldCriteria)) {
			for (int i = 0; i < lstRefreshable.size(); i++) {
				MtRefreshable refreshable = (MtRefreshable) lstRefreshable.get(i);
				// Listeners receive this builder as the source.
				refreshable.signalRefresh(this);
			}
		}
	}

	private ConstList lstRefreshable = ConstList.createEmpty();

	private void internalUpdateCriteria() throws FatalException {
		if (recursiveInternalBuildCriteria)
			throw new FatalException(this,"Recursive call !");
		recursiveInternalBuildCriteria = true;
		ArrayList lst = lstStaticCriteria.toArrayList();
		for (int i = 0; i < lstSubCriteriaBuilder.size(); i++) {
			ResearchCriteriaBuilder scb = (ResearchCriteriaBuilder) lstSubCriteriaBuilder.
					get(i);
			// A stuck child makes this result empty at once, and the remaining parts are skipped.
			if (scb.isStuck()) {
				recursiveInternalBuildCriteria = false;
				bToTime = true;
				criteria = Criteria.createEmptyCriteria();
				return;
			}
			if (!scb.isEmpty())
				lst.add(scb.getCriteria());
		}
		for (int i = 0; i < lstResearch.size(); i++) {
			CriteriaResearchUnit cru = (CriteriaResearchUnit) lstResearch.get(i);
			if (cru.isStuck()) {
				recursiveInternalBuildCriteria = false;
				bToTime = true;
				criteria = Criteria.createEmptyCriteria();
				return;
			}
			// A unit is asked for its criteria only after it reports it is not stuck.
			Criteria crit = cru.getCriteria();
			if (!crit.isEmpty())
				lst.add(crit);
		}
		recursiveInternalBuildCriteria = false;
		bToTime = true;
		// The parts are ordered as static criteria, then children, then units.
		if (lst.isEmpty())
			criteria = Criteria.createEmptyCriteria();
		else
			criteria = Criteria.createOverCriteria(ConstList.createConfidence(lst), bModeOr);
	}

}
