package lannovo.client.value;

import lannovo.util.FatalException;

/**
 * <p>Permet de définir une façon de transformer un Filter en Criteria </p>
 *
 * <p>Cette interface permet de contrôler le rapport entre les champs supplémentaires
 * d'un filtre et leur utilisation dans une criteria. Il ne s'agit pas de savoir
 * comment le filtre et la criteria sont en rapport mais il s'agit de respecter
 * les champs supplémentaire lorsque cela est possible.</p>
 */
public interface MtCastFilter
  extends MtCastSchemaValue
{
  /**
   * <p>Précise si le Filter est compatible avec cette implémentation.</p>
   * @param filter Filter
   * @throws FatalException
   * @return boolean true si le filtre est compatible, false dans le cas contraire.
   */
  public boolean isCorrespondingTo(Filter filter) throws FatalException;

  /**
   * <p>Permet de transtyper le Filter en une criteria. Cette dernière sera une
   * criteria qui correspond le plus fidèlement possible au filtre en entrée.</p>
   * @param filter Filter
   * @return Criteria
   * @throws FatalException
   */
  public Criteria castFilter(Filter filter) throws FatalException;
}
