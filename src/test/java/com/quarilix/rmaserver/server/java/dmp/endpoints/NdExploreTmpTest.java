package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.server.java.dmp.NdDMPRestTestHost;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NdExploreTmpTest {
    @TempDir
    static Path dir;

    @Test
    public void explore() throws Exception {
        System.setProperty("DMP_DATA_DIR", new File(dir.toFile(), "data").getPath());
        File root = new File(dir.toFile(), "repository");
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(root.getPath());
        NdRmaRepository2 repository = new NdRmaRepository2(root, connection);
        repository.createProject("Pricing", null, false);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        NdDMPRestTestHost host = new NdDMPRestTestHost(dir, session);
        String mp = "multipart/form-data; boundary=XB";
        String body = "--XB\r\nContent-Disposition: form-data; name=\"uploadParams\"\r\n\r\n{\"modelType\":\"miningmodel\",\"targetDir\":\"/Pricing\"}\r\n--XB\r\nContent-Disposition: form-data; name=\"uploadFiles\"; filename=\"m.pmml\"\r\nContent-Type: application/octet-stream\r\n\r\n<PMML/>\r\n--XB--\r\n";
        System.out.println("ANSWER ws " + host.send("GET", "/blaze/workspace", null, null, "application/octet-stream"));
        System.out.println("ANSWER ws2 " + host.send("GET", "/blaze/workspace", null, null, "*/*"));
        System.out.println("ANSWER zip " + host.send("POST", "/blaze/dm/projects-zip?projectPath=/Pricing", mp, body, "application/vnd.com.fico.blaze.internal.v1_0+json"));
        System.out.println("ANSWER pmml " + host.send("POST", "/blaze/models/pmml?projectPath=/Pricing", mp, body, "application/vnd.com.fico.blaze.internal.v1_0+json"));
        System.out.println("ANSWER pmml2 " + host.send("POST", "/blaze/models/pmml?projectPath=/Pricing", mp, body, "application/json"));
        host.stop();
    }
}
