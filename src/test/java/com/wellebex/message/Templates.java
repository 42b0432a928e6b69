/*
 * Helpers that hand template XML to the loader in the form it reads from disk, as a zlib-deflated
 * file whose path is passed to TemplateXmlLoader. shipped reads the template resource as text, and
 * file deflates any XML into a new temp file. factory writes that file once and returns an
 * HSMessageFoctory whose loadBizMap loads the biz map from it.
 */
package com.wellebex.message;

import com.wellebex.message.template.TemplateXmlLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

/** Template XML for tests, written the way H5Session caches it (zlib-deflated file). */
final class Templates {
    private Templates() {
    }

    static String shipped() throws IOException {
        // Read whole as UTF-8, the same charset file uses when it writes the XML back out.
        try (InputStream in = Templates.class.getResourceAsStream("/quote/h5_template.xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String file(String xml) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The deflater is closed before toByteArray so that it finishes and writes its trailer;
        // reading the buffer earlier would give a truncated stream.
        try (DeflaterOutputStream zip = new DeflaterOutputStream(out)) {
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        File file = File.createTempFile("template", ".bin");
        // Each call makes a new file, which is deleted when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), out.toByteArray());
        return file.getPath();
    }

    static HSMessageFoctory factory(String xml) throws IOException {
        // The file is written once, when the factory is made, and loadBizMap reads it again each
        // time it is called.
        String path = file(xml);
        return new HSMessageFoctory() {
            @Override
            public void loadBizMap() {
                bizMap = new TemplateXmlLoader(path).getBizMap();
            }
        };
    }
}
