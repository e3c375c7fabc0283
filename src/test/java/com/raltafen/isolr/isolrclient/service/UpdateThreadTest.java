/*
 * Runs UpdateThread on its own thread with parallel lists of ids and field maps in set mode, then
 * reads the documents back through the shared find helper. It covers a normal batch, empty or
 * mismatched lists, and batches racing against failing adds on other threads.
 */
package com.raltafen.isolr.isolrclient.service;

import static com.raltafen.isolr.isolrclient.service.IndexServiceTest.fields;
import static com.raltafen.isolr.isolrclient.service.IndexServiceTest.find;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Batch updates on a thread, as a caller starts them.
 */
public class UpdateThreadTest {
	private final IIndexService service = new IndexServiceImpl();

	private static void runThread(List<Long> ids, List<Map<String, String>> maps) throws InterruptedException {
		// join waits at most 30 seconds and does not check that the thread finished.
		Thread thread = new Thread(new UpdateThread(ids, maps, "set"));
		thread.start();
		thread.join(30000);
	}

	@Test
	public void updatesEveryIdOfTheBatch() throws InterruptedException {
		service.addIndex("801", fields("name", "a1", "age", 1));
		service.addIndex("802", fields("name", "a2", "age", 2));
		// Ids and maps pair by position, 801 with b1 and 802 with b2; age staying 1 shows only
		// name changed.
		runThread(Arrays.asList(801L, 802L),
				Arrays.asList(Collections.singletonMap("name", "b1"), Collections.singletonMap("name", "b2")));
		assertEquals("b1", find(service, "801").get("name"));
		assertEquals("1", find(service, "801").get("age"));
		assertEquals("b2", find(service, "802").get("name"));
	}

	@Test
	public void emptyOrUnequalListsSendNothing() throws InterruptedException {
		service.addIndex("803", fields("name", "c"));
		runThread(Collections.<Long>emptyList(), Collections.<Map<String, String>>emptyList());
		// One id against two maps; name still reading c afterwards shows neither run sent
		// anything.
		runThread(Arrays.asList(803L),
				Arrays.asList(Collections.singletonMap("name", "d1"), Collections.singletonMap("name", "d2")));
		assertEquals("c", find(service, "803").get("name"));
	}

	@Test
	public void aFailingCallLosesNoBatchOfAnotherThread() throws InterruptedException {
		List<Thread> threads = new ArrayList<>();
		// Ids 810 to 829 each get an update thread followed by a failing add thread, 40 threads
		// all started before any join so they run together; every id must still end with name f.
		for (long id = 810; id < 830; id++) {
			service.addIndex(String.valueOf(id), fields("name", "e"));
			threads.add(new Thread(new UpdateThread(Arrays.asList(id), Arrays.asList(Collections.singletonMap("name", "f")), "set")));
			// age is an int field, so this add fails and rolls back
			threads.add(new Thread(() -> service.addIndex("bad", fields("age", "x"))));
		}
		for (Thread thread : threads) {
			thread.start();
		}
		for (Thread thread : threads) {
			thread.join(30000);
		}
		for (long id = 810; id < 830; id++) {
			assertEquals("f", find(service, String.valueOf(id)).get("name"));
		}
	}
}
