/*
 * Lets query evaluation read statements straight from a repository connection, and applies one
 * fixed choice about inferred statements to every lookup. The repository can fail in two places:
 * when the lookup starts and while its results are iterated. Both failures surface as
 * QueryEvaluationException.
 */
package com.zenvatra.trree.owlim_ext;

import info.aduna.iteration.CloseableIteration;
import info.aduna.iteration.ExceptionConvertingIteration;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.ValueFactory;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.algebra.evaluation.TripleSource;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;

/**
 * A TripleSource that answers from a repository connection, with or without inferred statements.
 */
public class ConnectionTripleSource implements TripleSource {
	private final RepositoryConnection connection;
	private final ValueFactory valueFactory;
	private final boolean includeInferred;

	public ConnectionTripleSource(RepositoryConnection connection, ValueFactory valueFactory, boolean includeInferred) {
		this.connection = connection;
		this.valueFactory = valueFactory;
		this.includeInferred = includeInferred;
	}

	public CloseableIteration<? extends Statement, QueryEvaluationException> getStatements(Resource subj, URI pred,
			Value obj, Resource... contexts) throws QueryEvaluationException {
		try {
			// Wraps the repository result so that errors raised during iteration are converted as
			// the caller steps through it.
			return new ExceptionConvertingIteration<Statement, QueryEvaluationException>(
					connection.getStatements(subj, pred, obj, includeInferred, contexts)) {
				protected QueryEvaluationException convert(Exception e) {
					return new QueryEvaluationException(e);
				}
			};
		} catch (RepositoryException e) {
			// Covers a failure of the getStatements call itself, before any iteration exists.
			throw new QueryEvaluationException(e);
		}
	}

	public ValueFactory getValueFactory() {
		return valueFactory;
	}
}
