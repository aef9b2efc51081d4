/*
 * Builds a small workspace on disk, runs the re-indexer over it into a disk index folder, then
 * opens that index through the search factory and checks what queries find. Each test writes
 * instance files with writeInstance and calls reIndexWorkSpace with the workspace and index paths.
 * Only after that does it open a searcher, so the searcher reads what the re-indexer wrote. The
 * last test checks that a blank workspace path is refused with a fixed message.
 */
package com.quarilix.rmaserver.handlers.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.rmaserver.search.NdIndexSearcher;
import com.quarilix.rmaserver.search.NdSearchFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The re-indexer program over a workspace folder holding two instance files.
 */
public class NdRmaSearchReIndexerTest {

    /**
     * Writes an instance as two files in dir: the content file itself, and a sibling with the
     * .innovator_attbs suffix holding newline-separated key=value attributes. The guid is derived
     * from the name, so Discounts gets Discounts-guid. The displayName becomes the
     * innovatorDisplayName attribute, which the search later answers under the key name.
     */
    static void writeInstance(File dir, String name, String displayName, String content) throws Exception {
        // mkdirs creates the whole folder chain, such as ws/Pricing/Rules, and returns false
        // without failing when it already exists, so a second instance in the same folder is
        // harmless.
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        String attributes = "type=Ruleset\ncontentType=instance\nsubType=Rules\ninnovatorDisplayName=" + displayName
            + "\nguid=" + name + "-guid\n";
        Files.write(new File(dir, name + ".innovator_attbs").toPath(), attributes.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void indexesTheWorkspaceAndFindsAnInstanceByAWordItHolds(@TempDir Path temp) throws Exception {
        File workspace = new File(temp.toFile(), "ws");
        File rules = new File(workspace, "Pricing/Rules");
        writeInstance(rules, "Discounts", "Gold Discounts", "<rule><text>discount for platinum customers</text></rule>");
        writeInstance(rules, "Fees", "Late Fees", "<rule><text>fee when payment is late</text></rule>");
        String indexLocation = new File(temp.toFile(), "index").getPath();

        NdRmaSearchReIndexer.reIndexWorkSpace(workspace.getPath(), indexLocation);

        NdIndexSearcher searcher = NdSearchFactory.getIndexManager(NdSearchFactory.DISK_INDEX, indexLocation).getIndexSearcher();
        List<Map<String, Object>> found = searcher.runQueryString("platinum");
        assertEquals(1, found.size());
        // The path is the instance location relative to the workspace root with a leading slash,
        // not the absolute temp path.
        assertEquals("/Pricing/Rules/Discounts", found.get(0).get("path"));
        assertEquals("Gold Discounts", found.get(0).get("name"));
        // A trailing wildcard matches both instances, which both hold words starting with rul.
        assertEquals(2, searcher.runQueryString("rul*").size());
    }

    @Test
    public void indexesAWorkspaceInAFolderWhosePathHoldsSystem(@TempDir Path temp) throws Exception {
        // The workspace lies under a folder named filesystems, whose name contains system; the
        // answer path still starts at the workspace root.
        File workspace = new File(temp.toFile(), "filesystems/ws");
        writeInstance(new File(workspace, "Pricing/Rules"), "Discounts", "Gold Discounts", "<rule><text>discount for platinum customers</text></rule>");
        String indexLocation = new File(temp.toFile(), "index").getPath();

        NdRmaSearchReIndexer.reIndexWorkSpace(workspace.getPath(), indexLocation);

        List<Map<String, Object>> found = NdSearchFactory.getIndexManager(NdSearchFactory.DISK_INDEX, indexLocation).getIndexSearcher()
            .runQueryString("platinum");
        assertEquals(1, found.size());
        assertEquals("/Pricing/Rules/Discounts", found.get(0).get("path"));
    }

    @Test
    public void indexesAnInstanceWithoutSubTypeAndTheOthers(@TempDir Path temp) throws Exception {
        File workspace = new File(temp.toFile(), "ws");
        File rules = new File(workspace, "Pricing/Rules");
        writeInstance(rules, "Discounts", "Gold Discounts", "<rule><text>discount for platinum customers</text></rule>");
        writeInstance(rules, "Fees", "Late Fees", "<rule><text>fee when payment is late</text></rule>");
        // Overwrites the attributes of Fees with a set that lacks subType, so one instance has it
        // and the other does not.
        Files.write(new File(rules, "Fees.innovator_attbs").toPath(),
            "type=Ruleset\ncontentType=instance\ninnovatorDisplayName=Late Fees\nguid=Fees-guid\n".getBytes(StandardCharsets.UTF_8));
        String indexLocation = new File(temp.toFile(), "index").getPath();

        NdRmaSearchReIndexer.reIndexWorkSpace(workspace.getPath(), indexLocation);

        NdIndexSearcher searcher = NdSearchFactory.getIndexManager(NdSearchFactory.DISK_INDEX, indexLocation).getIndexSearcher();
        assertEquals(1, searcher.runQueryString("platinum").size());
        List<Map<String, Object>> late = searcher.runQueryString("late");
        // The instance without subType is still indexed and is found by the word late.
        assertEquals("/Pricing/Rules/Fees", late.get(0).get("path"));
    }

    @Test
    public void refusesABlankWorkspace(@TempDir Path temp) {
        // A workspace path made only of a space counts as blank and is refused as not provided.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> NdRmaSearchReIndexer.reIndexWorkSpace(" ", temp.toString()));
        assertEquals("Workspace location is not provided", e.getMessage());
    }
}
