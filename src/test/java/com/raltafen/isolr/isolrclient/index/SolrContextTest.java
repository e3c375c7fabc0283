/*
 * Checks that PropUtil reads the connection settings and that SolrContext hands out one shared
 * HttpSolrServer for that core URL. Two tests load a separate copy of PropUtil through their own
 * class loader, so its static fields start over and its resource lookup goes through that loader.
 * One loader mimics classes packed in an archive; the other puts a temporary folder ahead of the
 * compiled classes.
 */
package com.raltafen.isolr.isolrclient.index;

import static org.junit.Assert.*;

import com.raltafen.isolr.isolrclient.util.PropUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SolrContextTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void settingsGiveOneServerForTheCoreUrl() {
		String url = PropUtil.getValue("com.raltafen.isolr.server.url");
		assertEquals("http://localhost:8983/solr/collection1", url);
		assertEquals("id", PropUtil.getValue("com.raltafen.isolr.server.pk"));
		HttpSolrServer server = (HttpSolrServer) SolrContext.getServer();
		assertEquals(url, server.getBaseURL());
		// assertSame shows that repeated getServer calls return the same instance rather than
		// building a new server each time.
		assertSame(server, SolrContext.getServer());
	}

	@Test
	public void settingsFromAnArchiveAreNullNotAnError() throws Exception {
		// A loader without a directory root, as when the classes are packed in a jar.
		ClassLoader archive = new ClassLoader(null) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				try (InputStream in = SolrContextTest.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
					if (in == null) {
						throw new ClassNotFoundException(name);
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// read returns -1 at end of stream, which ends the loop; with a nonempty
					// buffer it never returns 0.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					return defineClass(name, out.toByteArray(), 0, out.size());
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		Class<?> propUtil = archive.loadClass(PropUtil.class.getName());
		// The call must return null rather than throw when no settings can be located.
		assertNull(propUtil.getMethod("getValue", String.class).invoke(null, "com.raltafen.isolr.server.url"));
	}

	@Test
	public void settingsAreReadFromAFolderWithASpaceInItsName() throws Exception {
		File root = tmp.newFolder("my settings");
		// root.toURI().toURL() encodes the space in the folder name as %20, so the lookup has to
		// work with an encoded path.
		Files.write(new File(root, "more.properties").toPath(), "some.key=found".getBytes("UTF-8"));
		URL classes = PropUtil.class.getProtectionDomain().getCodeSource().getLocation();
		// The folder comes first so more.properties is found there, and the null parent keeps the
		// test classpath out of the search.
		ClassLoader loader = new URLClassLoader(new URL[] {root.toURI().toURL(), classes}, null);
		Class<?> propUtil = loader.loadClass(PropUtil.class.getName());
		assertEquals("found", propUtil.getMethod("getValue", String.class).invoke(null, "some.key"));
	}
}
