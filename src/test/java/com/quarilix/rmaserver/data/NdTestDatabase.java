package com.quarilix.rmaserver.data;

import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.security.admin.NdJavaDBLauncher;
import com.quarilix.rmaserver.security.admin.auth.java.NdRmaUser;
import com.quarilix.rmaserver.util.NdRmaDbScriptGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;

/**
 * Test support: one database for the tests of a run, made the way the program makes it. NdJavaDBLauncher
 * starts an HSQLDB server on a free loopback port with its files in a temp folder, NdRmaDbScriptGenerator
 * creates and seeds it from an install folder laid out in a temp folder, and the data layer's
 * application context is pointed at it.
 */
public final class NdTestDatabase {

    private static Path installDir;
    /**
     * Non-null once start has run; start is synchronized, so concurrent callers get the same
     * database.
     */
    private static String url;

    private NdTestDatabase() {
    }

    public static synchronized String start() throws Exception {
        // Later calls reuse the first database, so the tests of one run share its rows.
        if (url != null) {
            return url;
        }
        Path temp = Files.createTempDirectory("rma-db-test");
        String port = String.valueOf(freePort());
        System.setProperty("hsql.database", temp.resolve("db").resolve("blaze").toString());
        new NdJavaDBLauncher().startDB(port);
        url = "jdbc:hsqldb:hsql://localhost:" + port + "/blaze";

        // Must come before the generator: it sets nd.install.dir and writes the scripts pointed at
        // this port.
        installDir = install(temp.resolve("install"), port);

        NdRmaDbScriptGenerator.main(new String[0]);

        // The application context is pointed at the database only after the generator has created
        // and seeded it.
        System.setProperty("database.url", url);
        NdApplicationContextProvider.initializeContext();
        return url;
    }

    /**
     * Lays out the generator's install folder (nd.install.dir, set here): the database scripts and their settings
     * pointed at the HSQLDB port, and the mappings.
     */
    public static Path install(Path installDir, String port) throws Exception {
        Path dbScript = installDir.resolve("lib/data/dbscript");
        Files.createDirectories(dbScript.resolve("migration"));
        copyResource("seedData.sql", dbScript.resolve("seedData.sql"));
        copyResource("seed_data.csv", dbScript.resolve("seed_data.csv"));
        writePointed("dbScriptConfig.properties", dbScript.resolve("dbScriptConfig.properties"), port);
        writePointed("dbMigrationScriptConfig.properties",
                dbScript.resolve("migration/dbMigrationScriptConfig.properties"), port);
        copyResource("migration.sql", dbScript.resolve("migration/migration.sql"));
        Path mappings = installDir.resolve(
                "lib/templates/iwag/rma/jsp/rma/WEB-INF/classes/com/quarilix/rmaserver/data/bean");
        Files.createDirectories(mappings);
        // The bean folder is found from one known mapping; building a File from the URI needs the
        // mappings unpacked on disk, not inside a jar.
        File beanDir = new File(NdTestDatabase.class.getClassLoader()
                .getResource("com/quarilix/rmaserver/data/bean/NdSecrtyUser.hbm.xml").toURI()).getParentFile();
        for (File mapping : beanDir.listFiles((dir, name) -> name.endsWith(".hbm.xml"))) {
            Files.copy(mapping.toPath(), mappings.resolve(mapping.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("nd.install.dir", installDir.toString());
        return installDir;
    }

    /** The signed-in seed user (party id 1, "admin") holding one role. */
    public static NdRmaUser user(long roleId, String roleName) {
        NdSecrtyUserRole role = new NdSecrtyUserRole();
        role.setUserRoleId(roleId);
        role.setRoleUniqueName(roleName);
        NdSecrtyUser bean = new NdSecrtyUser();
        bean.setUserPartyId(1L);
        bean.setUserName("admin");
        bean.setSecrtyUserRole(new HashSet<>(Collections.singleton(role)));
        NdRmaUser user = new NdRmaUser("admin", "x", Collections.emptyList());
        user.setNativeBeanUserObject(bean);
        return user;
    }

    public static Path installDir() {
        return installDir;
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed on return so the server
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void copyResource(String name, Path target) throws IOException {
        // getResourceAsStream gives null for a missing resource, which makes Files.copy throw.
        try (InputStream in = NdTestDatabase.class.getClassLoader().getResourceAsStream(name)) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void writePointed(String name, Path target, String port) throws IOException, URISyntaxException {
        copyResource(name, target);
        String text = new String(Files.readAllBytes(target), "ISO-8859-1");
        // ISO-8859-1 maps each byte to one char and back, so all other bytes survive unchanged;
        // every localhost:9500 is replaced.
        Files.write(target, text.replace("localhost:9500", "localhost:" + port).getBytes("ISO-8859-1"));
    }
}
