/*
 * Holds one shared HttpSolrServer client, built once when the class is loaded, using the server
 * URL and the retry, timeout and connection-pool limits read through PropUtil. Callers get it from
 * getServer, and the write methods in the services also lock on this same object.
 */
package com.raltafen.isolr.isolrclient.index;

import com.raltafen.isolr.isolrclient.util.PropUtil;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.HttpSolrServer;

public class SolrContext {
	private static final String URL = PropUtil.getValue("com.raltafen.isolr.server.url");
	private static HttpSolrServer server = null;
	static {
		// Each numeric setting goes through Integer.parseInt, so a non-numeric property value
		// makes class initialisation fail.
		server = new HttpSolrServer(URL);
		server.setMaxRetries(Integer.parseInt(PropUtil.getValue("com.raltafen.isolr.server.MaxRetries"))); // 设置重试次数
		server.setConnectionTimeout(Integer.parseInt(PropUtil.getValue("com.raltafen.isolr.server.timeout")));  // 通信超时时间
		server.setDefaultMaxConnectionsPerHost(Integer.parseInt(PropUtil.getValue("com.raltafen.isolr.server.DefaultMaxConnectionsPerHost")));
		server.setMaxTotalConnections(Integer.parseInt(PropUtil.getValue("com.raltafen.isolr.server.MaxTotalConnections")));		
	}
	
	public static SolrServer getServer() {
		return server;
	}
}
