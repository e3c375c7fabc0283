/*
 * Declares the index operations the client offers: paged search with optional sorting and
 * highlighting, atomic column updates, delete by query, document and file indexing, and
 * data-import commands. The write operations return a boolean success flag, and the search returns
 * a page object.
 */
package com.raltafen.isolr.isolrclient.service;

import com.raltafen.isolr.isolrclient.util.PageObject;

import java.io.File;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;

/**
 * solr 索引操作的接口
 */
public interface IIndexService {
	/**
	 * In the implementation, pageNum is used as the starting record offset, not as a page index.
	 */
	public PageObject<Map<String, String>> queryIndex(String q, String[] returnFields, boolean highlight, String[] highlightFields, 
			String simplePre, String simplePost, int fragsize, String orderField, SolrQuery.ORDER order, int pageSize, int pageNum);
	public boolean updateIndexCol(String id, Map<String, Object> colValues, String operateType);
	public boolean deleteIndexByQ(String query);
	public boolean addIndex(String id, Map<String, Object> fields);
	public boolean addFileIndex(String id, String path);
	public boolean addFileIndex(String id, File file);
	public boolean addDBIndex(String command);
}
