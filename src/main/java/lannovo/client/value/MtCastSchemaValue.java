package lannovo.client.value;

import lannovo.client.util.ReportMessage;
import lannovo.util.FatalException;

/**
 * <p>Permet de définir une façon de transformer un SchemaValue en Criteria </p>
 *
 * <p>Cette interface permet de contrôler le rapport entre les champs supplémentaires
 * d'un filtre et leur utilisation dans une criteria. Il ne s'agit pas de savoir
 * comment le filtre et la criteria sont en rapport mais il s'agit de respecter
 * les champs supplémentaire lorsque cela est possible.</p>
 */
public interface MtCastSchemaValue
{
  /**
   * Si la cast est effectué correctement, retourne null
   * @param valSet SchemaValueSet
   * @return ReportMessage
   * @throws FatalException
   */
  public ReportMessage getErrorMessage(SchemaValueSet valSet) throws FatalException;

  /**
   * <p>Permet de transtyper le SchemaValueSet en une criteria. Cette dernière sera une
   * criteria qui correspond le plus fidèlement possible aux valeurs en entrée.</p>
   * @param valSet SchemaValueSet
   * @return Criteria
   * @throws FatalException
   */
  public Criteria toCriteria(SchemaValueSet valSet) throws FatalException;

}
