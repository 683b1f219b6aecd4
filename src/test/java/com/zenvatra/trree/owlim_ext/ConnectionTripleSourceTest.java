/*
 * Tests ConnectionTripleSource against an in-memory store with RDFS forward chaining, where one
 * statement exists only by inference. It also tests a connection whose lookups always fail.
 */
package com.zenvatra.trree.owlim_ext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.aduna.iteration.CloseableIteration;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.model.vocabulary.RDFS;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.base.RepositoryConnectionWrapper;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.sail.inferencer.fc.ForwardChainingRDFSInferencer;
import org.openrdf.sail.memory.MemoryStore;
import org.junit.Test;

public class ConnectionTripleSourceTest {
	private final ValueFactory factory = new ValueFactoryImpl();
	private final URI dog = factory.createURI("http://example.org/Dog");
	private final URI animal = factory.createURI("http://example.org/Animal");
	private final URI rex = factory.createURI("http://example.org/rex");

	private RepositoryConnection connection() throws Exception {
		// The RDFS inferencer adds derived statements as data is added, so they can be told apart
		// from explicit ones.
		SailRepository repository = new SailRepository(new ForwardChainingRDFSInferencer(new MemoryStore()));
		repository.initialize();
		RepositoryConnection conn = repository.getConnection();
		conn.add(dog, RDFS.SUBCLASSOF, animal);
		// From these two facts RDFS infers that rex has type Animal, which is never added
		// directly.
		conn.add(rex, RDF.TYPE, dog);
		return conn;
	}

	/**
	 * Closes the iteration after checking for a first match so the store's resources are released.
	 */
	private boolean finds(ConnectionTripleSource source) throws Exception {
		CloseableIteration<? extends Statement, QueryEvaluationException> statements =
			source.getStatements(rex, RDF.TYPE, animal);
		boolean found = statements.hasNext();
		statements.close();
		return found;
	}

	@Test
	public void answersWithInferredStatementsOnlyWhenAskedTo() throws Exception {
		RepositoryConnection conn = connection();
		assertTrue(finds(new ConnectionTripleSource(conn, factory, true)));
		// The same connection without inferred statements sees only explicit facts, so rex is not
		// found as an Animal.
		assertFalse(finds(new ConnectionTripleSource(conn, factory, false)));
		conn.close();
	}

	@Test(expected = QueryEvaluationException.class)
	public void reportsRepositoryFailuresAsQueryEvaluationExceptions() throws Exception {
		RepositoryConnection conn = connection();
		// The wrapper passes everything through to the real connection except getStatements, which
		// fails every time.
		RepositoryConnection failing = new RepositoryConnectionWrapper(conn.getRepository(), conn) {
			public RepositoryResult<Statement> getStatements(Resource subj, URI pred, Value obj, boolean includeInferred,
					Resource... contexts) throws RepositoryException {
				throw new RepositoryException("store unavailable");
			}
		};
		// Passes only if the RepositoryException from the getStatements call comes out as a
		// QueryEvaluationException.
		finds(new ConnectionTripleSource(failing, factory, true));
	}
}
