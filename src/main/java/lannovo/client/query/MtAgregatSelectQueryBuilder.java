/*
 * Select query builder subtype that declares no members beyond those it inherits.
 */
package lannovo.client.query;

public interface MtAgregatSelectQueryBuilder extends MtSelectQueryBuilder {
}
