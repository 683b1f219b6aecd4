/*
 * Runs entailment conformance tests against a repository built from a Turtle configuration and
 * prints each result to standard output. main picks test folders under a root directory, runFolder
 * picks the manifest files in each, and runManifest loads one manifest into the configured
 * repository. runManifest then queries it for positive or negative entailment tests, adds each
 * test's premise N-Triples file and checks the conclusion file's statements with inferred
 * statements included. The repository manager and config are built once in the constructor and
 * shared by all manifests. Each runManifest registers the config and removes it again in its
 * finally block, so manifests must run one after another.
 */
package com.zenvatra.conformance;

import com.zenvatra.trree.owlim_ext.ConnectionTripleSource;

import info.aduna.iteration.CloseableIteration;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.Iterator;

import org.openrdf.model.Graph;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.impl.GraphImpl;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.query.BindingSet;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.algebra.TupleExpr;
import org.openrdf.query.algebra.evaluation.impl.EvaluationStrategyImpl;
import org.openrdf.query.impl.EmptyBindingSet;
import org.openrdf.query.parser.serql.SeRQLParser;
import org.openrdf.query.parser.serql.SeRQLParserFactory;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.config.RepositoryConfig;
import org.openrdf.repository.manager.LocalRepositoryManager;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFHandler;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.RDFParser;
import org.openrdf.rio.Rio;
import org.openrdf.sail.memory.MemoryStore;

public class ConformanceRunner {
	static final String CONFIG_FILE = "./sesame.inmem.conf";
	static final String BASE_URI = "http://www.w3.org/2002/03owlt/";
	static final String POSITIVE_TEST_TYPE = BASE_URI + "testOntology#PositiveEntailmentTest";
	static final String NEGATIVE_TEST_TYPE = BASE_URI + "testOntology#NegativeEntailmentTest";
	static final String LEVEL_PROPERTY = BASE_URI + "testOntology#level";
	static final String PREMISE_PROPERTY = "http://www.w3.org/2000/10/rdf-tests/rdfcore/testSchema#premiseDocument";
	static final String CONCLUSION_PROPERTY = "http://www.w3.org/2000/10/rdf-tests/rdfcore/testSchema#conclusionDocument";

	LocalRepositoryManager repositoryManager = null; 
	RepositoryConfig repositoryConfig = null;
	
	/**
	 * Parses the Turtle file relative to the working directory into an in-memory graph, then
	 * builds the config from a subject typed as a repository config; if no such subject exists,
	 * the context passed on stays null.
	 */
	public ConformanceRunner() throws Exception {
		// create the repository manager and read the repository config from a Turtle file
		repositoryManager = new LocalRepositoryManager(new File("."));
		repositoryManager.initialize();
		final Graph graph = new GraphImpl();
		RDFParser parser = Rio.createParser(RDFFormat.TURTLE);
		parser.setRDFHandler(new RDFHandler() {
					public void endRDF() throws RDFHandlerException {}
					public void handleComment(String comment) throws RDFHandlerException {}
					public void handleNamespace(String prefix, String uri) throws RDFHandlerException {}
					public void handleStatement(Statement statement) throws RDFHandlerException {
						graph.add(statement);
					}
					public void startRDF() throws RDFHandlerException {}
		});
		FileReader reader = new FileReader(new File("./bin/test/owlim.ttl"));
		try {
			parser.parse(reader, "http://example.org#");
		} finally {
			reader.close();
		}
		// Only the first match is used, so a file describing several repositories yields just one
		// config.
		Iterator<Statement> iter = graph.match(null, RDF.TYPE, new URIImpl("http://www.openrdf.org/config/repository#Repository"));
		Resource context = null;
		if (iter.hasNext())
			context = iter.next().getSubject();
		repositoryConfig = RepositoryConfig.create(graph, context);
	}
	
	void runManifest(final File manifest, final String category, final String path) {
		// For category "X" and file "Manifest001.rdf", the context is BASE_URI +
		// "X/Manifest001.rdf" and baseUri drops the last dot and what follows, giving BASE_URI +
		// "X/Manifest001", which the fallback query uses as the test resource prefix.
		String contextId = BASE_URI+category+"/"+manifest.getName();
		String	baseUri = contextId.substring(0,contextId.lastIndexOf("."));
		RepositoryConnection conn = null;
		try {
			// register the repository config
			repositoryManager.addRepositoryConfig(repositoryConfig);
			Repository repository = repositoryManager.getRepository("owlim");
			conn = repository.getConnection();
			conn.setAutoCommit(false);
			// setup statement evaluation
			EvaluationStrategyImpl evaluationStrategy = new EvaluationStrategyImpl(new ConnectionTripleSource(conn,
						new ValueFactoryImpl(), true));
			
			SeRQLParserFactory factory = new SeRQLParserFactory();
			SeRQLParser parser = (SeRQLParser)factory.getParser();
			TupleExpr tupleExpr;
			// start analyzing manifest
			// clean repository
			conn.clear();
			// add new test
			conn.add(manifest, contextId, RDFFormat.RDFXML);
			// Commits the clear and the manifest load above, so the queries below see only this
			// manifest and nothing left by an earlier one.
			conn.commit();
			// query positive tests
			tupleExpr = parser.parseQuery("select T,Pre,Con,L from {T} rdf:type {<"+POSITIVE_TEST_TYPE+">}, {T} <"+PREMISE_PROPERTY+"> {Pre}, " +
							"{T} <"+LEVEL_PROPERTY+"> {L}, {T} <"+CONCLUSION_PROPERTY+"> {Con}","").getTupleExpr();
			// Returns each positive entailment test that has a premise, a level and a conclusion;
			// a test missing any of the four is not returned.
			CloseableIteration<? extends BindingSet, QueryEvaluationException> iter = 
				evaluationStrategy.evaluate(tupleExpr, new EmptyBindingSet());
			// run positive tests
			if (iter.hasNext()) {
				while (iter.hasNext()) {
					BindingSet bindings = iter.next();
					String levelstr = bindings.getValue("L").toString();
					// Keeps the text from the last '#' on, including the '#': a level ending in
					// "#Lite" prints as "#Lite"; a value without '#' makes substring(-1) throw,
					// which ends this manifest through the outer catch.
					levelstr = levelstr.substring(levelstr.lastIndexOf('#'));
					System.out.print("\tpositive test("+levelstr+"):");
					// extract premise 
					boolean empty = false;
					String fileName = bindings.getValue("Pre").toString();
					// The premise URI's last path segment names the file: ".../premises001"
					// becomes path/premises001.nt, while the segment "empty" means no premise file
					// is loaded.
					fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
					if (fileName.compareTo("empty") == 0)
						empty = true;
					// add premise statements to the repository
					fileName = path + File.separatorChar + fileName + ".nt";
					if (!empty) {
						// Premises are added with the premise URI as context and stay until the
						// final clear, so later tests in the same manifest run with earlier tests'
						// premises still present.
						conn.add(new File(fileName),
									bindings.getValue("Pre").toString(), RDFFormat.NTRIPLES);
					}
					// start looking into the conclusion part
					// extract conclusion
					fileName = bindings.getValue("Con").toString();
					fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
					fileName = path + File.separatorChar + fileName + ".nt";
					// Conclusion statements go into a separate in-memory store so they can be
					// listed without mixing them into the repository under test; that store is
					// shut down after each test.
					Repository mem = new SailRepository(new MemoryStore());
					mem.initialize();
					RepositoryConnection memConn = mem.getConnection();
					memConn.add( new File(fileName), bindings.getValue("Con").toString(), 
								 RDFFormat.NTRIPLES);
					RepositoryResult<Statement> statements =
						memConn.getStatements(null, null, null, false);
					// A positive test passes only if every conclusion statement is found with
					// inferred statements included; an empty conclusion file passes.
					boolean passed = true;
					while (statements.hasNext()) {
						if (!conn.hasStatement(statements.next(), true)) {
							passed = false;
							break;
						}
					}
					statements.close();
					if (passed) {
						System.out.println("\t"+bindings.getValue("T")+" passed.");
					} else {
						System.out.println("\t"+bindings.getValue("T")+"\t\tFAILED.");
					}
					memConn.close();
					mem.shutDown();
				}
			} else {
				// query negative tests
				tupleExpr = parser.parseQuery("select T,Pre,Con,L from {T} rdf:type {<"+NEGATIVE_TEST_TYPE+">}, {T} <"+PREMISE_PROPERTY+"> {Pre}, " +
										"{T} <"+LEVEL_PROPERTY+"> {L}, {T} <"+CONCLUSION_PROPERTY+"> {Con}","").getTupleExpr();
				iter = 	evaluationStrategy.evaluate(tupleExpr, new EmptyBindingSet());
				if (iter.hasNext()) {
					while (iter.hasNext()) {
						BindingSet bindings = iter.next();
						String levelstr = bindings.getValue("L").toString();
						levelstr = levelstr.substring(levelstr.lastIndexOf('#'));
						System.out.print("\tnegative test:("+levelstr+"):");
						// extract premise 
						boolean empty = false;
						String fileName = bindings.getValue("Pre").toString();
						fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
						if (fileName.compareTo("empty") == 0)
							empty = true;
						// add premise statements to the repository
						fileName = path + File.separatorChar + fileName + ".nt";
						if (!empty) {
							conn.add(new File(fileName),
										bindings.getValue("Pre").toString(), RDFFormat.NTRIPLES);
						}
						// start looking into the conclusion part
						// extract conclusion
						fileName = bindings.getValue("Con").toString();
						fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
						fileName = path + File.separatorChar + fileName + ".nt";
						Repository mem = new SailRepository(new MemoryStore());
						mem.initialize();
						RepositoryConnection memConn = mem.getConnection();
						memConn.add( new File(fileName), bindings.getValue("Con").toString(), 
									 RDFFormat.NTRIPLES);
						RepositoryResult<Statement> statements =
							memConn.getStatements(null, null, null, false);
						boolean passed = false;
						while (statements.hasNext()) {
							// The test passes if any conclusion statement is not entailed; an empty
							// conclusion file always fails.
							if (!conn.hasStatement(statements.next(), true)) {
								passed = true;
								break;
							}
						}
						statements.close();
						if (passed) {
							System.out.println("\t"+bindings.getValue("T")+" passed.");
						} else {
							System.out.println("\t"+bindings.getValue("T")+" \t\tFAILED.");
						}
						memConn.close();
						mem.shutDown();
					}
				} else {
					// Neither test type matched: for the resource baseUri + "#test", prints each
					// direct type, its superclass and that class's direct type, as output only.
					tupleExpr = parser.parseQuery("select DT,SC,CT from {<"+baseUri+"#test>} serql:directType {DT} " +
										"rdfs:subClassOf {SC} serql:directType {CT}","").getTupleExpr();
					
					iter =  evaluationStrategy.evaluate(tupleExpr, new EmptyBindingSet());
					if (iter.hasNext()) {
						while (iter.hasNext()) {
							BindingSet bindings = iter.next();
							System.out.println("dt= "+bindings.getValue("DT")+" is a SC = "+bindings.getValue("SC")+
											" which is a CT = "+bindings.getValue("CT"));
						}
					}
				}
			}
			// Runs only on the success path; after an exception the next manifest's clear removes
			// what is left.
			conn.clear();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is closed before the config is removed so the next manifest can
			// register it again; failures here are only printed.
			try {
				if (conn != null)
					conn.close();
				repositoryManager.removeRepositoryConfig("owlim");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Runs each file whose name starts with "Manifest", passing the folder name as the category
	 * and its absolute path as where premise and conclusion files are found; one manifest's
	 * exception does not stop the rest.
	 */
	void runFolder(final File folder) {
		String folderName = folder.getName();
		System.out.println("Processing folder "+folder.getName());
		File[] manifests = folder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().startsWith("Manifest");
			}
		});
		for (File manifest: manifests) {
			System.out.println("start processing:" + manifest);
			try {
				runManifest(manifest, folderName, folder.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("usage: <folder with all the tests>");
			System.exit(-1);
		}
		File rootFolder = new File(args[0]);
		if (!rootFolder.exists()) {
			System.out.println("folder:"+rootFolder.getAbsolutePath()+" doesn't exist! Aborting!");
			System.exit(-1);
		}
		// Without a second argument every subdirectory not starting with "." is run; with one,
		// only the subdirectory with exactly that name is run.
		final String nameFilter = args.length > 1 ? args[1] : null;
		File[] folders = rootFolder.listFiles(
				new FileFilter() {
					public boolean accept(File file) {
						String name = file.getName();
						if ((nameFilter == null || name.compareTo(nameFilter) == 0) &&
								file.isDirectory() && !name.startsWith("."))
								return true;
						return false;
					}
				});
		try {
			ConformanceRunner runner = new ConformanceRunner();
			for (File directory : folders) {
				runner.runFolder(directory);
			}
			runner.repositoryManager.shutDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
