/*
 * Applies one batch of atomic updates on a worker thread. Each id is paired with the map at the
 * same position in maps, and each field value is wrapped as {type: value}. run builds the batch,
 * sends it in one add and commits while holding the shared SolrContext client's monitor, rolling
 * back on Solr or I/O errors. The name of the key field is read from configuration when the object
 * is constructed.
 */
package com.raltafen.isolr.isolrclient.service;

import com.raltafen.isolr.isolrclient.index.SolrContext;
import com.raltafen.isolr.isolrclient.util.PropUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrInputDocument;

/***
 * 批量更新索引的线程类
 */
public class UpdateThread implements Runnable {
	private List<Long> ids;
	private List<Map<String, String>> maps;
	private String type;
	private String pk;

	public UpdateThread(List<Long> ids, List<Map<String, String>> maps,
			String type) {
		this.ids = ids;
		this.maps = maps;
		this.type = type;
		this.pk = PropUtil.getValue("com.raltafen.isolr.server.pk");
	}

	private List<SolrInputDocument> getList(List<Long> ids,
			List<Map<String, String>> maps, String type) {
		List<SolrInputDocument> list = new ArrayList<>();
		// An empty list comes back when ids is null or empty, or when the two lists differ in
		// length, for example 3 ids with 2 maps.
		if (ids == null || ids.size() == 0 || ids.size() != maps.size()) {
			return list;
		}
		for (int i = 0; i < ids.size(); i++) {
			SolrInputDocument sd = new SolrInputDocument();
			long id = ids.get(i);
			Map<String, String> map = maps.get(i);
			// The id is stored as a long value under the configured key field.
			sd.addField(pk, id);
			for (Map.Entry<String, String> e : map.entrySet()) {
				Map<String, String> modMap = new HashMap<>();
				modMap.put(type, e.getValue());
				sd.addField(e.getKey(), modMap);
			}
			list.add(sd);
		}
		return list;
	}

	@Override
	public void run() {
		System.out.println(ids.size() + "条 " + Thread.currentThread().getName() + "开始执行：" + new Date());
		synchronized (SolrContext.getServer()) {
			try {
				List<SolrInputDocument> list = getList(ids, maps, type);
				// This exception reaches the last catch, which only prints it; nothing was sent,
				// so no rollback is attempted.
				if (list.size() == 0) {
					throw new Exception("记录列表为空或列表长度不一致");
				}
				// All documents go in a single add followed by one commit, so the whole batch
				// becomes visible together.
				SolrContext.getServer().add(list);
				SolrContext.getServer().commit();
				System.out.println(Thread.currentThread().getName() + "结束：" + new Date());
			} catch (SolrServerException e) {
				try {
					SolrContext.getServer().rollback();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			} catch (IOException e) {
				try {
					SolrContext.getServer().rollback();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
