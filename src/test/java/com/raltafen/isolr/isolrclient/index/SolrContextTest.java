package com.raltafen.isolr.isolrclient.index;

import static org.junit.Assert.*;

import com.raltafen.isolr.isolrclient.util.PropUtil;

import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.junit.Test;

public class SolrContextTest {

	@Test
	public void settingsGiveOneServerForTheCoreUrl() {
		String url = PropUtil.getValue("com.raltafen.isolr.server.url");
		assertEquals("http://localhost:8983/solr/collection1", url);
		assertEquals("id", PropUtil.getValue("com.raltafen.isolr.server.pk"));
		HttpSolrServer server = (HttpSolrServer) SolrContext.getServer();
		assertEquals(url, server.getBaseURL());
		assertSame(server, SolrContext.getServer());
	}
}
