/*
 * Runs the index service end to end against a live core. It adds two map documents and a text file
 * under the ids ex1 to ex3, then asks for one page of matches. The adds come first so the query
 * has something to find.
 */
package com.raltafen.isolr.isolrclient;

import com.raltafen.isolr.isolrclient.service.IIndexService;
import com.raltafen.isolr.isolrclient.service.IndexServiceImpl;
import com.raltafen.isolr.isolrclient.util.PageObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;

/**
 * Adds two documents and one file to the core started by `bash solr/solr.sh start`, then queries
 * them with highlighting, sorting and paging and prints what comes back.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		IIndexService service = new IndexServiceImpl();
		Map<String, Object> lucy = new HashMap<>();
		lucy.put("name", "lucy likes solr");
		lucy.put("age", 20);
		service.addIndex("ex1", lucy);
		Map<String, Object> lily = new HashMap<>();
		lily.put("name", "lily reads about solr");
		lily.put("age", 25);
		service.addIndex("ex2", lily);
		File file = File.createTempFile("example", ".txt");
		file.deleteOnExit();
		// The text is written before addFileIndex is called so the indexed file has content to
		// search; deleteOnExit removes it only when the JVM exits.
		Files.write(file.toPath(), "a file that solr indexes".getBytes(StandardCharsets.UTF_8));
		service.addFileIndex("ex3", file);

		// Matches either the name or the file content, returns id, name and age, marks name hits
		// with square brackets, sorts by age descending and takes 10 rows from offset 0;
		// highlighted text comes back under an hl_ prefixed key.
		PageObject<Map<String, String>> page = service.queryIndex("name:solr OR content:solr",
				new String[] {"id", "name", "age"}, true, new String[] {"name"}, "[", "]", 100,
				"age", SolrQuery.ORDER.desc, 10, 0);
		System.out.println(page.getTotalRecord() + " hits, offset " + page.getOffset() + ", page size " + page.getPageSize());
		for (Map<String, String> hit : page.getDatas()) {
			System.out.println(hit);
		}
	}
}
