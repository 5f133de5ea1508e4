/*
 * Combines static criteria and the criteria of ResearchCriteriaBuilder children into one Criteria.
 * It also relays change signals from those children to its own listeners. When a child is added,
 * it registers this object as its refreshable, so any change in the child reaches signalRefresh,
 * which forwards it. endOfCustomization must be called so that every child finishes its own setup.
 * buildCriteria refuses to run while any child is stuck.
 */
package lannovo.implclient.query.selectbuilder;

import java.util.ArrayList;

import lannovo.client.query.search.MtRefreshable;
import lannovo.client.query.search.MtSourceRefresh;
import lannovo.client.value.Criteria;
import lannovo.util.ConstList;
import lannovo.util.FatalException;

public class HavingStatementBuilder implements MtRefreshable,MtSourceRefresh {

	private ConstList lstRefreshable;

	private ConstList lstStaticCriteria;

	private ConstList lstCriteriaBuilder;

	public HavingStatementBuilder() {
		lstRefreshable = ConstList.createEmpty();
		lstStaticCriteria = ConstList.createEmpty();
		lstCriteriaBuilder = ConstList.createEmpty();
	}

	public void setTemplateStatement(Criteria criteria) throws FatalException {
		// Empty templates are skipped, so they never add an empty entry to the static list.
		if (!criteria.isEmpty())
			addStaticCriteria(criteria);
	}

  public void addStaticCriteria(Criteria criteria) throws FatalException {
    // The list returned by add replaces the field.
    lstStaticCriteria = lstStaticCriteria.add(criteria);
  }

	public void addCriteriaBuilder(ResearchCriteriaBuilder criteria) throws FatalException {
		lstCriteriaBuilder = lstCriteriaBuilder.add(criteria);
    // Registering this object lets the child's changes reach signalRefresh.
    criteria.addRefreshable(this);
	}

	public void endOfCustomization() throws FatalException {
		for (int i = 0; i < lstCriteriaBuilder.size(); i++) {
			//On garanti que tous les criteriaBuilder subissent un endOfCustomization
			ResearchCriteriaBuilder scb = (ResearchCriteriaBuilder) lstCriteriaBuilder.get(i);
			scb.endOfCustomization();
		}
	}

	public Criteria buildCriteria() throws FatalException {
		// With no child builder and no static criteria the result is empty.
		if (lstCriteriaBuilder.isEmpty() && lstStaticCriteria.isEmpty())
			return Criteria.createEmptyCriteria();

		if (isStuck())
			throw new FatalException(this, "Method disabled because isStuck == true !!!");

		// Static criteria come first, then each non-empty child criteria in the order the children
		// were added.
		ArrayList lst = lstStaticCriteria.toArrayList();
		for (int i = 0; i < lstCriteriaBuilder.size(); i++) {
			//SubCriteriaBuilder ne peut pas etre stuck puisque le test a precedemment ete
			//effectue sur le parent qui l'englobe.
			ResearchCriteriaBuilder scb = (ResearchCriteriaBuilder) lstCriteriaBuilder.get(i);
			if (!scb.isEmpty())
				lst.add(scb.getCriteria());
		}
		if (lst.isEmpty())
			return Criteria.createEmptyCriteria();
		// Passing false combines the parts as AND, the same value that setModeAnd stores in
		// ResearchCriteriaBuilder.
		return Criteria.createOverCriteria(ConstList.createConfidence(lst), false);
	}

	public boolean isStuck() throws FatalException {
		for (int i = 0; i < lstCriteriaBuilder.size(); i++) {
			ResearchCriteriaBuilder scb = (ResearchCriteriaBuilder) lstCriteriaBuilder.get(i);
			// One stuck child is enough to make the whole statement stuck.
			if (scb.isStuck())
				return true;
		}
		return false;
	}

	public void addRefreshable(MtRefreshable refreshable) throws FatalException {
			lstRefreshable = lstRefreshable.add(refreshable);
	}

	public void signalRefresh(MtSourceRefresh source) throws FatalException {
		//On notifie que quelque chose a change !!!
		if (lstRefreshable.size() < 1)
			throw new FatalException(this,"Pas de MtRefreshable saveistr\u00e9s\n" +
                                               source);
		for(int i=0;i<lstRefreshable.size();i++){
			MtRefreshable refreshable = (MtRefreshable)lstRefreshable.get(i);
			// Listeners receive this object as the source, not the child that signalled.
			refreshable.signalRefresh(this);
		}
	}

  public String toString() {
    return "HavingStatement: "+lstStaticCriteria+"...";
  }

}
