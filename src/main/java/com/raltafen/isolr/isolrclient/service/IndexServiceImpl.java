/*
 * Implements the index operations on the shared SolrJ client from SolrContext. A search builds a
 * SolrQuery, sends it by POST and turns each hit into a map of strings, adding the first highlight
 * snippet under an "hl_" key. Document writes add or delete, then commit or roll back, all while
 * holding the client's monitor, the same lock UpdateThread takes. File indexing posts to the
 * /update/extract handler with its own commit. Database sync sends a plain HTTP GET to the
 * dataimport handler. Failures are printed and returned as null or false.
 */
package com.raltafen.isolr.isolrclient.service;

import com.raltafen.isolr.isolrclient.index.SolrContext;
import com.raltafen.isolr.isolrclient.util.PageObject;
import com.raltafen.isolr.isolrclient.util.PropUtil;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

/***
 * 索引操作
 */
public class IndexServiceImpl implements IIndexService {
	
	/***
	 * 查询索引
	 * @param query 查询语句,例如name:lucy AND address:cq
	 * @param returnFields  要返回的字段，例如：{“name”, “age”}，为null时返回所有字段
	 * @param highlight 是否高亮
	 * @param highlightFields 待高亮查询出的字段，例如：{“name”, “age”}
	 * @param simplePre 高亮的前标签
	 * @param simplePost 高亮的后标签
	 * @param fragsize 查询关键词的片段
	 * @param orderField	排序字段
	 * @param order		排序方式
	 * @param pageSize		分页大小
	 * @param pageNum		起始记录偏移量
	 * @return PageObject	分页bean，出错时为null
	 */	
	public PageObject<Map<String, String>> queryIndex(String query, String[] returnFields,
			boolean highlight, String[] highlightFields, String simplePre,
			String simplePost, int fragsize, String orderField, SolrQuery.ORDER order, int pageSize, int pageNum) {
		// A null query is replaced by the empty string before the SolrQuery is built.
		if (query == null ) {
			query = "";
		}
		PageObject<Map<String, String>> pageObject = new PageObject<>();
		List<Map<String, String>> datas = new ArrayList<>();
		try {
			SolrQuery solrQuery = new SolrQuery(query);
			// pageNum is passed straight through as the start offset, so pageSize 10 with pageNum
			// 20 returns hits 21 to 30.
			solrQuery.setStart(pageNum).setRows(pageSize);
			// Sorting is applied only when both a non-blank field and a direction are given.
			if (orderField != null && orderField.trim().length() > 0 && order !=null ) {
				solrQuery.addSort(orderField, order);
			}
			if (highlight) {
				solrQuery.setHighlight(highlight);
				// Requiring a field match limits the snippets to terms that matched in the
				// highlighted field itself.
				solrQuery.setHighlightRequireFieldMatch(true);
				if (highlightFields.length > 0) {
					for(String hlF : highlightFields){
						solrQuery.addHighlightField(hlF); 
					}
				}
				solrQuery.setHighlightSimplePre(simplePre);
				solrQuery.setHighlightSimplePost(simplePost);
				solrQuery.setHighlightFragsize(fragsize);          
			}
			// POST carries the parameters in the request body, so long queries are not limited by
			// URL length.
			QueryResponse response =  SolrContext.getServer().query(solrQuery, SolrRequest.METHOD.POST);
			SolrDocumentList solrDocumentList = response.getResults();
			for (SolrDocument sd : solrDocumentList) {
				Map<String, String> map = new HashMap<>();
				if (highlight) {
					for (String hlF : highlightFields) {
						// Solr keys the highlighting results by each document's unique key, so the
						// configured key field of this hit is used for the lookup.
						String pk = PropUtil.getValue("com.raltafen.isolr.server.pk");
						Map<String, List<String>> hlmap = response.getHighlighting().get(sd.get(pk));
						List<String> list = hlmap.get(hlF);
						if (list != null && list.size() > 0) {
							// Only the first snippet is kept, stored under "hl_" plus the field
							// name, for example "hl_name".
							map.put("hl_"+hlF, list.get(0));
						}
					}
				}
				if (returnFields != null) {
					for(String field : returnFields){
						Object object = sd.getFieldValue(field);
						// A requested field that the hit lacks maps to "", so every requested key
						// is present in the map.
						if (object == null) {
							map.put(field, "");
						} else {
							map.put(field, object.toString());
						}
					}
				} else {
					// With no field list, every returned field is copied using toString, so a
					// multi-valued field becomes its collection's string form.
					for (Map.Entry<String, Object> e : sd.entrySet()) {
						map.put(e.getKey(), e.getValue().toString());
					}
				}
				datas.add(map);
			}
			pageObject.setDatas(datas);
			// The offset echoes pageNum, and totalRecord is the full match count, not the size of
			// this page.
			pageObject.setOffset(pageNum);
			pageObject.setPageSize(pageSize);
			pageObject.setTotalRecord((int) solrDocumentList.getNumFound());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return pageObject;
	}
    
	/***
	 * 更新索引列
	 * @param id	文档的唯一标识
	 * @param colValues		列数据 例如：通过map{“name”=>”lucy”,"address"=>"cq"}设置
	 * @param operateType	操作类型，例如：add 或 set
	 * @return	标识索引是否更新成功
	 */
	@Override
	public boolean updateIndexCol(String id, Map<String, Object> colValues, String operateType) {
		SolrInputDocument sd = new SolrInputDocument();
		// The name of the key field comes from configuration, and the id is set on that field.
		String pk = PropUtil.getValue("com.raltafen.isolr.server.pk");
		sd.addField(pk, id);
		for (Map.Entry<String, Object> e : colValues.entrySet()) {
			Map<String, Object> modMap = new HashMap<>();
			// Each value is wrapped as {operateType: value}, which Solr reads as an atomic update.
			// For example, {"set": "lucy"} replaces the name, and "add" appends to a multi-valued
			// field.
			modMap.put(operateType, e.getValue());
			sd.addField(e.getKey(), modMap);
		}
		synchronized (SolrContext.getServer()) {
			try {
				// Add, commit and rollback hold the shared client's lock, so a rollback discards no
				// other caller's uncommitted changes.
				SolrContext.getServer().add(sd);
				SolrContext.getServer().commit();
				return true;
			} catch (Exception e) {
				// A failed rollback is only printed, so the original exception is still printed
				// and false is returned.
				try {
					SolrContext.getServer().rollback();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return false;
	}
	/***
	 * 根据查询语句删除索引
	 * @param query 查询语句
	 * @return	标识索引是否删除成功
	 */
	@Override
	public boolean deleteIndexByQ(String query) {
		// This uses the same lock, commit and rollback pattern as updateIndexCol, so true means
		// the delete was committed.
		synchronized (SolrContext.getServer()) {
			try {
				SolrContext.getServer().deleteByQuery(query);
				SolrContext.getServer().commit();
				return true;
			} catch (Exception e) {
				try {
					SolrContext.getServer().rollback();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return false;
	}
	/***
	 * 创建索引
	 * @param id	新增文档的唯一标识
	 * @param fields	新增索引的字段，例如：通过map{"name"=>"lucy",”address”=>”cq”}设置
	 * @return	标识索引是否创建成功
	 */
	@Override
	public boolean addIndex(String id, Map<String, Object> fields) {
		SolrInputDocument sd = new SolrInputDocument();
		String pk = PropUtil.getValue("com.raltafen.isolr.server.pk");
		sd.addField(pk, id);
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			// Values are added as plain fields, so the new document replaces any existing document
			// with the same key.
			sd.addField(e.getKey(), e.getValue());
		}
		synchronized (SolrContext.getServer()) {
			try {
				SolrContext.getServer().add(sd);
				SolrContext.getServer().commit();
				return true;
			} catch (Exception e) {
				try {
					SolrContext.getServer().rollback();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return false;
	}
	/***
	 * 创建文件索引
	 * @param id	新增索引表的字段
	 * @param filePath  待创建索引的文件路径
	 * @return	标识索引是否创建成功
	 */
	@Override
	public boolean addFileIndex(String id, String filePath) {
		File file = new File(filePath);
		// A path that does not name an existing regular file returns false before any request is
		// built.
		if(file == null || !file.isFile()){
			return false;
		}
		ContentStreamUpdateRequest req = new ContentStreamUpdateRequest("/update/extract"); 
		// The MIME type is guessed from the file name; Solr Cell detects unknown types itself.
		String fileType = URLConnection.guessContentTypeFromName(file.getName());
		// When the extension gives no MIME type, a generic binary type is sent.
		if (fileType == null) {
			fileType = "application/octet-stream";
		}
		try {
			req.addFile(file, fileType); 
			// literal.id and literal.name set fixed field values, so the document key is the given
			// id and not anything extracted from the file.
			req.setParam("literal.id", id);
			req.setParam("literal.name", file.getName());
			// The request carries its own commit, waiting for flush and a new searcher, so no
			// separate commit is sent here.
			req.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
			// Only sending the request holds the client lock, which keeps this commit from
			// interleaving with other writers.
			synchronized (SolrContext.getServer()) {
				SolrContext.getServer().request(req);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This is the same as the path overload, but takes the File directly, so a null argument is
	 * rejected here.
	 */
	@Override
	public boolean addFileIndex(String id, File file) {
		if(file == null || !file.isFile()){
			return false;
		}
		ContentStreamUpdateRequest req = new ContentStreamUpdateRequest("/update/extract"); 
		String fileType = URLConnection.guessContentTypeFromName(file.getName());
		if (fileType == null) {
			fileType = "application/octet-stream";
		}
		try {
			req.addFile(file, fileType); 
			req.setParam("literal.id", id);
			req.setParam("literal.name", file.getName());
			req.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
			synchronized (SolrContext.getServer()) {
				SolrContext.getServer().request(req);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/***
	 * 数据同步
	 * @param command	执行命令，可以是：
	 * full-import:完全象导入
	 * abort：放弃后台同步操作
	 * status:查看同步状态
	 * delta-import：增量导入，即只是同步上次同步后有更新的数据
	 * reload-config：重新加载配置文件
	 * @return	标识请求是否成功
	 */
	@Override
	public boolean addDBIndex(String command) {
		// A fresh HTTP client is made for each call, and its connection manager is shut down in
		// finally on every path.
		DefaultHttpClient httpclient = new DefaultHttpClient(); 
		// The command is appended to the configured server URL, so delta-import gives a request to
		// .../dataimport?command=delta-import.
		HttpGet httpget = new HttpGet(PropUtil.getValue("com.raltafen.isolr.server.url")+"/dataimport?command="+command); 
		HttpResponse response=null;
		try {
			response = httpclient.execute(httpget);
			if (response!=null) {
				// True reflects only the HTTP 200 status of this request.
				return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK; 
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown(); 
		}
		return false;
	}
}
