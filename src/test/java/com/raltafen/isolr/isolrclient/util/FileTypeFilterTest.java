/*
 * Lists a temporary folder through FileTypeFilter and compares the accepted names as sorted sets,
 * so order from listFiles does not matter.
 */
package com.raltafen.isolr.isolrclient.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTypeFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Set<String> list(String type) {
        Set<String> names = new TreeSet<>();
        for (File f : tmp.getRoot().listFiles(new FileTypeFilter(type))) {
            names.add(f.getName());
        }
        return names;
    }

    private static Set<String> names(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    @Test
    public void picksFilesByTheirLastExtension() throws IOException {
        tmp.newFile("a.txt");
        tmp.newFile("b.properties");
        tmp.newFile("c.tar.gz");
        tmp.newFile("readme");
        tmp.newFolder("dir.txt");
        // Only the last extension counts, and the type must start with a dot: .prop accepts
        // b.properties, .tar misses c.tar.gz, bare txt matches nothing, null accepts every file,
        // and the folder dir.txt is never accepted.
        assertEquals(names("a.txt"), list(".txt"));
        assertEquals(names("b.properties"), list(".prop"));
        assertEquals(names(), list(".tar"));
        assertEquals(names(), list("txt"));
        assertEquals(names("a.txt", "b.properties", "c.tar.gz", "readme"), list(null));
    }
}
