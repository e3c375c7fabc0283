/*
 * Exercises each job of the index service against a live Solr server and a local H2 database.
 * Every test uses its own ids so tests cannot overwrite each other's documents. Results are read
 * back through find, which runs an id query with no highlighting, so each check depends on
 * queryIndex working.
 */
package com.raltafen.isolr.isolrclient.service;

import static org.junit.Assert.*;

import com.raltafen.isolr.isolrclient.util.PageObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of IndexServiceImpl against the Solr server started by solr/solr.sh.
 */
public class IndexServiceTest {
	private final IIndexService service = new IndexServiceImpl();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Pairs the arguments as key, value, key, value; an odd count throws
	 * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
	 */
	static Map<String, Object> fields(Object... keyValues) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** The stored fields of one document, or null when it is not in the index. */
	static Map<String, String> find(IIndexService service, String id) {
		// Fetches 10 rows from offset 0 and keeps the first; a null result from queryIndex would
		// throw NullPointerException here.
		List<Map<String, String>> datas = service.queryIndex("id:" + id, null, false, null, null, null, 0, null, null, 10, 0).getDatas();
		return datas.isEmpty() ? null : datas.get(0);
	}

	@Test
	public void addIndexIsFoundWithItsFields() {
		assertTrue(service.addIndex("add1", fields("name", "lucy", "age", 30)));
		Map<String, String> doc = find(service, "add1");
		assertEquals("lucy", doc.get("name"));
		assertEquals("30", doc.get("age"));
	}

	@Test
	public void queryHighlightsSortsAndPages() {
		for (int i = 1; i <= 3; i++) {
			service.addIndex("q" + i, fields("name", "ripe quince " + i, "age", i));
		}
		// Ages 1, 2 and 3 sorted descending give q3, q2, q1; offset 1 with page size 2 skips q3
		// and leaves q2 then q1, while the total still counts all 3.
		PageObject<Map<String, String>> page = service.queryIndex("name:quince", new String[] {"id", "age"}, true,
				new String[] {"name"}, "<em>", "</em>", 100, "age", SolrQuery.ORDER.desc, 2, 1);
		assertEquals(3, page.getTotalRecord());
		assertEquals(1, page.getOffset());
		assertEquals(2, page.getPageSize());
		List<Map<String, String>> datas = page.getDatas();
		assertEquals(2, datas.size());
		assertEquals("q2", datas.get(0).get("id"));
		assertEquals("ripe <em>quince</em> 2", datas.get(0).get("hl_name"));
		// name is not in the returned field list, so only its highlighted form hl_name appears.
		assertFalse(datas.get(0).containsKey("name"));
		assertEquals("q1", datas.get(1).get("id"));
	}

	@Test
	public void queryReturnsNullOnSolrError() {
		// The unbalanced parenthesis makes Solr reject the query, and the service reports that as
		// null rather than an exception.
		assertNull(service.queryIndex("name:(", null, false, null, null, null, 0, null, null, 10, 0));
	}

	@Test
	public void updateIndexColChangesOnlyTheNamedField() {
		service.addIndex("up1", fields("name", "old", "age", 7));
		// The set mode replaces only the named field; age still reading 7 shows the rest of the
		// document survives.
		assertTrue(service.updateIndexCol("up1", fields("name", "new"), "set"));
		Map<String, String> doc = find(service, "up1");
		assertEquals("new", doc.get("name"));
		assertEquals("7", doc.get("age"));
	}

	@Test
	public void deleteIndexByQRemovesOnlyMatches() {
		service.addIndex("del1", fields("name", "gone"));
		service.addIndex("del2", fields("name", "kept"));
		assertTrue(service.deleteIndexByQ("id:del1"));
		assertNull(find(service, "del1"));
		assertNotNull(find(service, "del2"));
	}

	@Test
	public void addFileIndexMakesTheTextSearchable() throws Exception {
		File file = tmp.newFile("note.txt");
		Files.write(file.toPath(), "the wombat sleeps".getBytes(StandardCharsets.UTF_8));
		// Both overloads, path string and File, index the same file under two ids, and the name
		// field holds the bare file name.
		assertTrue(service.addFileIndex("file1", file.getPath()));
		assertTrue(service.addFileIndex("file2", file));
		List<Map<String, String>> datas = service.queryIndex("content:wombat", new String[] {"id", "name"}, false,
				null, null, null, 0, "id", SolrQuery.ORDER.asc, 10, 0).getDatas();
		// Sorting by id ascending fixes the order as file1 then file2.
		assertEquals(2, datas.size());
		assertEquals("file1", datas.get(0).get("id"));
		assertEquals("note.txt", datas.get(0).get("name"));
		assertEquals("file2", datas.get(1).get("id"));
	}

	@Test
	public void addFileIndexRefusesMissingPathsAndDirectories() {
		// A missing path, a directory path and a directory File are each refused with false.
		assertFalse(service.addFileIndex("nofile", new File(tmp.getRoot(), "missing.txt").getPath()));
		assertFalse(service.addFileIndex("nofile", tmp.getRoot().getPath()));
		assertFalse(service.addFileIndex("nofile", tmp.getRoot()));
	}

	@Test
	public void fullImportIndexesTheTableRows() throws Exception {
		// AUTO_SERVER lets another process open the same H2 file while this connection stays open.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:./solr/db/isolr;AUTO_SERVER=TRUE", "sa", "")) {
			conn.createStatement().execute("CREATE TABLE IF NOT EXISTS ITEM (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(255))");
			// MERGE by key updates existing rows, so a rerun does not fail on the primary key.
			PreparedStatement ps = conn.prepareStatement("MERGE INTO ITEM KEY (ID) VALUES (?, ?)");
			for (String[] row : new String[][] {{"db1", "numbat"}, {"db2", "dingo"}}) {
				ps.setString(1, row[0]);
				ps.setString(2, row[1]);
				ps.executeUpdate();
			}
			// The index may not hold the rows when addDBIndex returns, so the loop polls every 200
			// ms for up to 30 seconds until db2, the last row, is found.
			service.addDBIndex("full-import");
			long end = System.currentTimeMillis() + 30000;
			while (find(service, "db2") == null && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
		}
		// If the wait timed out, find returns null and get throws, which fails the test.
		assertEquals("numbat", find(service, "db1").get("name"));
		assertEquals("dingo", find(service, "db2").get("name"));
	}
}
